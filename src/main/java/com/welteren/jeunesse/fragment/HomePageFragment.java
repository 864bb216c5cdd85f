/*
 * Builds a home screen from three network requests: a scrolling notice line, a grid of columns
 * that open other screens, and an image carousel with dot indicators that advances on its own.
 * onCreateView inflates the layout and wires an empty pager and grid in initView, then initTask
 * starts the three GET requests. Each request carries a type from 1 to 3, and setupData's listener
 * switches on it. A successful response updates its views and is cached as a string in the default
 * SharedPreferences, and on error that cached string is parsed instead. The carousel views are
 * built only on the first non-empty image response; after that, a scheduled task advances the
 * pages through a main-thread Handler.
 */
package com.welteren.jeunesse.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.HistoryAndNewsActivity;
import com.welteren.jeunesse.HomeActivity;
import com.welteren.jeunesse.ProductActivity;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.ShangPingActivity;
import com.welteren.jeunesse.WebViewActivity;
import com.welteren.jeunesse.ZhuanJiaActivity;
import com.welteren.jeunesse.adapter.HomeGridViewAdapter;
import com.welteren.jeunesse.customview.MarqueeText;
import com.welteren.jeunesse.entity.AllNewsInfo;
import com.welteren.jeunesse.entity.JiuGongGe;
import com.welteren.jeunesse.entity.LoopImageItem;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.DP2PXUtils;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;
import com.itvcp.tools.net.ItvNet;
import com.itvcp.tools.net.ItvNetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HomePageFragment extends Fragment {
	/**
	 * Screen size in pixels, read in onCreate; height sets the carousel container and its images
	 * to a third of the screen less a dp margin.
	 */
	private int height;
	private int width;
	private final String SERVER_ADDRESS = Const.IMPORTANT_NEWS;
	// 自动滚动的控件
	private MarqueeText autoScrollTextView;
	// 页面滚动的控件
	private List<ImageView> mImageViewList = null;
	private List<LoopImageItem> mData = null;
	private List<View> mViewList = null;
	private LinearLayout mCustomSpace = null;
	private boolean loopPlayState = false;
	/**
	 * Set by the first call to initLooperData, so the carousel views, the dots and the slideshow
	 * executor are created only once per fragment instance.
	 */
	private boolean isFirst = false;
	private Handler mHandler = null;
	private View view;
	private GridView gridview = null;
	private HomeGridViewAdapter gridViewAdapter = null;
	private ViewPager mViewPager = null;
	private MyPagerAdapter adapter;
	/**
	 * Carousel page index, written by SlideShowTask on its executor thread and by onPageSelected,
	 * and read by handler to move the pager.
	 */
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;
	private ArrayList<Bitmap> bitmapList;
	private Handler refresh_img;
	// 待跳转接口
	private toJumpLoad jumpLoad;
	/**
	 * SlideShowTask only posts an empty message here, so setCurrentItem runs on the thread that
	 * created this Handler and not on the executor thread.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mViewPager.setCurrentItem(currentItem);// 切换当前显示的图片
		}
	};
	// 要用到的数据
	ArrayList<LoopImageItem> importantInfo;
	private ArrayList<AllNewsInfo> newsList;
	private Handler handler_about;
	/**
	 * Grid entries from the second request, indexed by grid position in openPage and
	 * myClickListener; null until that request answers.
	 */
	private ArrayList<JiuGongGe> jiugonggeList;
	private Handler handler_important;
	private SharedPreferences sp;
	private Handler handler_new_news;
	private Handler hander_items;
	/**
	 * One Bundle shared by every carousel tap; its "url" entry is overwritten each time and then
	 * sent as the "data" extra.
	 */
	public Bundle bundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Metrics are read here, before the view exists, so initView and initLooperData can size
		// views from height.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
		width = metric.widthPixels;
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		bitmapList = new ArrayList<Bitmap>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.firstpage, container, false);
		initView(view);
		initTask();
		return view;
	}

	/**
	 * Called from every branch of request 1, with a fetched title or a fallback text; it also
	 * makes a tap on the notice open HistoryAndNewsActivity.
	 */
	public void moveMessage(View view, String message) {
		// 自动滚动消息
		autoScrollTextView = (MarqueeText) view
				.findViewById(R.id.TextViewNotice);
		autoScrollTextView.setTextSize(20);
		autoScrollTextView.setText(message);

		autoScrollTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						HistoryAndNewsActivity.class);
				startActivity(intent);
			}
		});

	}

	public void initView(View view) {
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mCustomSpace = (LinearLayout) view.findViewById(R.id.custom_space);
		RelativeLayout rl_loop = (RelativeLayout) view
				.findViewById(R.id.rl_loop);
		// Container height is height / 3 minus 60dp; with height 1920 and dip2px giving 180, that
		// is 640 - 180 = 460 px.
		rl_loop.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height / 3
						- DP2PXUtils.dip2px(getActivity(), 60)));
		mHandler = new Handler();
		mData = new ArrayList<LoopImageItem>();
		mImageViewList = new ArrayList<ImageView>();
		mViewList = new ArrayList<View>();
		// The adapter starts with zero pages because mImageViewList is still empty; initLooperData
		// fills the list and notifies it.
		adapter = new MyPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener());
		gridview = (GridView) view.findViewById(R.id.gridview);
		// The grid starts without data; setupData later fills it through gridViewAdapter.update.
		gridViewAdapter = new HomeGridViewAdapter(getActivity(), null);
		gridview.setAdapter(gridViewAdapter);
		gridview.setOnItemClickListener(new myClickListener());
	}

	/**
	 * mainType becomes -1 for id 20 and for types 4 and 5, and otherwise equals type; it is sent
	 * as "subColumnType". Because type is tested before id and childShowStyle, an entry with type
	 * 3 and id 20 only shows the toast. For example, type 2, id 7 and childShowStyle 1 open
	 * ProductActivity with subColumnType 2, id 7 and the column name. An entry that matches no
	 * branch does nothing.
	 */
	public void openPage(int position) {
		int type = jiugonggeList.get(position).getType();
		int id = jiugonggeList.get(position).getId();
		int childShowStyle = jiugonggeList.get(position).getChildShowStyle();
		int mainType = type;
		if (20 == id || 5 == type || 4 == type) {
			mainType = -1;
		}
		if (type == 5) {// 登录
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("subColumnType", mainType);
			intent.putExtra("url",
					Const.LONGIN_URL);
			startActivity(intent);
		} else if (type == 4) {// 注册
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("subColumnType", mainType);
			intent.putExtra("url",
					Const.REGISTER_URL);
			startActivity(intent);
		} else if (type == 3) {
			ToastUtil.showToast(getActivity(), "即将开放！");
		} else if (type == 6) {
			ToastUtil.showToast(getActivity(), "即将开放！");
		} else if (20 == id) {// 专家坐堂
			Intent intent = new Intent(getActivity(), ZhuanJiaActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		} else if (childShowStyle == 1) {
			Intent intent = new Intent(getActivity(), ProductActivity.class);
			intent.putExtra("subColumnType", mainType);
			intent.putExtra("id", id);
			intent.putExtra("title", jiugonggeList.get(position)
					.getColumnsName());
			startActivity(intent);
		} else if (childShowStyle == 2) {
			Intent intent = new Intent(getActivity(),
					ShangPingActivity.class);
			intent.putExtra("subColumnType", mainType);
			intent.putExtra("id", id);
			intent.putExtra("title", jiugonggeList.get(position)
					.getColumnsName());
			startActivity(intent);
		}
	}

	private void startPlay() {
		// A single background thread runs SlideShowTask, first after 3 seconds and then every 4
		// seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 3, 4,
				TimeUnit.SECONDS);
	}

	/**
	 * Holds the index of its carousel image; a tap joins Const.CLOD_URL with that item's HttpURL
	 * and opens WebViewActivity.
	 */
	private final class ClickListener implements View.OnClickListener {
		private int mPosition;

		public ClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ImageView) {
				importantInfo.get(mPosition).getNewUrl();
				String url = Const.CLOD_URL
						+ importantInfo.get(mPosition).getHttpURL();
				bundle.putString("url", url);
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("data", bundle);
				startActivity(intent);

			}
		}
	}

	/**
	 * The pages are the ImageViews in mImageViewList themselves, so isViewFromObject compares by
	 * identity, and destroyItem removes the same instance that instantiateItem added.
	 */
	private final class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mImageViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = mImageViewList.get(position);
			if (importantInfo != null) {
				// The image is requested each time a page is instantiated; the regex matches a
				// single backslash, so a path like a\b.jpg becomes a/b.jpg.
				TvbNet.getInstance(getActivity()).downImage(
						Const.CLOD_URL
								+ importantInfo.get(position).getImageUrl()
										.replaceAll("\\\\", "/"), imageView);
			}

			container.addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Advances modulo the page count, so with 4 images page 3 wraps to 0. It runs only after
	 * initLooperData has added at least one image.
	 */
	public class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (mViewPager) {
				currentItem = (currentItem + 1) % mImageViewList.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	// 接受网络数据ViewPager动画
	public void initLooperData() {
		if (!isFirst) {
			isFirst = true;
		} else {
			return;
		}
		if (mImageViewList != null) {
			mImageViewList.clear();
		}
		// For each item there is one ImageView, 10dp shorter than the container, and one 14x14 px
		// dot. mViewList keeps the dots in page order so onPageSelected can highlight them by
		// position.
		for (int i = 0; i < importantInfo.size(); i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, height / 3
							- DP2PXUtils.dip2px(getActivity(), 70)));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new ClickListener(i));
			mImageViewList.add(imageView);
			View view = new View(getActivity());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(14, 14);
			layoutParams.setMargins(3, 0, 3, 0);
			view.setLayoutParams(layoutParams);
			view.setBackgroundResource(R.drawable.dot_normal);
			mCustomSpace.addView(view);
			mViewList.add(view);

		}
		// The notify makes the pager read the new count before the slideshow starts.
		adapter.notifyDataSetChanged();
		startPlay();
	}

	private void initTask() {
		// An APN type of -1 is treated as no network, and then nothing is loaded, not even the
		// cached values.
		if (NetWork.getAPNType(getActivity()) == -1) {
			ToastUtil.showToast(getActivity(), "请检查你的网络设置！");
		} else {
			// The loading dialog is closed only in the type 2 paths, on success and on error, so
			// the grid request decides when it goes away.
			NetWork.openLoading(getActivity(), "正在加载中。。。");
			setupData(
					Const.FIND_NEWS,
					1);
			setupData(
					Const.JIUGONGGE,
					2);
			setupData(
					Const.IMPORTANT_NEWS, 3);
		}

	}

	/**
	 * The listener's callbacks use view, sp and gridViewAdapter, so this must run after onCreate
	 * and initView.
	 */
	public void setupData(String url, final int type) {
		ItvNet.getInstance().SendGet(getActivity(), url, new ItvNetListener() {
			@Override
			public void onResponseError(VolleyError error) {
				ToastUtil.showToast(getActivity(), "获取数据失败，服务器连接超时！");
				switch (type) {
				case 1:
					// On failure, falls back to the response that an earlier success cached under
					// "newMessage".
					String newMessage = sp.getString("newMessage", "");
					newsList = PasarDataUtil.getNewNews(newMessage);
					if (newsList != null && newsList.size() > 0) {
						String content = newsList.get(0).getNewTitle();
						moveMessage(view, content);
					} else {
						moveMessage(view, "服务器异常或连接超时！");
					}

					break;
				case 2:
					String jiugongge = sp.getString("jiugongge", "");
					jiugonggeList = PasarDataUtil.getHomeColumns(jiugongge);
					gridViewAdapter.update(jiugonggeList);
					NetWork.closeLoading(getActivity());
					break;
				case 3:
					String importantant = sp.getString("important", "");
					PasarDataUtil.getImportantInfo(importantant);
					break;
				}
			}

			@Override
			public void onResponse(JSONObject response) {
				switch (type) {
				case 1:
					newsList = PasarDataUtil.getAllNewMesage(response);
					if (newsList != null && newsList.size() > 0) {
						String content = newsList.get(0).getNewTitle();
						moveMessage(view, content);
						// The cache is written only when at least one item was parsed, so an empty
						// reply never overwrites good cached data; the other two cases follow the
						// same rule.
						sp.edit().putString("newMessage", "" + response).commit();
					} else {
						moveMessage(view, "暂无最新消息！");
					}

					break;
				case 2:
					if (jiugonggeList != null) {
						jiugonggeList.clear();
					}
					jiugonggeList = PasarDataUtil.getHomeItem(response);
					gridViewAdapter.update(jiugonggeList);
					if (jiugonggeList != null && jiugonggeList.size() > 0) {
						sp.edit().putString("jiugongge", "" + response).commit();
					}
					NetWork.closeLoading(getActivity());
					break;
				case 3:
					if (importantInfo != null) {
						importantInfo.clear();
					}
					importantInfo = PasarDataUtil.getImportantData(response);
					if (importantInfo != null && importantInfo.size() > 0) {
						// Later responses still replace importantInfo, which instantiateItem and
						// ClickListener read, but the views are built only on the first call.
						initLooperData();
						sp.edit().putString("important", "" + response).commit();
					}
					break;
				}
			}

		});

	}

	/**
	 * Wraps the pager at its ends on manual swipes. Dragging sets isAutoPlay to false and settling
	 * sets it to true, so reaching IDLE without a settle means a drag that could not move. For
	 * example, with 4 pages, dragging past page 3 jumps to 0, and dragging before page 0 jumps to
	 * 3.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				if (mViewPager.getCurrentItem() == mViewPager.getAdapter()
						.getCount() - 1 && !isAutoPlay) {
					mViewPager.setCurrentItem(0);
				} else if (mViewPager.getCurrentItem() == 0 && !isAutoPlay) {
					mViewPager.setCurrentItem(mViewPager.getAdapter()
							.getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// The slideshow continues from the page the user chose, because the next tick counts
			// on from this position.
			currentItem = position;
			for (int i = 0; i < mViewList.size(); i++) {
				if (i == position) {
					mViewList.get(position)
							.setBackgroundResource(R.drawable.dot_focused);
				} else {
					mViewList.get(i)
							.setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The executor is shut down so no further slide ticks are posted after the fragment is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * onAttach requires the host activity to implement this; if it does not, the cast fails and a
	 * ClassCastException is thrown with the activity's name.
	 */
	public interface toJumpLoad {
		public void showLoadPage();
	}

	/**
	 * Replaces the listener that onAttach took from the host activity.
	 */
	public void setJumpLoadListener(toJumpLoad mJumpLoad) {
		jumpLoad = mJumpLoad;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			jumpLoad = (toJumpLoad) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		TvbNet.getInstance(getActivity()).cleanRQ();
		bitmapList.clear();
	};

	/**
	 * Clears the entry's iFirstLoad flag and refreshes the grid before navigating. A jurisdiction
	 * of 0 opens the page directly; any other value needs a non-empty "msgaccount" preference, and
	 * without one the VIP tab is shown.
	 */
	class myClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			boolean loadState = sp.getBoolean("loadState", false);
			String userType = sp.getString("userType", "");
			// 跳转到某一界面，需要登录的需要先判断一下
			int jurisdiction = jiugonggeList.get(position).getJurisdiction();
			jiugonggeList.get(position).setiFirstLoad(false);
			gridViewAdapter.update(jiugonggeList);
			if (jurisdiction == 0) {// 不需要验证的
				openPage(position);
			} else {// 需要验证的
				String account = sp.getString("msgaccount", "");
				if (account.equals("")) {// 没登录
					showVipFragement();
				} else {
					openPage(position);
				}
			}
		}
	}

	/**
	 * The host must be HomeActivity; passing the ll_vip view to doClick acts as a tap on that tab.
	 */
	public void showVipFragement() {
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.doClick(homeActivity.findViewById(R.id.ll_vip));// 模拟Layout的点击
	}
}
