package com.mimeren.dtv.channel;

/**
 * Volume and audio channel stored with a ChannelNode (ChannelNode.volTrack).
 */
public class VolTrackNode {

	/** 0 to 100. */
	public int Volume;
	/** EnAudioTrackMode value. */
	public int AudioChannel;
}
