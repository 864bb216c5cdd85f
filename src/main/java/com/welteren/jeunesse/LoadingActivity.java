/*
 * Shows a full-screen loading screen whose text comes from the launching intent, and closes itself
 * when a broadcast with the action "ACTION_CLOSE_LOADING" arrives. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class LoadingActivity extends Activity{
	
	private TextView tv_loding_content;
	private TextView tv_loading_second;
	private CloseActivityBroadCast broadCast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loding);
		initView();
		broadCast = new CloseActivityBroadCast();
		// The action string must match the sender's action exactly, or the screen never closes.
		IntentFilter filter = new IntentFilter("ACTION_CLOSE_LOADING");
		registerReceiver(broadCast, filter);
	}
	
	public void initView(){
		tv_loding_content = (TextView) findViewById(R.id.tv_loading_content);
		tv_loading_second = (TextView) findViewById(R.id.tv_loading_second);
		tv_loading_second.setVisibility(View.GONE);
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		tv_loding_content.setText(getIntent().getExtras().getString("loadText"));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registerReceiver call in onCreate.
		unregisterReceiver(broadCast);
	}
	
	class CloseActivityBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the enclosing activity instance, whatever the broadcast carries.
			LoadingActivity.this.finish(); 
		}
	}
}
