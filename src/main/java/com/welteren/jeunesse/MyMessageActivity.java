/*
 * Lists the messages posted by the stored account and offers a button that opens MessageActivity
 * for writing a new one. initView requests the first page over the network through
 * NetWork.queryInfo. The reply reaches handler_request on the main thread, where it is parsed and
 * pushed into the adapter. initHandler must run before initView because the request posts to that
 * handler.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.LeaveaMessageAdapter;
import com.welteren.jeunesse.entity.LeaveaMessageInfo;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;

public class MyMessageActivity extends Activity{
	
	private TextView tv_page_title;
	private ImageView iv_collection;
	private ListView listview;
	private LeaveaMessageAdapter adapter;
	private SharedPreferences sp;
	private Handler handler_request;
	
	ArrayList<LeaveaMessageInfo> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.my_message_layout);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Ordering matters: initView may start the request, which needs handler_request to exist
		// already.
		initHandler();
		initView();
	}
	
	public void initView(){
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("我的留言");
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		iv_collection.setBackgroundResource(R.drawable.liuyan);
		iv_collection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMessageActivity.this,MessageActivity.class);
				startActivity(intent);
			}
		});
		listview = (ListView) findViewById(R.id.lv_mssage);
		// Starts with no data; adapter.update fills it once the reply arrives.
		adapter = new LeaveaMessageAdapter(this, null);
		listview.setAdapter(adapter);
		String account = sp.getString("msgaccount", "");
		// With no stored account, no request is made and the list stays empty.
		if(!"".equals(account)){
			// Requests only page 0, holding up to 10 items; no further pages are requested in this
			// class.
			initTask(0, 10, account);
		}
	}
	
	public void initHandler(){
		handler_request = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// obj carries the raw reply text.
				if(msg.what==NetWork.QUERY_SUCCESS){
					String data = msg.obj.toString();
					// The parsed list replaces the field and is handed to the adapter in one step.
					list = PasarDataUtil.getLeaveMessageInfo(data);
					adapter.update(list);
				}else{
					// The loading screen is closed only on this failure path.
					NetWork.closeLoading(MyMessageActivity.this);
					ToastUtil.showToast(MyMessageActivity.this, "服务器连接超时，请稍后再试");
				}
			}
		};
	}
	public void initTask(int page ,int pageSize,String userName){
		// For example, account "a b" yields GETMYMESSAGE + "0/10?posted=a%20b".
		String url = Const.GETMYMESSAGE+page+"/"+pageSize+"?posted="+Uri.encode(userName);
		NetWork.queryInfo(handler_request, url, NetWork.TYPE_GET);
	}
	
	public void doClick(View v){
		switch(v.getId()){
		case R.id.fl_reture:
			finish();
			break;
		}
	}

}
