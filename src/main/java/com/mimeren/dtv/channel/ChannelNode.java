package com.mimeren.dtv.channel;

/**
 * Mutable record of one digital channel; the player fills it and LocalChannel reads and writes its
 * fields directly.
 */
public class ChannelNode {

	public int channelID;
	public int serviceID;
	/** DVB SI service_type code, see EnServiceType.getValue(). */
	public int serviceType;
	public int origNetworkID;
	public int TSID;
	/** ID of the multiplex (TP) the channel belongs to. */
	public int TPID;
	public int LCN;

	/** Never null; LocalChannel copies it with toCharArray(). */
	public String OrignalServiceName = "";

	public int VidPid;
	public int VidType;
	public int AudPid;
	public int AudType;
	public int PcrPID;

	/** Greater than 0 when the channel is scrambled. */
	public int bCAMode;
	/** Bit mask; bit n is EnTagType ordinal n. */
	public int editTag;
	/** Bit mask; bit (n - 1) is EnFavTag.FAV_n. */
	public int favorTag;

	/** Greater than 0 when present. */
	public int HasPFEPG;
	public int HasScheduleEPG;

	public int ParentalRating;
	public String ParentCountryCode;

	/** Number of valid entries at the start of esidAudioStream. */
	public int AudioNum;
	public AudioStreamNode[] esidAudioStream = new AudioStreamNode[0];

	/** Never null. */
	public VolTrackNode volTrack = new VolTrackNode();
}
