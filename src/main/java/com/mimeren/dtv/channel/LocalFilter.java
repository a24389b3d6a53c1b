/*
 * Plain holder for a channel filter in the player's integer form (service-type codes, tag and
 * favourite bitmasks, row IDs, prefix strings), filled by getLocalFilter and read back by
 * getChannelFilter; zero or empty means unset.
 */
package com.mimeren.dtv.channel;

import java.util.ArrayList;
import java.util.List;

public class LocalFilter
{	
	public static final int SERVICE_TYPE_MAX_LENGTH = 8;
	public int BaseGroupType = 0;
	public List<Integer> serviceTypeList = new ArrayList<Integer>();
	public int editTagFilter = 0;
	public int CAFilter = 0;
	public int favFilter = 0;
	public String firstChar = "";
	public boolean bServiceNameFilter = false;
	public String firstNumber = "";
	public String otherFirstChar = "";
	public String serviceName = "";
	public int signalType = 0;
	public int deliverySystemRowID = 0;
	public int TunerID = 0;
	public int mtpRowID = 0;
	public int NetworkID = 0;
}
