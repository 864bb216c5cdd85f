/*
 * Shows the company profile, contact phone and installed version name on a screen without a title
 * bar. The version is read from the package manager at once. The profile comes from one GET whose
 * reply arrives on handler_about, which closes the loading dialog and then either fills the two
 * text views or shows a toast. initHandler must run before initView, because initView hands
 * handler_about to the request.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们：公司介绍和电话从 Const.ABOUT_US 取得（data 里的 content、phone），
 * 版本号是本软件的 versionName。
 */
public class AboutUsActivity extends Activity {

	private TextView tv_page_title;
	private TextView tv_aboutus;
	private TextView tv_phone;
	private TextView tv_version;
	private Handler handler_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		// Order matters: the request started in initView needs handler_about to exist already, or
		// it would be given null.
		initHandler();
		initView();
	}

	public void initView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("关于我们");
		tv_aboutus = (TextView) findViewById(R.id.tv_aboutus);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// 当前软件版本
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			tv_version.setText("当前版本：" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A result of -1 is treated as no network, so only a toast is shown and neither the
		// request nor the loading dialog starts.
		if (NetWork.getAPNType(this) == -1) {
			ToastUtil.showToast(this, "请检查你的网络设置！");
		} else {
			NetWork.openLoading(this, "正在加载中。。。");
			NetWork.queryInfo(handler_about, Const.ABOUT_US, NetWork.TYPE_GET);
		}
	}

	public void initHandler() {
		handler_about = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closed first so the dialog goes away whatever the outcome.
				NetWork.closeLoading(AboutUsActivity.this);
				if (msg.what == NetWork.QUERY_SUCCESS) {
					try {
						JSONObject obj = new JSONObject(msg.obj.toString());
						// Only a reply with code "0" and a data object counts as success. A
						// missing content or phone key throws JSONException and ends in the same
						// failure toast below.
						if (obj.has("code") && "0".equals(obj.getString("code")) && obj.has("data")) {
							JSONObject data = obj.getJSONObject("data");
							tv_aboutus.setText(data.getString("content"));
							tv_phone.setText("联系电话：" + data.getString("phone"));
						} else {
							ToastUtil.showToast(AboutUsActivity.this, "获取公司信息失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showToast(AboutUsActivity.this, "获取公司信息失败！");
					}
				} else {
					ToastUtil.showToast(AboutUsActivity.this, "服务器连接超时，请稍后再试");
				}
			}
		};
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			finish();
			break;
		}
	}
}
