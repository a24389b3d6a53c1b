/*
 * Build-time feature switches; as static final constants their values are inlined into callers at
 * compile time, so a change needs those callers rebuilt.
 */
package com.telteren.android;

public class MCustomizeConfig {
	public static final boolean CUSTOMIZE_CONFIG_ATV_AUTO_SUPPORT = true;
	
	
	public static final boolean CUSTOMIZE_CONFIG_MFC_SUPPORT = false;

	public static final boolean CUSTOMIZE_CONFIG_TV_FLAG = true;

	public static final boolean CUSTOMIZE_CONFIG_3DPANEL_SUPPORT = true;

	public static final boolean CUSTOMIZE_CONFIG_ASPECT_CUSTOMIZE_SUPRA_FLAG = false;

	public static final boolean CUSTOMIZE_CONFIG_LAUNCHER_DEFAULT_COUNTRY_FLAG = true;
	
	
}
