/*
 * Adds and removes a single floating overlay window through static state shared by all callers.
 * smallWindow and mWindowManager are set together only after addView succeeds and are cleared
 * together on removal. A non-null smallWindow therefore means the overlay is on screen, and a
 * repeated create or remove does nothing.
 */
package com.welteren.jeunesse.entity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.welteren.jeunesse.customview.FloatWindowSmallView;

/**
 * 悬浮窗（计算器）的创建和移除
 */
public class MyWindowManager {

	/** 小悬浮窗 */
	private static FloatWindowSmallView smallWindow;

	/** 添加悬浮窗所用的 WindowManager */
	private static WindowManager mWindowManager;

	/**
	 * 创建小悬浮窗，初始位置在屏幕右侧中间
	 * */
	public static void createSmallWindow(Context context) {
		if (smallWindow != null) {
			return;
		}
		// Using the application context means the overlay does not hold on to the calling
		// activity.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		FloatWindowSmallView view = new FloatWindowSmallView(appContext);
		LayoutParams params = new LayoutParams();
		// Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0; older releases use
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = LayoutParams.TYPE_PHONE;
		}
		params.format = PixelFormat.RGBA_8888;
		// The overlay takes no key focus and lets touches outside it pass to the windows beneath.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = FloatWindowSmallView.viewWidth;
		params.height = FloatWindowSmallView.viewHeight;
		// Places the view at the right edge, vertically centred. On a 1080x1920 screen with a
		// 100x100 view, x = 980 and y = 910. Math.max keeps both values from going negative for a
		// view larger than the screen or a negative size constant.
		params.x = Math.max(0, screenWidth - Math.max(0, params.width));
		params.y = Math.max(0, (screenHeight - Math.max(0, params.height)) / 2);
		view.setParams(params);
		try {
			windowManager.addView(view, params);
		} catch (RuntimeException e) {
			// 没有悬浮窗权限时系统拒绝添加
			e.printStackTrace();
			return;
		}
		// Recorded only after a successful add, so a refused window leaves isWindowShowing()
		// false.
		smallWindow = view;
		mWindowManager = windowManager;
	}

	/**
	 * 移除小悬浮窗
	 * */
	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			try {
				mWindowManager.removeView(smallWindow);
			} catch (IllegalArgumentException e) {
				// 悬浮窗已不在窗口中
				e.printStackTrace();
			}
			smallWindow = null;
			mWindowManager = null;
		}
	}

	/**
	 * 悬浮窗是否正在显示
	 * */
	public static boolean isWindowShowing() {
		return smallWindow != null;
	}
}
