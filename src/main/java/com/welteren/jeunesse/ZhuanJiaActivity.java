/*
 * Shows the subcategories of one expert-consultation column as swipeable pages. initView sends a
 * GET to Const.ZILANMU plus the intent's "id". NetWork.queryInfo delivers the reply to
 * handler_query, which parses it into list and only then builds the tabs, indicator bars and
 * DepartmentFragments in InitTextView. tv_List, tv_arrowList and fragmentList are filled in the
 * same order, so index i in each refers to the same subcategory. Tab taps and page swipes both
 * highlight by that index.
 */
package com.welteren.jeunesse;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.entity.ZiLanMuBiaoTi;
import com.welteren.jeunesse.fragment.DepartmentFragment;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;

public class ZhuanJiaActivity extends FragmentActivity {
	private ViewPager viewPager;
	private ArrayList<Fragment> fragmentList;
	private ArrayList<ZiLanMuBiaoTi> list;
	private LinearLayout ll_daohang;
	private LinearLayout ll_arrow;
	private TextView tv_page_title;
	private DepartmentFragment departmentFragment;
	private RelativeLayout rl_collection;
	private Handler handler_query;

	/**
	 * Holds the last tab label created; every label is also kept in tv_List.
	 */
	TextView tv;
	private ArrayList<TextView> tv_List;
	private ArrayList<TextView> tv_arrowList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zhuanjia_layout);

		list = new ArrayList<ZiLanMuBiaoTi>();
		fragmentList = new ArrayList<Fragment>();

		tv_List = new ArrayList<TextView>();
		tv_arrowList = new ArrayList<TextView>();

		// The handler must exist before initView, because initTask passes it to queryInfo.
		initHandler();
		initView();
	}

	public void initHandler() {

		handler_query = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == NetWork.QUERY_SUCCESS) {
					String requestResult = msg.obj.toString();
					Log.i("tag", requestResult);
					if (list != null) {
						list.clear();
					}
					// Replaced by the parse result, which may be null or empty.
					list = PasarDataUtil.getZiLanMuInfo(requestResult);

					// With nothing to show, no tabs or pages are built and the pager stays without
					// an adapter.
					if (list == null || list.size() < 1) {
						ToastUtil.showToast(ZhuanJiaActivity.this, "暂无更多信息！");
						NetWork.closeLoading(ZhuanJiaActivity.this);
					} else {
						InitTextView();
					}

				} else {
					NetWork.closeLoading(ZhuanJiaActivity.this);
					ToastUtil.showToast(ZhuanJiaActivity.this, "服务器异常或连接超时！");
				}
			};

		};
	}

	private void InitTextView() {

		ll_daohang = (LinearLayout) findViewById(R.id.ll_daohang);
		ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow);

		// Each subcategory adds a weight-1 tab with its name, a DepartmentFragment for its id, and
		// a 100-pixel bar in a matching weight-1 cell. Tabs and bars therefore line up column by
		// column, and the first of each starts red.
		for (int i = 0; i < list.size(); i++) {
			LinearLayout ll = new LinearLayout(this);
			LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			ll.setLayoutParams(mparams);

			tv = new TextView(this);
			tv.setText(list.get(i).getColumnsName());
			tv.setGravity(Gravity.CENTER);
			ll.setClickable(true);
			ll.setOnClickListener(new myOnclickListener(i));
			if (i == 0) {
				tv.setTextColor(Color.RED);
			}
			tv_List.add(tv);

			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			ll.addView(tv, mLayoutParams);
			ll_daohang.addView(ll);

			departmentFragment = DepartmentFragment.newInstance(list.get(i).getId());
			fragmentList.add(departmentFragment);

			LinearLayout ll1 = new LinearLayout(this);
			ll1.setGravity(Gravity.CENTER_HORIZONTAL);
			ll1.setLayoutParams(mparams);

			TextView tv_arrow = new TextView(this);
			LinearLayout.LayoutParams textvewParams = new LinearLayout.LayoutParams(
					100, LinearLayout.LayoutParams.MATCH_PARENT);
			tv_arrow.setLayoutParams(textvewParams);

			if (i == 0) {
				tv_arrow.setBackgroundColor(Color.RED);
			}
			ll1.addView(tv_arrow, textvewParams);
			ll_arrow.addView(ll1);
			tv_arrowList.add(tv_arrow);

		}

		viewPager.setAdapter(new ZiLanMuAdapter(getSupportFragmentManager(),
				fragmentList));
		viewPager.setCurrentItem(0);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("专家咨询");
		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		initTask();

	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.fl_reture:
			finish();
			break;

		default:
			break;
		}
	}

	public void initTask() {
		NetWork.openLoading(this, "正在加载中...");
		int net = NetWork.getAPNType(this);
		if (net == -1) {
			ToastUtil.showToast(this, "请检查你的网络设置！");
			NetWork.closeLoading(this);
		} else {
			// The intent must carry an int "id"; it is appended to the base URL.
			String url = Const.ZILANMU
					+ getIntent().getExtras().getInt("id");
			NetWork.queryInfo(handler_query, url, NetWork.TYPE_GET);

		}

	}

	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Guards against a page event arriving before InitTextView has filled the tab lists.
			if (list.size() > 0 && list != null && tv_List.size() > 0) {

				for (int i = 0; i < tv_List.size(); i++) {
					// Only the selected index is red (label and bar); all others reset to black
					// text and a transparent bar.
					if (i == position) {

						tv_List.get(i).setTextColor(Color.RED);
						tv_arrowList.get(i).setBackgroundColor(Color.RED);
					} else {
						tv_List.get(i).setTextColor(Color.BLACK);
						tv_arrowList.get(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}

			}
		}

	}

	class myOnclickListener implements OnClickListener {

		int index = 0;

		/**
		 * Stores the tab's index at creation. setCurrentItem then moves the pager, and the pager's
		 * onPageSelected recolours the tabs.
		 */
		public myOnclickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}

	}

}
