/*
 * Shows the user agreement text from a string resource under a fixed title, with a back button
 * that finishes the screen.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 用户协议：显示注册页"用户协议"的正文（字符串资源 service_item）。
 */
public class AgreeProtocolActivity extends Activity {

	private TextView tv_page_title;
	private TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agree_content);
		initView();
	}

	public void initView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("用户协议");
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(R.string.service_item);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			finish();
			// Called right after finish so that closing plays the close_setting animation instead
			// of the default transition.
			overridePendingTransition(R.anim.close_setting, 0);
			break;
		}
	}
}
