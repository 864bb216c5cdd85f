/*
 * Shows a product screen whose tabs and pages come from a sub-column request keyed by the "id"
 * extra. onCreate wires the floating secondary menu and the views, then initTask fetches the
 * sub-column titles. For a non-empty result, InitTextView builds one tab label, one marker and one
 * ShangPinFragment per title at the same index, so tv_List, tv_arrowList and list stay parallel,
 * and page changes or tab clicks recolor them together. An empty result removes the tab strip and
 * shows a single fragment for the parent id instead.
 */
package com.welteren.jeunesse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.animation.ComposerButtonAnimation;
import com.welteren.jeunesse.animation.InOutAnimation;
import com.welteren.jeunesse.entity.MyApplication;
import com.welteren.jeunesse.entity.ZiLanMuBiaoTi;
import com.welteren.jeunesse.fragment.ShangPinFragment;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;
import com.itvcp.tools.net.ItvNet;
import com.itvcp.tools.net.ItvNetListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品页面
 */
public class ShangPingActivity extends FragmentActivity {

	private ViewPager viewPager;

	private ViewGroup composerButtonsWrapper;

	private View composerButtonsShowHideButton;

	private View composerButtonsShowHideButtonIcon;

	/**
	 * True while the secondary menu is expanded; toggleComposerButtons flips it, and any menu item
	 * click resets it to false.
	 */
	private boolean areButtonsShowing;

	private Animation rotateStoryAddButtonIn;

	private Animation rotateStoryAddButtonOut;
	/** 二级菜单动画的横向偏移 **/
	int x;
	/** 二级菜单动画的纵向偏移 **/
	int y;
	private String title;
	/**
	 * Underline markers, index-aligned with tv_List so onPageSelected can recolor both with one
	 * index.
	 */
	private ArrayList<TextView> tv_arrowList;

	private HorizontalScrollView hs;
	private LinearLayout ll_daohang;
	private LinearLayout ll_arrow;
	private RelativeLayout rl_collection;
	private ArrayList<LinearLayout> ll_List;
	private ArrayList<TextView> tv_List;

