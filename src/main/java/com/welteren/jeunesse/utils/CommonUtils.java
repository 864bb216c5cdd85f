/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.welteren.jeunesse.utils;

import android.os.Environment;

public class CommonUtils {
	/**
	 * 判断是否有外部存储设备sdcard
	 * @return true | false
	 */
	public static boolean isExitsSdcard(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		{
			return true;
		}else{
			return false;
		}
	}
}
