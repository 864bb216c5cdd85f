/*
 * Makes a ViewPager that treats an IllegalArgumentException from its own touch interception as not
 * intercepting, so the event goes on to the child view.
 */
package com.welteren.jeunesse.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图用的 ViewPager：可缩放的图片在多指操作时会让 ViewPager 拦截触摸抛出
 * IllegalArgumentException（pointerIndex out of range），这里吞掉不拦截
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
