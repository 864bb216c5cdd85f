/*
 * Shows one web page inside an HTML5WebView that builds its own layout. The page comes either from
 * a "data" bundle (a product page with id, video path and column types) or from plain
 * "url"/"title" extras. onCreate must build the web view and the menu before
 * setContentView(mWebView.getLayout()) and initView, because the later findViewById lookups search
 * that layout. A floating composer menu opens animated buttons for a calculator service, app exit
 * and a font-size popup. The chosen size is kept in preferences under "fontsize" as a level from 1
 * to 5. Collecting a product posts to the server on a worker thread and reports back through
 * handler_submit.
 */
package com.welteren.jeunesse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.jeunesse.animation.ComposerButtonAnimation;
import com.welteren.jeunesse.animation.InOutAnimation;
import com.welteren.jeunesse.customview.HTML5WebView;
import com.welteren.jeunesse.customview.PopupFontSize;
import com.welteren.jeunesse.entity.MyApplication;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebViewActivity extends Activity {
	HTML5WebView mWebView;
	WebView mWebview;
	private String url;
	private TextView tv_page_title;
	private String strTitle;
	private String productId;
	private String typeId;
	private Handler handler_submit;
	private Handler handler_js;
	private RelativeLayout rl_collection;
	private SharedPreferences sp;
	private PopupFontSize font;
	/**
	 * Text size level from 1 to 5, mapped in order to SMALLEST through LARGEST; refreshUI clamps
	 * it to this range before applying it.
	 */
	private int fontSize;
	WebSettings webSettings;
	/**
	 * Pixel offsets passed to the composer button animation, derived from 12dp and -5dp in
	 * initErjiMenu.
	 */
	int x, y;

	private int columnsType; // 父栏目类型
	private int subColumnType; // 子栏目类型
	private String videoPath;
	List<NameValuePair> parameters;
	private ViewGroup composerButtonsWrapper;
	private View composerButtonsShowHideButton;
	private View composerButtonsShowHideButtonIcon;
	/**
	 * Changed only by toggleComposerButtons, so each call plays the opposite animation from the
	 * one before.
	 */
	private boolean areButtonsShowing;
	private Animation rotateStoryAddButtonIn;
	private Animation rotateStoryAddButtonOut;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subColumnType = 0;
		// Must run before setContentView, which is called further down in onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		Bundle bundle = this.getIntent().getBundleExtra("data");
		if (bundle != null) {
			url = bundle.getString("url");
			// getInt gives 0 when the key is absent, so on the bundle path productId is at least
			// "0"; on the extras path it stays null, and initView then hides the collection
			// button.
			productId = bundle.getInt("productId") + "";
			videoPath = bundle.getString("videoPath");
			columnsType = bundle.getInt("columnsType");
			subColumnType = bundle.getInt("subColumnType");
		} else {
			// -1 marks a page opened with plain extras rather than a data bundle.
			subColumnType = -1;
			url = this.getIntent().getExtras().getString("url");
			strTitle = this.getIntent().getExtras().getString("title");
		}

		// The callback hands over the web view's return button; mOnclickListener then either
		// closes a custom view or finishes the activity.
		mWebView = new HTML5WebView(this, videoPath, columnsType, new HTML5WebView.IreturnClick() {

			@Override
			public void setReturnClick(View btn) {
				btn.setOnClickListener(new mOnclickListener());

			}

		}, subColumnType);

		webSettings = mWebView.getSettings();

		font = new PopupFontSize(WebViewActivity.this, new itemsOnClick());
		initErjiMenu();

		// On recreation the web view gets its page and history back from the saved bundle and does
		// not reload url.
		if (savedInstanceState != null)
			mWebView.restoreState(savedInstanceState);
		else {

			// A missing or empty url falls back to a fixed notice page.
			if (url == null || "".equals(url)) {
				mWebView.loadUrl("https://portal.example/notice.asp");

			} else {
				mWebView.loadUrl(url);

			}

		}

		// Define the Javascript Interface
		handler_js = new Handler();
		// Page scripts reach this object under the name "jesunesse". The call arrives off the main
		// thread, so the toast is posted to handler_js, which was created on the main thread.
		mWebView.addJavascriptInterface(new Object() {

			@JavascriptInterface
			public void excueWePay() {
				handler_js.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(WebViewActivity.this, "测试调用java", Toast.LENGTH_LONG).show();

					}
				});

			}

		}, "jesunesse");

		setContentView(mWebView.getLayout());

		initView();

	}

	public void initView() {

		// Receives the result of myRequest. what == 1 means the server accepted the item, so
		// productId is added to the app-wide collectionId list, which doClick checks to stop
		// repeat submits; any other value shows the failure toast.
		handler_submit = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					NetWork.closeLoading(WebViewActivity.this);
					ToastUtil.showToast(WebViewActivity.this, "收藏成功！您可以到个人中心我的收藏里查看你的收藏哦！");
					MyApplication.getInstance().collectionId
							.add(Integer.parseInt(productId));
				} else {
					NetWork.closeLoading(WebViewActivity.this);
					ToastUtil.showToast(WebViewActivity.this, "收藏失败！");
				}

			}
		};

		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		// Not every layout given by HTML5WebView contains this button, so the lookup can return
		// null.
		if (rl_collection != null) {
			if (sp.getBoolean("loadState", false) == true) {
				rl_collection.setVisibility(View.VISIBLE);
			} else {
				rl_collection.setVisibility(View.GONE);
			}
			// 没有产品的页面（充值、登录等）没有可收藏的内容
			if (this.getIntent().getBooleanExtra("iscollection", false) == false && productId != null
					&& sp.getBoolean("loadState", false)) {
				// Shown only when the intent did not set "iscollection", productId is non-null
				// (bundle path only) and the stored loadState flag is true.
				rl_collection.setVisibility(View.VISIBLE);
			} else {
				rl_collection.setVisibility(View.GONE);
			}

		}

		// Needs the font popup built in onCreate, because it sets the popup's highlighted option.
		getInitialFontSize();
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		// Only pages opened with plain extras carry a title.
		if (strTitle != null) {
			tv_page_title.setText(strTitle);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate.
		mWebView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		mWebView.stopLoading();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a custom view is shown, Back closes that view and the activity stays open.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
			mWebView.hideCustomView();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 初始化二级菜单
	public void initErjiMenu() {
		composerButtonsWrapper = (ViewGroup) mWebView.getLayout().findViewById(R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = mWebView.getLayout().findViewById(R.id.composer_buttons_show_hide_button);
		composerButtonsShowHideButtonIcon = mWebView.getLayout()
				.findViewById(R.id.composer_buttons_show_hide_button_icon);
		rotateStoryAddButtonIn = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_in);
		rotateStoryAddButtonOut = AnimationUtils.loadAnimation(this, R.anim.rotate_story_add_button_out);

		Resources resources = this.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;
		// Converts dp to pixels and adds 0.5 before truncating. At density 2.0, x = (int) 24.5 =
		// 24 and y = (int) -9.5 = -9, since the cast truncates toward zero.
		x = (int) (12 * density + 0.5f);
		y = (int) (-5 * density + 0.5f);

		composerButtonsShowHideButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleComposerButtons();
			}
		});

		// Every child gets the same listener, which acts on the view id, so a child with no
		// matching case does nothing when clicked.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			composerButtonsWrapper.getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					switch (v.getId()) {
					case R.id.iib_jisuanqi:

						Intent intent = new Intent(WebViewActivity.this, FloatCalculatorSerVice.class);
						startService(intent);

						toggleComposerButtons();
						break;
					case R.id.iib_home:
						// Closes all activities registered with MyApplication, then this one.
						MyApplication.getInstance().exit();
						WebViewActivity.this.finish();
						toggleComposerButtons();
						break;
					case R.id.iib_font:
						// The popup opens only on untitled (product) pages; titled pages are held
						// at level 3 by getInitialFontSize.
						if (strTitle == null) {
							font.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
						}

						toggleComposerButtons();
						break;
					}
				}
			});
		}

	}

	private void toggleComposerButtons() {
		if (!areButtonsShowing) {
			ComposerButtonAnimation
					.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN, x, y);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonIn);
		} else {
			ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT, x,
					y);
			composerButtonsShowHideButtonIcon.startAnimation(rotateStoryAddButtonOut);
		}
		areButtonsShowing = !areButtonsShowing;
	}

	/**
	 * Titled pages always use level 3. Otherwise the level is read from the web view's current
	 * size. At NORMAL or larger, the saved "fontsize" (default 3) wins and sets the popup
	 * highlight: 3 gives 1, 4 gives 2, anything else gives 3. Example: saved 5 with NORMAL gives
	 * highlight 3, and refreshUI sets LARGEST. At SMALLEST or SMALLER only the level is recorded
	 * and nothing is applied.
	 */
	private void getInitialFontSize() {

		if (strTitle != null) {
			fontSize = 3;
			refreshUI();
		}else{
		if (webSettings.getTextSize() == TextSize.SMALLEST) {
			fontSize = 1;
		} else if (webSettings.getTextSize() == TextSize.SMALLER) {
			fontSize = 2;
		} else if (webSettings.getTextSize() == TextSize.NORMAL) {
			fontSize = sp.getInt("fontsize", 3);
			if (fontSize == 3) {
				font.chageColor(1);
			} else if (fontSize == 4) {
				font.chageColor(2);
			} else {
				font.chageColor(3);
			}
			refreshUI();
		} else if (webSettings.getTextSize() == TextSize.LARGER) {
			fontSize = sp.getInt("fontsize", 3);
			if (fontSize == 3) {
				font.chageColor(1);
			} else if (fontSize == 4) {
				font.chageColor(2);
			} else {
				font.chageColor(3);
			}
			refreshUI();
		} else if (webSettings.getTextSize() == TextSize.LARGEST) {
			fontSize = sp.getInt("fontsize", 3);
			if (fontSize == 3) {
				font.chageColor(1);
			} else if (fontSize == 4) {
				font.chageColor(2);
			} else {
				font.chageColor(3);
			}
			refreshUI();
		}
		}

	}

	private void refreshUI() {
		// Clamps out-of-range values, e.g. 7 becomes 5 (LARGEST) and 0 becomes 1 (SMALLEST).
		if (fontSize > 5) {
			fontSize = 5;
		}
		if (fontSize < 1) {
			fontSize = 1;
		}
		switch (fontSize) {
		case 1: // 最小的字体
			webSettings.setTextSize(TextSize.SMALLEST);
			break;
		case 2:
			webSettings.setTextSize(TextSize.SMALLER);
			break;
		case 3:
			webSettings.setTextSize(TextSize.NORMAL);
			break;
		case 4:
			webSettings.setTextSize(TextSize.LARGER);
			break;
		case 5: // 最大的字体
			webSettings.setTextSize(TextSize.LARGEST);
			break;
		}
	}

	// 字体大小选择事件
	public class itemsOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The three choices set levels 3, 4 and 5 with highlights 1, 2 and 3. Each is applied
			// at once and committed to "fontsize", so getInitialFontSize brings it back on the
			// next page.
			switch (v.getId()) {
			case R.id.ll_small:
				fontSize = 3;
				font.chageColor(1);

				refreshUI();
				sp.edit().putInt("fontsize", fontSize).commit();
				break;
			case R.id.ll_middle:
				fontSize = 4;
				font.chageColor(2);

				refreshUI();
				sp.edit().putInt("fontsize", fontSize).commit();
				break;
			case R.id.ll_lager:
				fontSize = 5;
				font.chageColor(3);

				refreshUI();
				sp.edit().putInt("fontsize", fontSize).commit();
				break;
			case R.id.ll_exit:
				// Dismissing keeps the level already applied.
				font.dismiss();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Click handler bound from the layout; the return button sends Const.RETURN_OK to the caller
	 * before finishing.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.fl_reture:
			Intent intent = new Intent();
			setResult(Const.RETURN_OK, intent);
			finish();

			break;
		case R.id.rl_collection:
			String userType = sp.getString("userType", "");
			// An empty or "1" userType is refused before any request is made.
			if ("".equals(userType) || "1".equals(userType)) {
				ToastUtil.showToast(WebViewActivity.this, "该功能仅限会员开放！");
			} else {
				// No request is sent for a product already in the list that handler_submit fills
				// after a success.
				if (MyApplication.getInstance().collectionId
						.contains(Integer.parseInt(productId))) {
					ToastUtil.showToast(WebViewActivity.this, "已经收藏过了！");
				} else {
					Date currentTime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String time = formatter.format(currentTime);
					// Stored in a field so the myRequest thread can read it; it is rebuilt on
					// every tap.
					parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("userId", sp
							.getString("userid", "")));
					parameters.add(new BasicNameValuePair("productId",
							productId));
					parameters.add(new BasicNameValuePair("typeId", columnsType
							+ ""));
					parameters.add(new BasicNameValuePair("createTime", time));
					new Thread(new myRequest()).start();
				}
			}

			break;

		default:
			break;
		}
	}

	class mOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// When isFullOrHalf returns 1 the custom view is hidden and the activity stays; any
			// other value finishes it.
			if (mWebView.isFullOrHalf() == 1) {
				mWebView.hideCustomView();
			} else {
				finish();
			}

		}

	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		// onPause is called by reflection and then directly. An exception from the lookup or the
		// call skips the direct calls and is only logged.
		try {
			mWebView.getClass().getMethod("onPause")
					.invoke(mWebView, (Object[]) null);
			mWebView.onPause();
			mWebView.stopLoading();
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		try {
			 // Mirrors onPause; an exception skips the direct onResume call.
			 mWebView.getClass().getMethod("onResume")
					.invoke(mWebView, (Object[]) null); 
			mWebView.onResume();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// true also removes cached disk files, not only the memory cache.
		mWebView.clearCache(true);
		mWebView.clearHistory();
	}

	class myRequest implements Runnable {
		HttpEntity entity;

		@Override
		public void run() {
			// The message targets handler_submit, so sendToTarget delivers the result on the main
			// thread.
			Message msg = handler_submit.obtainMessage();
			int net = NetWork.getAPNType(WebViewActivity.this);
			if (net == -1) {
				ToastUtil.showToast(WebViewActivity.this, "请检查你的网络设置！");
				msg.what = -1;
			} else {
				NetWork.openLoading(WebViewActivity.this, "数据提交中。。。");
				entity = NetWork.getEntity(Const.ADDCOLLECTION, parameters, NetWork.TYPE_POST);
				try {
					String strResult = EntityUtils.toString(entity);
					JSONObject obj = new JSONObject(strResult);
					// Success needs "code" equal to "0" and "data" equal to 1. A code other than
					// "0" leaves what at its obtained value of 0, which handler_submit treats as
					// failure.
					if (obj.has("code")) {
						if ("0".equals(obj.getString("code"))) {
							int data = obj.getInt("data");
							if (data == 1) {
								msg.what = 1;
							} else {
								msg.what = -1;
							}
						}
					} else {
						msg.what = -1;
					}

				} catch (Exception e) {
					// Any I/O or JSON parse error counts as failure.
					e.printStackTrace();
					msg.what = -1;
				}
				msg.sendToTarget();
			}

		}

	}
}
