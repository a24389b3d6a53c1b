/*
 * Plain mutable record of one analog channel's stored settings, which LocalAnalogChannel reads and
 * writes directly through its public fields.
 */
package com.mimeren.dtv.channel;

public class AtvChannelNode {

	public String strName;
	public int    iId;

	public long lFreq;

	public boolean bLock;
	public boolean bSkip;
	public boolean bFavorite;
	public boolean bAft;
	public boolean bHide;

	public int iColorSys;
	public int iColorSysOriginal;
	public int iAudioSys;
	public int iMtsMode;

	public int iVolComp;

	public long lFreqOffset;
}
