package com.mimeren.dtv.channel;

/**
 * One audio stream of a ChannelNode (ChannelNode.esidAudioStream).
 */
public class AudioStreamNode {

	public String szLangCode;
	public int    Pid;
	/** EnStreamType value. */
	public int    Type;
	/** EnAudioType value. */
	public int    AudioType;
	/** EnAudioTrackMode value. */
	public int    TrackMode;
}
