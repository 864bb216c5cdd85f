/*
 * Submits an email address to recover a password. The button handler builds a params list with the
 * one email parameter and starts myRequest on a worker thread. The worker maps the reply to
 * message codes 0 (account found), 1 (no account) or -1 (any other failure) for handler_submit,
 * which closes the loading dialog and reacts on the UI thread. On success the whole content view
 * is swapped for a success layout, whose buttons are handled by the same doClick.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 找回密码：输入邮箱，提交到 /userInfo/findPassword（参数 email）。
 * 服务器回 data 为 1 表示有账号使用该邮箱，换成成功页面；为 0 表示没有，提示用户。
 */
public class FindBackPasswordActivity extends Activity {

	private TextView tv_page_title;
	private EditText et_find_email;
	private Handler handler_submit;
	/**
	 * Written in doClick before the worker starts and read only by that worker.
	 */
	List<NameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findbackpwd_layout);
		initHandler();
		initView();
	}

	public void initView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("找回密码");
		et_find_email = (EditText) findViewById(R.id.et_find_email);
	}

	public void initHandler() {
		handler_submit = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				NetWork.closeLoading(FindBackPasswordActivity.this);
				// Code 0 replaces the whole layout, so from then on only the success layout's back
				// and finish buttons reach doClick.
				if (msg.what == 0) {
					// 找到了账号，显示成功页面
					setContentView(R.layout.findbacksuccess_layout);
				} else if (msg.what == 1) {
					ToastUtil.showToast(FindBackPasswordActivity.this, "该邮箱没有对应的账号，请检查后重新输入！");
				} else {
					ToastUtil.showToast(FindBackPasswordActivity.this, "连接超时或服务器异常，请稍后再试！");
				}
			}
		};
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
		// The back arrow on either layout and both buttons of the success layout just close the
		// screen.
		case R.id.tv_goback:
		case R.id.bt_finish:
			finish();
			break;
		case R.id.bt_next:
			// Trimmed so that blank input is rejected locally; emptiness is the only check made.
			String email = et_find_email.getText().toString().trim();
			if ("".equals(email)) {
				ToastUtil.showToast(this, "请输入您的邮箱地址！");
				return;
			}
			NetWork.openLoading(this, "信息提交中。。。");
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("email", email));
			new Thread(new myRequest()).start();
			break;
		}
	}

	class myRequest implements Runnable {

		@Override
		public void run() {
			Message msg = handler_submit.obtainMessage();
			HttpEntity entity = NetWork.getEntity(Const.URL + "/userInfo/findPassword", params, NetWork.TYPE_POST);
			try {
				String result = EntityUtils.toString(entity);
				JSONObject obj = new JSONObject(result);
				// Reply code "0" with data "1" becomes 0 and with data "0" becomes 1. Any other
				// data or code becomes -1, which the handler shows as a timeout or server error.
				if (obj.has("code") && "0".equals(obj.getString("code"))) {
					String data = obj.getString("data");
					if ("1".equals(data)) {
						msg.what = 0;
					} else if ("0".equals(data)) {
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} else {
					msg.what = -1;
				}
			} catch (Exception e) {
				// entity 为 null（连接失败）时 toString 抛出异常，也走这里
				e.printStackTrace();
				msg.what = -1;
			}
			msg.sendToTarget();
		}
	}
}
