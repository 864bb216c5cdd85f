/*
 * Hosts the main tabbed screen, where a bottom bar switches among home, QR code, member and share
 * fragments that share one container and are hidden or shown rather than replaced. On creation it
 * resets login-related preferences, sets up cache paths, adds every fragment in one transaction
 * and requests company info. That info's handler fills the download link and share text that the
 * share callback later reads. Every tab switch follows one order: begin a transaction into the
 * shared transaction field, restyle the bar with ChangePager, hide all fragments and show one with
 * showFragment, then commit. A popup menu offers scan, favourites, font size, messages, cache
 * clearing, update check and about.
 */
package com.welteren.jeunesse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

import com.welteren.jeunesse.customview.MyDialog;
import com.welteren.jeunesse.customview.PopupMemu;
import com.welteren.jeunesse.entity.MyApplication;
import com.welteren.jeunesse.entity.MyWindowManager;
import com.welteren.jeunesse.fragment.ErWeiMaFragment;
import com.welteren.jeunesse.fragment.FenXiangFragment;
import com.welteren.jeunesse.fragment.GeRenCenterFragment;
import com.welteren.jeunesse.fragment.HomePageFragment;
import com.welteren.jeunesse.fragment.HuiYuanFragment;
import com.welteren.jeunesse.scan.CaptureActivity;
import com.welteren.jeunesse.service.FloatCalculatorSerVice;
import com.welteren.jeunesse.service.UpdateService;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.DP2PXUtils;
import com.welteren.jeunesse.utils.DataCleanManager;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements HomePageFragment.toJumpLoad {

	private LinearLayout firstPage, ll_share, ll_vip, ll_erweima;
	LinearLayout container_view;
	private FragmentTransaction transaction;
	private TextView tv_home, tv_erweima, tv_vip, tv_share;
	private ImageView iv_home_bg, iv_erweima, iv_vip, iv_share;
	private Fragment firstPageFragment, erWeiMa, fenXiang, huiyuan, geren;
	/**
	 * View id of the last tab handled by doClick or the share tab; it starts at 0, so the first
	 * click on any tab always switches.
	 */
	private int lastPager;
	private View view;
	private SharedPreferences sp;
	/**
	 * appDownloadUrl and shareContent are set only by handler_company, so they stay null until the
	 * company info request succeeds.
	 */
	private String appDimensionalCode, appDownloadUrl, shareContent;
	private Handler handler_company, handler_update;
	private CheckBox cb_small, cb_normal, cb_large;
	private View dialogView;
	private MyDialog fontSizeDialog;
	public static String rootPath;
	/**
	 * Set in initView from rootPath and also written to preferences under the CATCH_* keys.
	 */
	public static String catch_record, catch_image, catch_thumbnail;
	private PopupMemu menu;
	private Animation animation;
	private LinearLayout ll_more;
	public MyApplication myApplication;
	FrameLayout fl, fl_more;
	RelativeLayout rl_more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_layout);

		// 初始化sharepreference
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// These writes reset login state on every launch, so isLoad is false when initView checks
		// it, and the menu items that need a login report that the user is not logged in.
		sp.edit().putBoolean("isLoad", false).commit();
		sp.edit().putBoolean("loadState", false).commit();
		sp.edit().putString("userType", String.valueOf(1)).commit();
		sp.edit().putString("msgaccount", "").commit();
		sp.edit().putString("userid", "").commit();

		// Must run before initView, because initView ends with getCompanyInfo, which posts its
		// result to handler_company.
		initHandler();
		initView();
		menu = new PopupMemu(this, itemsOnClick);
	}

	public void initHandler() {
		// Receives the update check started from the menu. On success it compares the server's
		// version with this package's versionCode and offers a download through UpdateService. Any
		// other message closes the loading dialog and shows a connection error toast.
		handler_update = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == NetWork.QUERY_SUCCESS) {
					String data = msg.obj.toString();
					NetWork.closeLoading(HomeActivity.this);
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.has("code") && "0".equals(obj.getString("code"))) {
							if (obj.has("data")) {
								NetWork.closeLoading(HomeActivity.this);
								JSONObject json = obj.getJSONObject("data");
								final String version = json.getString("version");
								final String url = json.getString("address");
								// 获取当前软件版本号
								PackageManager manager = HomeActivity.this.getPackageManager();
								PackageInfo info = manager.getPackageInfo(HomeActivity.this.getPackageName(), 0);
								String currentVersion = String.valueOf(info.versionCode);

								AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this).setTitle("更新");
								// The versions are compared as strings for inequality only, e.g.
								// installed code 5 with server "5" reports up to date, while
								// server "4" or "6" both prompt an update; an empty server version
								// is treated as up to date.
								if (!"".equals(version) && !currentVersion.equals(version)) {
									AlertDialog dialog = builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent updateIntent = new Intent(HomeActivity.this, UpdateService.class);
											updateIntent.putExtra("titleId", "Jeunesse");
											updateIntent.putExtra("url", url);
											startService(updateIntent);
										}
									}).setNegativeButton("忽略", null).create();
									dialog.setMessage("检测到有版本更新，是否更新？");
									dialog.show();
								} else {
									NetWork.closeLoading(HomeActivity.this);
									AlertDialog dialog = builder.setNegativeButton("关闭", null).create();
									dialog.setMessage("已经是最新版本");
									dialog.show();
								}
							}
						}
					} catch (Exception e) {
						NetWork.closeLoading(HomeActivity.this);
						e.printStackTrace();
					}
				} else {
					NetWork.closeLoading(HomeActivity.this);
					Toast.makeText(HomeActivity.this, "服务器连接异常！", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Receives the company info requested by getCompanyInfo and keeps the download path and
		// share text for ShareContentCustomizeDemo.
		handler_company = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == NetWork.QUERY_SUCCESS) {
					String data = msg.obj.toString();
					Log.i("tag", data);
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.has("code") && "0".equals(obj.getString("code"))) {
							if (obj.has("data")) {
								// The raw response is cached under "company" only while no value
								// is stored yet, and only then is the QR fragment told to download
								// its image.
								if ("".equals(sp.getString("company", ""))) {
									sp.edit().putString("company", data).commit();
									((ErWeiMaFragment) erWeiMa).downloadImg();
								}
								JSONObject json = obj.getJSONObject("data");
								appDownloadUrl = json.getString("downloadUrl");
								shareContent = json.getString("shareContent");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					NetWork.closeLoading(HomeActivity.this);
					Toast.makeText(HomeActivity.this, "服务器连接异常！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Reflects the stored font size (default 16) in the dialog's checkboxes: 16 checks small, 20
	 * normal, 26 large; any other stored value leaves all three unchanged.
	 */
	public void setChatFontSize(View view) {
		cb_small = (CheckBox) view.findViewById(R.id.cb_small);
		cb_normal = (CheckBox) view.findViewById(R.id.cb_normal);
		cb_large = (CheckBox) view.findViewById(R.id.cb_larger);
		if (sp.getInt("font", 16) == 16) {
			cb_small.setChecked(true);
			cb_normal.setChecked(false);
			cb_large.setChecked(false);
		} else if (sp.getInt("font", 16) == 20) {
			cb_normal.setChecked(true);
			cb_small.setChecked(false);
			cb_large.setChecked(false);
		} else if (sp.getInt("font", 16) == 26) {
			cb_small.setChecked(false);
			cb_normal.setChecked(false);
			cb_large.setChecked(true);
		}
	}

	/**
	 * Makes the three checkboxes behave as a single choice that saves 16, 20 or 26 under "font"
	 * and closes the dialog.
	 */
	private void ChoseFont(final Dialog dialog) {
		cb_small.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sp.edit().putInt("font", 16).commit();
					// Unchecking the other boxes fires their listeners with isChecked false, which
					// do nothing, so there is no recursion.
					cb_normal.setChecked(false);
					cb_large.setChecked(false);
					dialog.dismiss();
				}
			}
		});
		cb_normal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sp.edit().putInt("font", 20).commit();
					cb_small.setChecked(false);
					cb_large.setChecked(false);
					dialog.dismiss();
				}
			}
		});
		cb_large.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sp.edit().putInt("font", 26).commit();
					cb_small.setChecked(false);
					cb_normal.setChecked(false);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Opens the share panel; the customize callback replaces the content for WeChat, WeChat
	 * Moments and WhatsApp.
	 */
	public void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}

	public void initView() {
		// 初始化缓存内容
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName() + "/";
		catch_record = rootPath + "cache/record/";
		catch_image = rootPath + "cache/image/";
		catch_thumbnail = rootPath + "cache/image/thumbnail/";
		sp.edit().putString("CATCH_RECORD", catch_record).commit();
		sp.edit().putString("CATCH_IMAGE", catch_image).commit();
		sp.edit().putString("CATCH_THUMBNAIL", catch_thumbnail).commit();
		File file = new File(catch_record);
		if (!file.exists()) {
			file.mkdirs();
		}
		firstPage = (LinearLayout) findViewById(R.id.ll_fristpage);
		ll_erweima = (LinearLayout) findViewById(R.id.ll_erweima);

		rl_more = (RelativeLayout) findViewById(R.id.rl_more);
		rl_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is placed at the bottom of the container, lifted by 60dp converted to
				// pixels for the device density.
				menu.showAtLocation(container_view, Gravity.BOTTOM, 0, DP2PXUtils.dip2px(HomeActivity.this, 60));
			}
		});
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		ll_vip = (LinearLayout) findViewById(R.id.ll_vip);
		container_view = (LinearLayout) findViewById(R.id.container_view);

		iv_home_bg = (ImageView) findViewById(R.id.iv_home_bg);
		iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
		iv_vip = (ImageView) findViewById(R.id.iv_vip);
		iv_share = (ImageView) findViewById(R.id.iv_share);

		ll_share.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The share tab runs the same switch sequence as doClick, then opens the share
				// panel over the shown fragment.
				transaction = getSupportFragmentManager().beginTransaction();
				ChangePager(tv_share, iv_share, R.drawable.shap);
				showFragment(fenXiang);
				lastPager = v.getId();
				transaction.commit();
				showShare();
			}
		});

		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_erweima = (TextView) findViewById(R.id.tv_erweima);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		tv_share = (TextView) findViewById(R.id.tv_share);

		iv_home_bg.setImageResource(R.drawable.home);
		tv_home.setTextColor(Color.RED);

		transaction = getSupportFragmentManager().beginTransaction();
		firstPageFragment = new HomePageFragment();
		fenXiang = new FenXiangFragment();
		erWeiMa = new ErWeiMaFragment();

		// All fragments are added once here; later tab changes only hide and show them.
		transaction.add(R.id.container_view, firstPageFragment);
		// isLoad was set false in onCreate just before this, so on creation this always takes the
		// else branch and adds the member fragment.
		if (sp.getBoolean("isLoad", false)) {
			geren = new GeRenCenterFragment();
			sp.edit().putBoolean("loadState", true).commit();
			transaction.add(R.id.container_view, geren);
		} else {
			sp.edit().putBoolean("loadState", false).commit();
			huiyuan = new HuiYuanFragment();
			transaction.add(R.id.container_view, huiyuan);
		}

		transaction.add(R.id.container_view, erWeiMa);
		transaction.add(R.id.container_view, fenXiang);
		transaction.commit();

		dialogView = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_layout, null);

		// Checkbox states are set before ChoseFont attaches its listeners, so this initial
		// setChecked neither writes preferences nor dismisses the dialog.
		setChatFontSize(dialogView);
		fontSizeDialog = new MyDialog(HomeActivity.this, dialogView, R.style.MyDialogStyle);
		ChoseFont(fontSizeDialog);
		getCompanyInfo();
	}

	public void getCompanyInfo() {
		NetWork.queryInfo(handler_company, Const.COMPANY_INFO, NetWork.TYPE_GET);
	}

	/**
	 * Handles clicks on the home, QR code and member tabs and ignores a click on the tab already
	 * shown.
	 */
	public void doClick(View v) {
		if (lastPager != v.getId()) {
			transaction = getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {
			case R.id.ll_fristpage:
				ChangePager(tv_home, iv_home_bg, R.drawable.home);
				showFragment(firstPageFragment);
				break;
			case R.id.ll_erweima:
				showFragment(erWeiMa);
				ChangePager(tv_erweima, iv_erweima, R.drawable.ico);
				break;
			case R.id.ll_vip:
				// showVipPage begins its own transaction and stores it in the same field, so the
				// commit below commits that one.
				showVipPage();
				break;
			}
			lastPager = v.getId();
			transaction.commit();
		}
	}

	/**
	 * Expects transaction to be begun by the caller; it hides every fragment, choosing the
	 * personal-center or member fragment by isLoad and creating it if needed, then shows the given
	 * one.
	 */
	private void showFragment(Fragment fragment) {
		transaction.hide(firstPageFragment);
		if (sp.getBoolean("isLoad", false)) {
			if (geren == null) {
				geren = new GeRenCenterFragment();
			}
			transaction.hide(geren);
		} else {
			if (huiyuan == null) {
				huiyuan = new HuiYuanFragment();
			}
			transaction.hide(huiyuan);
		}
		transaction.hide(erWeiMa);
		transaction.hide(fenXiang);
		transaction.show(fragment);
	}

	/**
	 * Resets all four tabs to their inactive text color and icons, clears icon backgrounds, then
	 * marks the chosen tab red with its active icon.
	 */
	private void ChangePager(TextView tv, ImageView iv, int rid) {
		tv_home.setTextColor(Color.parseColor("#7a7e81"));
		tv_erweima.setTextColor(Color.parseColor("#7a7e81"));
		tv_vip.setTextColor(Color.parseColor("#7a7e81"));
		tv_share.setTextColor(Color.parseColor("#7a7e81"));
		iv_home_bg.setImageResource(R.drawable.home2);
		iv_erweima.setImageResource(R.drawable.ico2);
		iv_vip.setImageResource(R.drawable.user2);
		iv_share.setImageResource(R.drawable.shap2);
		iv_home_bg.setBackgroundResource(0);
		iv_erweima.setBackgroundResource(0);
		iv_vip.setBackgroundResource(0);
		iv_share.setBackgroundResource(0);
		tv.setTextColor(Color.RED);
		iv.setImageResource(rid);
	}

	/**
	 * Shows a loading dialog for a fixed 4 seconds and then reports success; the cleaning itself
	 * has already run before this is called.
	 */
	public void showFlush() {
		NetWork.openLoading(this, "正在清除缓存。。。");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NetWork.closeLoading(HomeActivity.this);
				ToastUtil.showToast(HomeActivity.this, "清除缓存成功！");
			}
		}, 4000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 用于销毁悬浮窗
		MyWindowManager.removeSmallWindow(this);
		Intent intent = new Intent(this, FloatCalculatorSerVice.class);
		stopService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true and only finishes the activity once the user confirms
		// in the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setMessage("您确认要退出吗？").setPositiveButton("退出", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HomeActivity.this.finish();
				}
			}).setNegativeButton("取消", null).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showLoadPage() {
		transaction = getSupportFragmentManager().beginTransaction();
		ChangePager(tv_vip, iv_vip, R.drawable.user);
		sp.edit().putBoolean("isLoad", false).commit();
		showFragment(huiyuan);
		transaction.commit();
	}

	// 弹出VIP界面
	public void showVipPage() {
		transaction = getSupportFragmentManager().beginTransaction();
		ChangePager(tv_vip, iv_vip, R.drawable.user);
		if (sp.getBoolean("isLoad", false)) {
			if (geren == null) {
				geren = new GeRenCenterFragment();
			}
			showFragment(geren);
		} else {
			sp.edit().putBoolean("isLoad", false).commit();
			showFragment(huiyuan);
		}
	}

	/**
	 * For WeChat, WeChat Moments and WhatsApp it builds fresh share params from shareContent and
	 * the download link and shares directly through that platform, leaving paramsToShare
	 * unchanged. Any other platform gets the panel's default content.
	 */
	public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 微信分享
			if (Wechat.NAME.equals(platform.getName())) {
				Platform.ShareParams wechat = new Platform.ShareParams();
				wechat.setText(shareContent);
				wechat.setImagePath("big_logo.png");
				wechat.setUrl(Const.CLOD_URL + appDownloadUrl);
				wechat.setShareType(4);
				Platform weixin = ShareSDK.getPlatform(HomeActivity.this, Wechat.NAME);
				weixin.share(wechat);
				// 微信朋友圈分享
			} else if (WechatMoments.NAME.equals(platform.getName())) {
				Platform.ShareParams weixinpengyou = new Platform.ShareParams();
				weixinpengyou.setTitle("婕斯万象APP下载");
				weixinpengyou.setText(shareContent);
				weixinpengyou.setImagePath("big_logo.png");
				weixinpengyou.setUrl(Const.CLOD_URL + appDownloadUrl);
				weixinpengyou.setShareType(4);
				Platform pengyou = ShareSDK.getPlatform(HomeActivity.this, WechatMoments.NAME);
				pengyou.share(weixinpengyou);
			} else if (WhatsApp.NAME.equals(platform.getName())) {
				Platform.ShareParams whatapp = new Platform.ShareParams();
				// WhatsApp gets the link appended to the text as well as set as the URL.
				whatapp.setText(shareContent + Const.CLOD_URL + appDownloadUrl);
				whatapp.setUrl(Const.CLOD_URL + appDownloadUrl);
				whatapp.setShareType(4);
				Platform whatsApp = ShareSDK.getPlatform(HomeActivity.this, WhatsApp.NAME);
				whatsApp.share(whatapp);
			}
		}
	}

	/**
	 * Handles the popup menu items; the menu is dismissed first so it never stays open over a
	 * started activity or dialog.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menu.dismiss();
			switch (v.getId()) {
			case R.id.ll_saoyisao:
				Intent intent = new Intent(HomeActivity.this, CaptureActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_collecting:
				// 显示我的收藏要判断用户的登陆状态
				boolean loggedIn = sp.getBoolean("loadState", false);
				if (loggedIn) {
					Intent mIntent = new Intent(HomeActivity.this, MyCollectionActivity.class);
					startActivity(mIntent);
				} else {
					ToastUtil.showToast(HomeActivity.this, "您尚未登录，暂不支持此功能！");
				}
				break;
			case R.id.ll_font_size:
				fontSizeDialog.show();
				break;
			case R.id.ll_message:
				// 首先判断是否登录，若已登录方可进入消息页面
				if (!sp.getString("msgaccount", "").equals("")) {
					Intent msgIntent = new Intent(HomeActivity.this, MessageActivity.class);
					startActivity(msgIntent);
				} else {
					ToastUtil.showToast(HomeActivity.this, "您尚未登录，暂不支持此功能！");
				}
				break;
			// 清除缓存
			case R.id.ll_clear_cach:
				AlertDialog dialog = new AlertDialog.Builder(HomeActivity.this).setPositiveButton("清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cleans application data and the app's external data folder before
						// showFlush starts its fixed delay.
						DataCleanManager.cleanApplicationData(HomeActivity.this);
						DataCleanManager.cleanCustomCache(Environment.getExternalStorageDirectory().getAbsolutePath()
								+ "/android/data/com.welteren.jeunesse");
						showFlush();
					}
				}).setNegativeButton("取消", null).create();
				dialog.setMessage("此操作会将用户在浏览过程中产生的图片和音频缓存清除，确认继续？");
				dialog.show();
				break;
			case R.id.ll_shengji:
				// 检测版本更新
				NetWork.openLoading(HomeActivity.this, "正在检查更新！");
				NetWork.queryInfo(handler_update, Const.UPDATE_URL, NetWork.TYPE_GET);
				break;
			case R.id.ll_about:
				Intent intent2 = new Intent(HomeActivity.this, AboutUsActivity.class);
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
}
