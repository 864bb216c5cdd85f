/*
 * Shows a product column screen. It reads a title and a main column id from the launching Intent
 * and requests that column's sub-column titles over the network. It then builds either one content
 * page for the whole column, or one tab, one underline bar and one ZiLanMuFragment page for each
 * sub-column. Tabs and ViewPager pages share indexes, so a tab click moves the pager and a page
 * change recolours the tabs. A floating button toggles a second-level menu of animated buttons
 * that start a calculator service or go home.
 */
package com.welteren.jeunesse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.adapter.ZiLanMuAdapter;
import com.welteren.jeunesse.animation.ComposerButtonAnimation;
import com.welteren.jeunesse.animation.InOutAnimation;
import com.welteren.jeunesse.entity.MyApplication;
import com.welteren.jeunesse.entity.ZiLanMuBiaoTi;
import com.welteren.jeunesse.fragment.ZiLanMuFragment;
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

@SuppressLint("Recycle")
public class ProductActivity extends FragmentActivity  {
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;
	/**
	 * Whether the menu buttons are expanded. toggleComposerButtons flips it, and any menu button
	 * click forces it to false so the next toggle expands again.
	 */
	private boolean areButtonsShowing;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;

	private RelativeLayout rl_collection;
	private FragmentTransaction transaction;
	private Handler handler_zilangmu;
	private int lastPager;
	
	private TextView tv_page_title;//分类标题
	private ListView listview;
	private LinearLayout ll_outer;
	private ViewPager viewPager;
    private ArrayList<Fragment> fragmentsList;
    private int currentIndex = 0;//当前滑动到的页数
    /**
     * Pages handed to ZiLanMuAdapter. Index i is the page for the tab at tv_List index i, or there
     * is a single page when the column has no sub-columns.
     */
    private ArrayList<Fragment> list; // 创建fragmentList集合，将fragment放在集合中
    /**
     * Replaced by the parsed response in initTask; its size decides which layout path the response
     * takes.
     */
    ArrayList<ZiLanMuBiaoTi> zilanmubiaoti;//子栏目标题
    private String title;
	TextView tv;//标题动态添加时需要的TextView
	private HorizontalScrollView hs;//包含栏目Title的滚动条
	private LinearLayout ll_daohang;//动态添加Title时需要的父布局
	private LinearLayout ll_arrow;
	
	/**
	 * Filled in the same loop as tv_arrowList, so the two lists always have matching indexes.
	 */
	private ArrayList<TextView> tv_List;//动态添加的Title，添加进了集合中
	private ArrayList<TextView> tv_arrowList;//动态添加的Title下方跟随的箭头，添加进了集合中
	ZiLanMuFragment zilanmu=null;
	
