/*
 * Serves a fixed list of fragments to a ViewPager, one page per fragment in list order; a null
 * list gives zero pages.
 */
package com.welteren.jeunesse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 子栏目页面适配器：每页一个 Fragment
 */
public class ZiLanMuAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> list;

	public ZiLanMuAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
}
