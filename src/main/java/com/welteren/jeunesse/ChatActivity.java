/*
 * Runs a polling chat room for one department. Each query asks only for messages after lastSeqNo.
 * Its reply arrives on handler_query, which appends newer messages in order, advances lastSeqNo
 * and schedules the next query through handler_refresh, so at most one query is in flight. Sending
 * runs on a worker thread that reads the shared params list and reports back through handler_send,
 * which triggers an immediate query on success. The destroyed flag stops both handlers from
 * touching views or rescheduling after onDestroy.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welteren.jeunesse.adapter.ChatAdapter;
import com.welteren.jeunesse.entity.ChatContentInfo;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 专家会诊聊天室：一个科室（extra "departId"）的全部消息。
 * 每 3 秒取一次序号大于已有最大序号的新消息（Const.CHAT_QUERY?departId=&seqNo=），
 * 文字消息 POST 到 Const.CHAT_SEND。轮询在 onDestroy 里停止。
 */
public class ChatActivity extends Activity {

	/** 刷新间隔 */
	private static final long REFRESH_TIME = 3000;

	private TextView tv_page_title;
	private ListView listview;
	private EditText et_sendmessage;
	private Button btn_send;
	private ChatAdapter adapter;
	private SharedPreferences sp;

	private ArrayList<ChatContentInfo> list = new ArrayList<ChatContentInfo>();
	private String departId;
	private String userId;
	/** 已收到的最大消息序号，下一次只取比它大的 */
	private int lastSeqNo = 0;
	/** 一次查询未返回时不再发起新的查询 */
	private boolean querying = false;
	/** 查询途中又要求刷新（如刚发送了消息），返回后立即再查一次 */
	private boolean queryAgain = false;
	/** 连续失败只提示一次 */
	private boolean failShown = false;
	/**
	 * Set in onDestroy; replies that arrive later are ignored and no further query is scheduled.
	 */
	private boolean destroyed = false;

	private Handler handler_query;
	private Handler handler_send;
	/**
	 * Created on the UI thread, so refreshTask and queryMessage run on the main thread alongside
	 * both handlers.
	 */
	private Handler handler_refresh = new Handler();
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			queryMessage();
		}
	};
	/**
	 * Built on the UI thread in doClick and read by sendRequest on its worker thread; each send
	 * gets a new list.
	 */
	List<NameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_layout);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		departId = getIntent().getStringExtra("departId");
		// Empty string when no user is stored; it is passed to the parser and sent as the sender
		// id.
		userId = sp.getString("userid", "");
		initHandler();
		initView();
		// The first query uses seqNo 0, so it asks for every message held for this department.
		queryMessage();
	}

	public void initView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("专家会诊");
		listview = (ListView) findViewById(R.id.listview);
		adapter = new ChatAdapter(this, list, listview);
		listview.setAdapter(adapter);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		et_sendmessage.setTextSize(sp.getInt("font", 16));
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	public void initHandler() {
		handler_query = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared before the destroyed check so the flag is always reset once a reply
				// comes back.
				querying = false;
				if (destroyed) {
					return;
				}
				if (msg.what == NetWork.QUERY_SUCCESS) {
					failShown = false;
					ArrayList<ChatContentInfo> news = PasarDataUtil.getChartInfo(msg.obj.toString(), userId);
					if (news != null && news.size() > 0) {
						// Sorting is needed because the filter below raises lastSeqNo as it goes.
						// With lastSeqNo 12 and a reply of 14, 11, 13, sorting gives 11, 13, 14,
						// so 13 and 14 are added and lastSeqNo ends at 14. Unsorted, 13 would be
						// dropped because 14 came first.
						Collections.sort(news, new Comparator<ChatContentInfo>() {
							@Override
							public int compare(ChatContentInfo a, ChatContentInfo b) {
								return a.getSeqNo().compareTo(b.getSeqNo());
							}
						});
						int before = list.size();
						for (ChatContentInfo info : news) {
							// 只接比已有序号大的消息
							if (info.getSeqNo() > lastSeqNo) {
								list.add(info);
								lastSeqNo = info.getSeqNo();
							}
						}
						// The list and scroll position change only when something new was
						// appended, so empty polls leave the view where it is.
						if (list.size() > before) {
							adapter.update(list);
							listview.setSelection(list.size() - 1);
						}
					}
				} else if (!failShown) {
					failShown = true;
					ToastUtil.showToast(ChatActivity.this, "服务器连接超时，请稍后再试");
				}
				// Removing first keeps a single pending task. A pending queryAgain turns the usual
				// 3000 ms wait into an immediate query.
				handler_refresh.removeCallbacks(refreshTask);
				handler_refresh.postDelayed(refreshTask, queryAgain ? 0 : REFRESH_TIME);
				queryAgain = false;
			}
		};

		handler_send = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Re-enabled before the destroyed check, the same way querying is reset in
				// handler_query.
				btn_send.setEnabled(true);
				if (destroyed) {
					return;
				}
				if (msg.what == 0) {
					et_sendmessage.setText("");
					// 发送成功后马上取一次，新消息立即显示
					handler_refresh.removeCallbacks(refreshTask);
					queryMessage();
				} else {
					ToastUtil.showToast(ChatActivity.this, "发送失败，请稍后再试！");
				}
			}
		};
	}

	/** 取序号大于 lastSeqNo 的消息；返回后由 handler_query 安排下一次 */
	public void queryMessage() {
		// Calls made while a query is pending merge into one follow-up query instead of running in
		// parallel.
		if (querying) {
			queryAgain = true;
			return;
		}
		querying = true;
		NetWork.queryInfo(handler_query, Const.CHAT_QUERY + "?departId=" + departId + "&seqNo=" + lastSeqNo, NetWork.TYPE_GET);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			finish();
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// Input that is only whitespace is rejected, but the untrimmed text is what gets sent.
			if ("".equals(content.trim())) {
				ToastUtil.showToast(this, "发送内容不能为空！");
				return;
			}
			String userName = sp.getString("msgname", "");
			if ("".equals(userName)) {
				// Falls back to the account name when no display name is stored; both may be
				// empty.
				userName = sp.getString("msgaccount", "");
			}
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("departId", departId));
			params.add(new BasicNameValuePair("userId", userId));
			params.add(new BasicNameValuePair("userName", userName));
			// 聊天里 userType 为 "1" 的是医生，app 的用户不是
			params.add(new BasicNameValuePair("userType", "0"));
			params.add(new BasicNameValuePair("msgType", String.valueOf(ChatContentInfo.MESSAGEINFO_TEXT)));
			params.add(new BasicNameValuePair("content", content));
			// Disabled until handler_send replies, so a second tap cannot start another send that
			// would replace params.
			btn_send.setEnabled(false);
			new Thread(new sendRequest()).start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Stops the pending poll. A query already in flight is caught by the destroyed check in
		// handler_query.
		handler_refresh.removeCallbacks(refreshTask);
	}

	class sendRequest implements Runnable {

		@Override
		public void run() {
			Message msg = handler_send.obtainMessage();
			// A failed connection leads to an exception in EntityUtils.toString or in the JSON
			// parse, and the catch turns it into what = -1.
			HttpEntity entity = NetWork.getEntity(Const.CHAT_SEND, params, NetWork.TYPE_POST);
			try {
				String result = EntityUtils.toString(entity);
				JSONObject obj = new JSONObject(result);
				// data 为 1 表示消息已保存
				if (obj.has("code") && "0".equals(obj.getString("code")) && "1".equals(obj.getString("data"))) {
					msg.what = 0;
				} else {
					msg.what = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
			}
			msg.sendToTarget();
		}
	}
}
