/*
 * Builds one PhotoView page per image path for a ViewPager. Each page is created empty with its
 * path as tag and removed again when the pager discards it. Loading the image into a page is left
 * to the activity, which finds the page by that tag. A null path list gives zero pages.
 */
package com.welteren.jeunesse.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 看大图的页面适配器：每个图片地址一页 PhotoView，页面以自己的地址为 tag，
 * PictrueBrowseActivity 按 tag 找到当前页再加载图片
 */
public class PhotoBrowserPagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<String> paths;

	/**
	 * viewPager 与 current（打开时的页）由 Activity 自己使用：翻到当前页、加载图片都在 Activity 里
	 */
	public PhotoBrowserPagerAdapter(Activity activity, ArrayList<String> paths, ViewPager viewPager, int current) {
		this.activity = activity;
		this.paths = paths == null ? new ArrayList<String>() : paths;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(activity);
		photoView.setTag(paths.get(position));
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the page key, so identity is the test.
		return view == object;
	}
}
