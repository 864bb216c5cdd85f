/*
 * Lets the user submit a message. The submit click reads the text and rejects an empty entry. It
 * then builds POST parameters from the stored account, the encoded text and the encoded current
 * time, and runs myRequest on a new thread. myRequest parses the JSON reply and posts a result
 * code to handler_submit on the main thread. There the loading screen is closed and a toast shown,
 * and only on success does the activity finish.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MessageActivity extends Activity{
	
	private TextView tv_page_title;
	private EditText et_message_content;
	private Handler handler_submit;
	private RelativeLayout rl_collection;
	private SharedPreferences sp;
	/**
	 * Shared between doClick, which rebuilds it on each submit, and the myRequest thread that
	 * reads it.
	 */
	List<NameValuePair> parameters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.leave_messge);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}
	
	public void initView(){
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("留言");
		et_message_content = (EditText) findViewById(R.id.et_message_content);
		rl_collection = (RelativeLayout) findViewById(R.id.rl_collection);
		rl_collection.setVisibility(View.GONE);
		// Created on the main thread, so handleMessage runs on the UI thread. 0 means success, -1
		// means failure, and any other code shows the timeout text.
		handler_submit = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					NetWork.closeLoading(MessageActivity.this);
					ToastUtil.showToast(MessageActivity.this, "恭喜你留言成功！");
					finish();
				}else if(msg.what == -1){
					NetWork.closeLoading(MessageActivity.this);
					ToastUtil.showToast(MessageActivity.this, "留言失败！");
				}else{
					NetWork.closeLoading(MessageActivity.this);
					ToastUtil.showToast(MessageActivity.this, "连接超时或服务器异常，请稍后再试！");
				}
			}
		};
	}
	
	public void doClick(View v){
		switch(v.getId()){
		case R.id.fl_reture:
			finish();
			// Called after finish() so the close animation applies to this exit.
			overridePendingTransition(R.anim.close_setting, 0);
			break;
		case R.id.tv_submit_message:
			String content = et_message_content.getText().toString();
			// Only an exact empty string is rejected, so whitespace-only text still passes.
			if("".equals(content)){
				ToastUtil.showToast(this, "留言内容不能为空！");
				return;
			}
			Date currentTime = new Date();
			// Formats the device's local time on a 24-hour clock to whole seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = sdf.format(currentTime);
			parameters = new ArrayList<NameValuePair>();
			// Falls back to an empty account when none has been stored.
			parameters.add(new BasicNameValuePair("posted", sp.getString("msgaccount", "")));
			parameters.add(new BasicNameValuePair("content", urlEncode(content)));
			parameters.add(new BasicNameValuePair("createtime", urlEncode(time)));
			new Thread(new myRequest()).start();
			break;
		}
	}
	
	// URL-encodes the given text
	public String urlEncode(String str){
		// Uri.encode percent-encodes everything except unreserved characters; for example "a b"
		// becomes "a%20b".
		return Uri.encode(str);
	}
	
	class myRequest implements Runnable{

		@Override
		public void run() {
			// Sends the shared parameters list built by the most recent submit click.
			HttpEntity entity = NetWork.getEntity(Const.ADDMESSAGE, parameters, NetWork.TYPE_POST);
			Message msg = handler_submit.obtainMessage();
			try {
				// If the entity is null, EntityUtils throws, and the catch below turns that into
				// -1.
				String result = EntityUtils.toString(entity);
				JSONObject obj =new JSONObject(result);
				if(obj.has("code")){
					// Success requires code "0" and an integer data of 1, e.g.
					// {"code":"0","data":1} gives 0, while {"code":"0","data":0} gives -1.
					if("0".equals(obj.getString("code"))){
						if(obj.getInt("data")==1){
							msg.what = 0;
						}else{
							msg.what = -1;
						}
					}else{
						msg.what = -1;
					}
				}else{
					msg.what = -1;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
			}
			// Exactly one message is delivered per request, whichever branch set its code.
			msg.sendToTarget();
		}
	}

}