	// 导航
	LinearLayout ll;
	TextView tv;
	TextView tv_page_title;
	// 箭头
	LinearLayout ll1;
	GridView gridview;
	/**
	 * Stays null until the sub-column response arrives; onPageSelected checks this before touching
	 * the tab lists.
	 */
	ArrayList<ZiLanMuBiaoTi> zilanmubiaoti;
	// 创建并获取数据的标题的Fragment子栏目
	ShangPinFragment zilanmu = null;
	// 存放子栏目Fragment的list
	private ArrayList<Fragment> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除窗口标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.shangpin_layout);
		// 添加Activity到Activity堆栈中管理
		MyApplication.getInstance().addActivity(this);

		tv_arrowList = new ArrayList<TextView>();
		list = new ArrayList<Fragment>();
		ll_List = new ArrayList<LinearLayout>();
		tv_List = new ArrayList<TextView>();

		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras with a "title" string; initTask later reads an
		// int "id" from the same extras.
		title = extras.getString("title");

		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		initErjiMenu();
		// initView must run before initTask so viewPager, ll_daohang, ll_arrow and hs are bound
		// before the response callback uses them.
		this.initView();
		initTask();

	}

	private void InitTextView() {
		// Each pass appends to ll_daohang, tv_List, list, ll_arrow and tv_arrowList, so entry i in
		// every one belongs to title i.
		for (int i = 0; i < zilanmubiaoti.size(); i++) {
			ll = new LinearLayout(this);
			LinearLayout.LayoutParams mparams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
			ll.setLayoutParams(mparams);
			tv = new TextView(this);
			tv.setTextSize(14.0f);
			tv.setText(zilanmubiaoti.get(i).getColumnsName());
			tv.setGravity(Gravity.CENTER);
			ll.setClickable(true);
			// The listener keeps this loop's i, so tapping tab i moves the pager to page i.
			ll.setOnClickListener(new myOnclickListener(i));
			// 设置第一页默认字体颜色
			if (i == 0) {
				tv.setTextColor(Color.RED);
			}
			tv_List.add(tv);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			ll.addView(tv, mLayoutParams);
			ll_daohang.addView(ll);

			// One page per sub-column, built from that title's id; the "subColumnType" extra
			// defaults to 0 when absent.
			zilanmu = ShangPinFragment
					.newInstance(zilanmubiaoti.get(i).getId());
			// 设置商品类型
			zilanmu.setSubColumnType(getIntent().getIntExtra("subColumnType", 0));
			list.add(zilanmu);

			ll1 = new LinearLayout(this);
			ll1.setGravity(Gravity.CENTER_HORIZONTAL);
			ll1.setLayoutParams(mparams);
			TextView tv_arrow = new TextView(this);
			// The marker width of 100 is in pixels, since LayoutParams take raw pixel sizes.
			LinearLayout.LayoutParams textvewParams = new LinearLayout.LayoutParams(
					100, ViewGroup.LayoutParams.FILL_PARENT);
			tv_arrow.setLayoutParams(textvewParams);
			if (i == 0) {
				tv_arrow.setBackgroundColor(Color.RED);
			}
			ll1.addView(tv_arrow, textvewParams);
			ll_arrow.addView(ll1);
			tv_arrowList.add(tv_arrow);
		}

		// The adapter is created after the loop so it sees every fragment that was added.
		viewPager.setAdapter(new ZiLanMuAdapter(getSupportFragmentManager(),
				list));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		ll_daohang = (LinearLayout) findViewById(R.id.ll_daohang);
		ll_arrow = (LinearLayout) findViewById(R.id.ll_arrow_shangpin);
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setText(title);
		hs = (HorizontalScrollView) findViewById(R.id.hs);

	}

	private void initTask() {

		NetWork.openLoading(this, "正在加载中...");
		// A network type of -1 counts as no connection, so the loading dialog is closed and no
		// request is sent.
		if (NetWork.getAPNType(this) == -1) {
			NetWork.closeLoading(this);
			ToastUtil.showToast(this, "请检查你的网络设置！");
		} else {

			final int id = getIntent().getExtras().getInt("id");

			// The URL is Const.ZILANMU with the id appended, so id 12 requests Const.ZILANMU +
			// "12".
			ItvNet.getInstance().SendGet(
					this,
					Const.ZILANMU
							+ id, new ItvNetListener() {

						@Override
						public void onResponseError(VolleyError error) {
							NetWork.closeLoading(ShangPingActivity.this);
							ToastUtil.showToast(ShangPingActivity.this,
									"获取数据失败，服务器异常或连接超时！");
						}

						@Override
						public void onResponse(JSONObject response) {
							Log.i("tag", "子栏目：" + response);
							// Clears the old titles before a new parse result replaces the
							// reference.
							if (zilanmubiaoti != null) {
								zilanmubiaoti.clear();
							}
							zilanmubiaoti = PasarDataUtil.getTitle(response);
							// Three outcomes: an empty list shows one unfiltered page, a non-empty
							// list builds tabs, and null shows a "nothing found" toast.
							if (zilanmubiaoti != null
									&& zilanmubiaoti.size() < 1) {
								// 没有子栏目时，移除顶部导航条
								LinearLayout rl_include_title = (LinearLayout) findViewById(R.id.rl_include_title);
								// With no sub-columns, the horizontal tab strip hs is removed from
								// the title bar and the pager holds a single fragment for the
								// parent id.
								rl_include_title.removeView(hs);
								
								zilanmu = ShangPinFragment.newInstance(id);
								list.add(zilanmu);

								viewPager
										.setAdapter(new ZiLanMuAdapter(
												getSupportFragmentManager(),
												list));
								viewPager.setCurrentItem(0);
								viewPager
										.setOnPageChangeListener(new MyOnPageChangeListener());
							} else if (zilanmubiaoti != null
									&& zilanmubiaoti.size() > 0) {
								InitTextView();
							} else {
								NetWork.closeLoading(ShangPingActivity.this);
								ToastUtil.showToast(ShangPingActivity.this,
										"很抱歉！没有查询到相关信息！");
							}

						}
					});
		}

	}

	/**
	 * 点击事件
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * ViewPager切换事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Without titles there are no tabs to recolor, so the single-page case returns at
			// once.
			if (zilanmubiaoti != null && zilanmubiaoti.size() > 0) {
				// Every tab is repainted on each selection; for position 2 of 4, tab 2 gets red
				// text and a red marker, and tabs 0, 1 and 3 get black text and a transparent
				// marker.
				for (int i = 0; i < tv_List.size(); i++) {
					if (i == position) {
						tv_List.get(i).setTextColor(Color.RED);
						tv_arrowList.get(i).setBackgroundColor(Color.RED);
					} else {
						tv_List.get(i).setTextColor(Color.BLACK);
						tv_arrowList.get(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}
			} else {
				return;
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * 初始化二级菜单
	 */
	public void initErjiMenu() {

		composerButtonsWrapper = (ViewGroup) findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);

		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this,
				R.anim.rotate_story_add_button_out);

		// Converts dp offsets to pixels with rounding; at density 2.0, x = (int)(24.5) = 24 and y
		// = (int)(-9.5) = -9, because the int cast truncates toward zero.
		final float scale = getResources().getDisplayMetrics().density;
		x = (int) ((12.0f * scale) + 0.5f);
		y = (int) ((-5.0f * scale) + 0.5f);

		composerButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleComposerButtons();
					}
				});

		// For every button in the composerButtonsWrapper add an OnClickListener
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			composerButtonsWrapper.getChildAt(i).setOnClickListener(
					new mOnClickListener());
		}

	}

	// 二级菜单动画
	private void toggleComposerButtons() {

		// The direction comes from the flag before it is flipped, so the buttons alternate between
		// expanding and collapsing.
		if (!areButtonsShowing) {
			ComposerButtonAnimation.startAnimations(
					composerButtonsWrapper, InOutAnimation.Direction.IN, x, y);
			composerButtonsShowHideButtonIcon
					.startAnimation(rotateStoryAddButtonIn);
		} else {
			ComposerButtonAnimation.startAnimations(
					composerButtonsWrapper, InOutAnimation.Direction.OUT, x, y);
			composerButtonsShowHideButtonIcon
					.startAnimation(rotateStoryAddButtonOut);
		}

		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * 二级菜单点击事件
	 */
	class mOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			// The flag is reset before handling the click, so the next press of the show/hide
			// button opens the menu again.
			areButtonsShowing = false;
			switch (v.getId()) {
			case R.id.iib_jisuanqi:
				// 计算器
				Intent intent = new Intent(ShangPingActivity.this,
						FloatCalculatorSerVice.class);
				startService(intent);
				break;
			case R.id.iib_home:
				// 首页
				MyApplication.getInstance().exit();
				ShangPingActivity.this.finish();
				break;
			default:
				break;
			}
			// The collapse animation runs after every item click, including ids not matched above.
			ComposerButtonAnimation.startAnimations(
					composerButtonsWrapper, InOutAnimation.Direction.OUT, x, y);
			composerButtonsShowHideButtonIcon
					.startAnimation(rotateStoryAddButtonOut);
		}
	}

	// 停止网络请求
	@Override
	public void onStop() {
		super.onStop();
		// Each time the activity stops, TvbNet's cleanRQ is called with this activity.
		TvbNet.getInstance(this).cleanRQ();
	}

	class myOnclickListener implements View.OnClickListener {

		/**
		 * The tab index captured when the listener was created; selecting that page also triggers
		 * onPageSelected, which recolors the tabs.
		 */
		int index = 0;

		public myOnclickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {

			viewPager.setCurrentItem(index);

		}

	}

}