	/**
	 * Pixel offsets for the menu animations, converted from dp in initErjiMenu.
	 */
	int x,y;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product);
		MyApplication.getInstance().addActivity(this);
		
		list = new ArrayList<Fragment>();
        zilanmubiaoti = new ArrayList<ZiLanMuBiaoTi>();
        tv_List = new ArrayList<TextView>();
        tv_arrowList = new ArrayList<TextView>();
       
        // The result of getExtras() is used directly, so the launching Intent must carry extras
        // with a title and an int id.
        title = getIntent().getExtras().getString("title");//获取标题
        rl_collection = (RelativeLayout)findViewById(R.id.rl_collection);
        rl_collection.setVisibility(View.GONE);
  
        initErjiMenu();//2级菜单
		initTask(getIntent().getExtras().getInt("id")); //请求服务端数据,参数id是主栏目ID
		// viewPager and hs are looked up only after the request is issued. The response callback
		// uses both, so it depends on running after onCreate has returned.
		viewPager = (ViewPager)findViewById(R.id.vp_content);
		hs = (HorizontalScrollView)findViewById(R.id.hs);
        
	}

	/**初始化栏目**/
	private void InitTextView() {
		ll_daohang = (LinearLayout)findViewById(R.id.ll_daohang);
		ll_arrow = (LinearLayout)findViewById(R.id.ll_arrow);
		tv_page_title = (TextView)findViewById(R.id.tv_page_title);
		tv_page_title.setText(title);
		
		// For each sub-column this builds a tab holding its name, a fragment page and a 100 px
		// underline bar, so index i links tv_List, list, tv_arrowList and pager page i. The first
		// entry starts highlighted to match setCurrentItem(0).
		for (int i = 0; i < zilanmubiaoti.size(); i++) {
			LinearLayout ll = new LinearLayout(ProductActivity.this);
			// Weight 1 with MATCH_PARENT makes the tabs share ll_daohang equally; the same params
			// give the arrow cells in ll_arrow the same weight.
			LayoutParams mparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			ll.setLayoutParams(mparams);
			
		    tv = new TextView(ProductActivity.this);
		    tv.setTextSize(14);
		    tv.setText(zilanmubiaoti.get(i).getColumnsName());
		    tv.setGravity(Gravity.CENTER);
		    ll.setClickable(true);
		    ll.setOnClickListener(new myOnclickListener(i));
		    
			//设置第一个栏目滚动条的值为红色
			if (i==0) {
				tv.setTextColor(Color.RED);
			}
			tv_List.add(tv);//将TextView存进集合（有利于之后红色值改回来）
			LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ll.addView(tv,mLayoutParams);
			ll_daohang.addView(ll);
		    
			    //创建Fragment并添加到集合
			    zilanmu = ZiLanMuFragment.newInstance(zilanmubiaoti.get(i).getId());
			    zilanmu.setSubColumnType(getIntent().getIntExtra("subColumnType", 0));
				list.add(zilanmu);
				
				//箭头图片，设置当前item对应的箭头颜色为红色
				LinearLayout ll1 = new LinearLayout(ProductActivity.this);
				ll1.setGravity(Gravity.CENTER_HORIZONTAL); 
				ll1.setLayoutParams(mparams);
				TextView tv_arrow = new TextView(ProductActivity.this);
				LinearLayout.LayoutParams  textvewParams = new LinearLayout.LayoutParams(100, LayoutParams.MATCH_PARENT);
				tv_arrow.setLayoutParams(textvewParams);
				if (i==0) {
					tv_arrow.setBackgroundColor(Color.RED);
				}
				ll1.addView(tv_arrow, textvewParams);
				ll_arrow.addView(ll1);
				tv_arrowList.add(tv_arrow);
		}
		viewPager.setAdapter(new ZiLanMuAdapter(getSupportFragmentManager(), list));
		viewPager.setCurrentItem(0);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	 /** 拿到数据 进行数据解析处理 **/
    private void initTask(final int id){
    	//判断网络
		NetWork.openLoading(ProductActivity.this, "正在加载中...");
		// A result of -1 from getAPNType is treated as no network: the loading indicator is closed
		// and no request is sent.
		if(NetWork.getAPNType(ProductActivity.this) == -1){
			ToastUtil.showToast(ProductActivity.this, "请检查你的网络设置！");
			NetWork.closeLoading(ProductActivity.this);
		}else {
			
			//网络可用，再去拿网络数据
			ItvNet.getInstance().SendGet(ProductActivity.this,Const.ZILANMU+id,new ItvNetListener() {
						@Override
						public void onResponseError(VolleyError error) {
							//请求出错
							NetWork.closeLoading(ProductActivity.this);
							ToastUtil.showToast(ProductActivity.this, "获取数据失败，服务器异常或连接超时！");
						}
						@Override
						public void onResponse(JSONObject response) {
							//获取子栏目 标题
							Log.i("tag", "子栏目："+response);
							if (zilanmubiaoti != null) {
								zilanmubiaoti.clear();
							}
							// The result of getTitle chooses the path. An empty list shows one
							// page for the main column, a non-empty list builds tabs, and null
							// falls to the last branch with a message.
							zilanmubiaoti = PasarDataUtil.getTitle(response);
							if (zilanmubiaoti != null && zilanmubiaoti.size()<1) {
		                       
								//标题栏为空时，隐藏标题栏，直接显示内容
								LinearLayout rl_include_title = (LinearLayout)findViewById(R.id.rl_include_title);
								// Removing hs takes the tab strip out of the title bar. The single
								// page uses the main column id, and tv_List stays empty, so
								// onPageSelected ignores page changes in this layout.
								rl_include_title.removeView(hs);
								((TextView)findViewById(R.id.tv_page_title)).setText(title);
								zilanmu = ZiLanMuFragment.newInstance(id);
								list.add(zilanmu);
								viewPager.setAdapter(new ZiLanMuAdapter(getSupportFragmentManager(), list));
								viewPager.setCurrentItem(0);
								viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
								
							}else if(zilanmubiaoti != null && zilanmubiaoti.size()>0) {
								    
									//标题栏不为空做数据设置
								 InitTextView();
								
							}else{
								//其他情况提示没有查询到相关信息
								NetWork.closeLoading(ProductActivity.this);
								ToastUtil.showToast(ProductActivity.this, "很抱歉！没有查询到相关信息！");
							}
						}
			});
		}
    }
    
	/**
	 * The back frame finishes the activity; other ids do nothing.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			finish();
			break;
		}
	}
	
	public class MyOnPageChangeListener implements OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
		@Override
		public void onPageSelected(int position) {
			// Returns early when there are no tabs, which is the case in the single-page layout.
			if (zilanmubiaoti == null || zilanmubiaoti.size()<=0 || tv_List.size()<=0) {
				return;
			}else {
				//遍历集合，将当前Item的字体变红、Item下的箭头变色，其他的全部变为黑色
				for (int i = 0; i < tv_List.size(); i++) {
					if (i==position) {
						tv_List.get(i).setTextColor(Color.RED);
						tv_arrowList.get(i).setBackgroundColor(Color.RED);
					}else {
						tv_List.get(i).setTextColor(Color.BLACK);
						tv_arrowList.get(i).setBackgroundColor(Color.TRANSPARENT); 
					}
				}
			}
		}

	}
	
	
	
	/**内部类作用是把创建的子栏目对应的标题绑定上滑动事件**/
	class myOnclickListener implements OnClickListener{
		/**
		 * Each listener keeps the index of the tab it was built for. Setting the pager item fires
		 * onPageSelected, which does the recolouring.
		 */
		int index=0;
		public myOnclickListener(int position) {
			index = position;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}
	
	public void initErjiMenu() {
		

		this.composerButtonsWrapper = ((ViewGroup) findViewById(R.id.composer_buttons_wrapper));
		this.composerButtonsShowHideButton = findViewById(R.id.composer_buttons_show_hide_button);
		this.composerButtonsShowHideButtonIcon = findViewById(R.id.composer_buttons_show_hide_button_icon);
		this.rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
		this.rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);
		
		float scale;
        scale = getResources().getDisplayMetrics().density;
		
		// Converts 12 dp and -5 dp to pixels, rounding with +0.5 and a cast. At density 2.0, x =
		// (int) 24.5 = 24 and y = (int) -9.5 = -9, because the cast truncates toward zero.
		x=(int) (12*scale+0.5f);
		y=(int) (-5*scale+0.5f);

		this.composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});
		// Every child of the wrapper gets the same listener, which acts on the clicked view's id.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			composerButtonsWrapper.getChildAt(i).setOnClickListener(new mOnClickListener());
		}
	}
	
	
	
	/**2级菜单设置***/
	  class mOnClickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					// Any menu click counts as closing the menu. The flag is cleared and the OUT
					// animation plays after the action, even for ids other than the two handled.
					areButtonsShowing = false;
					switch (v.getId()) {
							//计算器-----
					case R.id.iib_jisuanqi:   
			
			             Intent intent = new Intent(ProductActivity.this,FloatCalculatorSerVice.class);
			             startService(intent);
						break;
						//返回主页------
					case R.id.iib_home:    
						
						MyApplication.getInstance().exit();
						ProductActivity.this.finish();
						break;
					}
					ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT, x,y);
					composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
				}
			}
	 
	
	 private void toggleComposerButtons() {
			// Plays IN when the buttons are hidden and OUT when they are shown, then flips the
			// flag so the next click reverses the animation.
			if (!areButtonsShowing) {
				ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN,x,y);
				composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
			} else {
				ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT,x,y);
				composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
			}
			areButtonsShowing= !areButtonsShowing;
		}
	 
	 
	 @Override
		public void onStop(){
			super.onStop();
			// Calls TvbNet's cleanRQ every time the activity stops.
			TvbNet.getInstance(ProductActivity.this).cleanRQ();
		}
}
