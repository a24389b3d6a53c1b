/*
 * Reports the device's SDK level and whether it is above 8.
 */
package com.welvabex.common;

import android.os.Build;

public class Ver {
	public static boolean AboveFroyo(){	
        return getVersion()>8?true:false;
	}
	
	public static int getVersion(){
		return android.os.Build.VERSION.SDK_INT;		
	}
}
