/*
 * Started service whose only job is to put the overlay window up through MyWindowManager and take
 * it down when the service is destroyed.
 */
package com.welteren.jeunesse.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welteren.jeunesse.entity.MyWindowManager;

/**
 * 悬浮计算器服务：启动时显示计算器悬浮窗，停止时移除
 */
public class FloatCalculatorSerVice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!MyWindowManager.isWindowShowing()) {
			MyWindowManager.createSmallWindow(getApplicationContext());
		}
		// 悬浮窗没能显示（没有权限）时不再保留服务
		if (!MyWindowManager.isWindowShowing()) {
			stopSelf();
		}
		// With START_NOT_STICKY the system does not restart the service after killing it, so the
		// overlay returns only on a new start.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyWindowManager.removeSmallWindow(getApplicationContext());
	}
}
