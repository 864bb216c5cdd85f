/*
 * Presents two collection fragments in a swipeable pager with a clickable header above each.
 * Clicking a header moves the pager to that header's index. A page change recolours the headers:
 * the selected header and its arrow turn red, and the other turns black with a transparent arrow.
 * The order in which fragments are added to fragmentList fixes which header index maps to which
 * page.
 */
package com.welteren.jeunesse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.entity.MyCollection;
import com.welteren.jeunesse.fragment.ShouCangShangPinFragment;
import com.welteren.jeunesse.fragment.ShouCangXingxiFragment;

import java.util.ArrayList;

public class MyCollectionActivity extends FragmentActivity{
	private TextView tv_page_title;
	private RelativeLayout rl_collection;
	private TextView tv_xinxi_shoucang;
	private TextView tv_shangpin_shoucang;
	private TextView tv_xinxi_shoucang_arrow;
	private TextView tv_shangpin_shoucang_arrow;
	private ViewPager viewPager;
	/**
	 * Index 0 holds xinxiFragment and index 1 holds shangPinFragment, matching the indices given
	 * to myOnclickListener.
	 */
	private ArrayList<Fragment> fragmentList;
	
	ArrayList<MyCollection> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collection_layout);
		// Must exist before initView, which adds the fragments into it.
		fragmentList = new ArrayList<Fragment>();
		initView();
	}
	
	public void initView(){
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("我的收藏");
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		
		ShouCangXingxiFragment xinxiFragment = new ShouCangXingxiFragment();
		ShouCangShangPinFragment shangPinFragment = new ShouCangShangPinFragment();
		fragmentList.add(xinxiFragment);
		fragmentList.add(shangPinFragment);
		// The pager is given its adapter before setCurrentItem is called.
		viewPager.setAdapter(new ZiLanMuAdapter(getSupportFragmentManager(), fragmentList));
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so no selection callback runs for the
		// first page.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		tv_xinxi_shoucang_arrow = (TextView) findViewById(R.id.tv_xinxi_shoucang_arrow);
		tv_shangpin_shoucang_arrow = (TextView) findViewById(R.id.tv_shangpin_shoucang_arrow);
		tv_shangpin_shoucang = (TextView) findViewById(R.id.tv_shangpin_shoucang);
		tv_xinxi_shoucang = (TextView) findViewById(R.id.tv_xinxi_shoucang);
		
		// The first page's highlight is therefore set here by hand, to match what
		// onPageSelected(0) would do.
		tv_xinxi_shoucang.setTextColor(Color.RED);
		tv_xinxi_shoucang_arrow.setBackgroundColor(Color.RED);
		
		tv_xinxi_shoucang.setOnClickListener(new myOnclickListener(0));
		tv_shangpin_shoucang.setOnClickListener(new myOnclickListener(1));
		
	}
	
	public void doClick(View v){
		switch(v.getId()){
		// The only view id handled here; any other id is ignored.
		case R.id.fl_reture:
			finish();
			break;
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 highlights the second header; with two fragments that
			// means only page 1.
			if(position==0){
				tv_xinxi_shoucang.setTextColor(Color.RED);
				tv_xinxi_shoucang_arrow.setBackgroundColor(Color.RED);
				tv_shangpin_shoucang.setTextColor(Color.BLACK);
				tv_shangpin_shoucang_arrow.setBackgroundColor(Color.TRANSPARENT);
			}else{
				tv_xinxi_shoucang.setTextColor(Color.BLACK);
				tv_xinxi_shoucang_arrow.setBackgroundColor(Color.TRANSPARENT);
				tv_shangpin_shoucang.setTextColor(Color.RED);
				tv_shangpin_shoucang_arrow.setBackgroundColor(Color.RED);
			}
		}

	}
	
	class myOnclickListener implements View.OnClickListener {

		/**
		 * Each listener instance holds the page index it was created with, here 0 or 1.
		 */
		int index = 0;

		public myOnclickListener(int position) {
			this.index = position;
		}
		@Override
		public void onClick(View v) {
			// When the page actually changes, this triggers onPageSelected, which recolours the
			// headers; clicking the header already selected changes nothing.
			viewPager.setCurrentItem(index);
		}

	}
		
}
