/*
 * Application subclass that holds two app-wide lists: the activities that exit() finishes in one
 * go, and collected product ids kept in memory only for the life of the process. The static
 * instance is set in onCreate, so getInstance() returns null before that.
 */
package com.welteren.jeunesse.entity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用类：记录打开的二级页面（"返回首页"时一起关闭）和已收藏的产品
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** 本次运行中已收藏的产品 id */
	public List<Integer> collectionId = new ArrayList<Integer>();

	private List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 记录一个页面，exit() 时关闭它
	 * */
	public void addActivity(Activity activity) {
		// 已关闭的页面不再保留
		for (int i = activityList.size() - 1; i >= 0; i--) {
			// Walking from the end lets remove(i) run without skipping the next element.
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		// The same activity is never listed twice.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭记录的所有页面，回到首页
	 * */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
