/*
 * Lists past news page by page. loadPage builds the URL from the number of items already shown, so
 * the list itself works as the paging cursor. handler_history appends each page, refreshes the
 * adapter and disables the footer button once a short page shows nothing is left. firstPage
 * decides whether progress shows as a full loading dialog or as the footer spinner. It stays true
 * until a page parses, so a failed first load is retried with the dialog again.
 */
package com.welteren.jeunesse;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welteren.jeunesse.entity.AllNewsInfo;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 历史消息：分页列出以往的新闻，每页 PAGE_SIZE 条，"加载更多"取下一页接在后面。
 * 请求地址为 Const.HISTORY_NEWS + 起始条数 + "/" + 每页条数，例如 .../news/findAll/0/10。
 */
public class HistoryAndNewsActivity extends Activity {

	/** 每页条数 */
	private static final int PAGE_SIZE = 10;

	private TextView tv_page_title;
	private ListView lv_history;
	private View footer;
	/**
	 * Disabled while a page is loading, so taps cannot request the same offset twice.
	 */
	private Button bt_load_more;
	private ProgressBar pg_history;
	private HistoryAdapter adapter;
	private Handler handler_history;

	/** 已显示的新闻，下一页从 list.size() 条开始 */
	private ArrayList<AllNewsInfo> list = new ArrayList<AllNewsInfo>();
	/** 第一页用加载页面，之后的页用页脚的进度圈 */
	private boolean firstPage = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_layout);
		initHandler();
		initView();
		loadPage();
	}

	public void initView() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		tv_page_title.setTextSize(24);
		tv_page_title.setText("历史消息");
		lv_history = (ListView) findViewById(R.id.lv_history);
		footer = LayoutInflater.from(this).inflate(R.layout.history_head, null);
		bt_load_more = (Button) footer.findViewById(R.id.bt_load_more);
		pg_history = (ProgressBar) footer.findViewById(R.id.pg_history);
		bt_load_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
		// 页脚要在 setAdapter 之前加入
		lv_history.addFooterView(footer);
		adapter = new HistoryAdapter();
		lv_history.setAdapter(adapter);
	}

	public void initHandler() {
		handler_history = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Matches how loadPage showed progress: the dialog only for the first page, the
				// footer spinner afterwards.
				if (firstPage) {
					NetWork.closeLoading(HistoryAndNewsActivity.this);
				}
				pg_history.setVisibility(View.GONE);
				bt_load_more.setEnabled(true);
				if (msg.what == NetWork.QUERY_SUCCESS) {
					ArrayList<AllNewsInfo> page = PasarDataUtil.getHistoryNesInfo(msg.obj.toString());
					// A parse failure leaves list and firstPage unchanged, so the next tap repeats
					// the same offset.
					if (page == null) {
						ToastUtil.showToast(HistoryAndNewsActivity.this, "数据解析失败，请稍后再试！");
						return;
					}
					firstPage = false;
					list.addAll(page);
					adapter.notifyDataSetChanged();
					// With pages of 10, 10 and 4 items the requests use offsets 0, 10 and 20. The
					// third returns 4, fewer than 10, so loading stops with 24 items shown. A full
					// last page needs one more request that comes back empty.
					if (page.size() < PAGE_SIZE) {
						// 不足一页说明已经取完
						bt_load_more.setText("没有更多消息了");
						bt_load_more.setEnabled(false);
						// True only when the very first page came back empty.
						if (list.size() == 0) {
							ToastUtil.showToast(HistoryAndNewsActivity.this, "暂无历史消息！");
						}
					}
				} else {
					ToastUtil.showToast(HistoryAndNewsActivity.this, "服务器连接超时，请稍后再试");
				}
			}
		};
	}

	/** 取从 list.size() 条开始的一页 */
	public void loadPage() {
		// -1 is taken as no network; in that case nothing is disabled or shown as loading.
		if (NetWork.getAPNType(this) == -1) {
			ToastUtil.showToast(this, "请检查你的网络设置！");
			return;
		}
		bt_load_more.setEnabled(false);
		if (firstPage) {
			NetWork.openLoading(this, "正在加载中。。。");
		} else {
			pg_history.setVisibility(View.VISIBLE);
		}
		// The offset is the current count: with 20 items shown, the next request asks for items 20
		// to 29.
		String url = Const.HISTORY_NEWS + list.size() + "/" + PAGE_SIZE;
		NetWork.queryInfo(handler_history, url, NetWork.TYPE_GET);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.fl_reture:
			finish();
			break;
		}
	}

	/**
	 * Reads the activity's list directly, so notifyDataSetChanged after addAll is enough to show
	 * new rows.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and then recycled; the holder stored as its tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(HistoryAndNewsActivity.this).inflate(R.layout.history_items, null);
				holder = new ViewHolder();
				holder.tv_history_title = (TextView) convertView.findViewById(R.id.tv_history_title);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tv_history_content = (TextView) convertView.findViewById(R.id.tv_history_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AllNewsInfo info = list.get(position);
			holder.tv_history_title.setText(info.getNewTitle());
			holder.tv_date.setText(info.getNewDate());
			holder.tv_history_content.setText(info.getNewContext());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_history_title, tv_date, tv_history_content;
	}
}
