/*
 * Converts dp to whole pixels with the display density; adding 0.5 before the cast rounds, e.g. 10
 * dp at density 2.75 gives 28.
 */
package com.welteren.jeunesse.utils;

import android.content.Context;

/**
 * dp 与 px 的转换
 */
public class DP2PXUtils {

	/**
	 * 根据手机的分辨率把 dp 转成 px
	 * */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
