package com.selnelor.dtv.interfaces;

/**
 * Picture settings used by SourceManagerInterface. The vendor picture API offers no aspect call in
 * this tree, so the aspect ratio is only kept in memory here.
 */
public class PictureInterface {

	private static int sAspect = 0;

	/**
	 * getAspect.
	 */
	public static int getAspect() {
		return sAspect;
	}

	/**
	 * setAspect. The boolean is accepted as SourceManagerInterface passes it and is not used.
	 */
	public static int setAspect(int aspect, boolean flag) {
		sAspect = aspect;
		return 0;
	}
}
