/*
 * Lists the user's collected items of type 1, with the same request and click handling as the
 * type-2 collection list. The request starts in initView, so it runs each time the view is created
 * rather than when the page becomes visible. The user id comes from the userid value saved at
 * login.
 */
package com.welteren.jeunesse.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.WebViewActivity;
import com.welteren.jeunesse.adapter.MyCollectionAdapter;
import com.welteren.jeunesse.entity.MyCollection;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;
import com.itvcp.tools.net.ItvNet;
import com.itvcp.tools.net.ItvNetListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShouCangXingxiFragment extends Fragment {

	private Handler handler_request;
	private ArrayList<MyCollection> list;

	ListView listview;
	private MyCollectionAdapter adapter;

	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shoucang_items, container, false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		listview = (ListView) view.findViewById(R.id.lv_collection);
		adapter = new MyCollectionAdapter(getActivity(), null, listview);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new myOnclickListener());
		// Runs once per view creation with the range 0 to 10; sp is already set because onCreate
		// runs before onCreateView.
		initTask(0, 10, sp.getString("userid", ""));
	}

	/**
	 * 联网请求数据
	 * 
	 * @param start
	 *            开始
	 */
	public void initTask(int start, int end, String id) {
		// When getAPNType returns -1, the request is skipped and the network-settings toast is
		// shown instead.
		if (NetWork.getAPNType(getActivity()) != -1) {
			NetWork.openLoading(getActivity(), "数据提交中。。。");
			// Example: initTask(0, 10, "15") requests Const.MYCOLLECTION +
			// "0/10?userId=15&typeId=1". Without a saved id, userId is sent empty.
			String url = Const.MYCOLLECTION
					+ start + "/" + end + "?userId=" + id + "&typeId=" + 1;
			// 调用全局SendGet 请求服务
			ItvNet.getInstance().SendGet(getActivity(), url,
					new ItvNetListener() {

						@Override
						public void onResponseError(VolleyError error) {
							NetWork.closeLoading(getActivity());
							ToastUtil.showToast(getActivity(), "服务器连接超时");
						}

						@Override
						public void onResponse(JSONObject response) {
							// The parsed list replaces the field the click listener reads, so taps
							// index into the latest response.
							list = PasarDataUtil.getMyCollectionInfo(response);
							adapter.update(list);
							NetWork.closeLoading(getActivity());
						}
					});
		} else {
			ToastUtil.showToast(getActivity(), "请检查你的网络设置！");
		}
	}

	class myOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps before any response are ignored while list is still null.
			if (list != null) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				// Backslashes become forward slashes, so a\b.html turns into a/b.html before
				// Const.CLOD_URL is prepended.
				String path = list.get(position).getContent()
						.replaceAll("\\\\", "/");
				intent.putExtra("iscollection", true);
				intent.putExtra("url",
						Const.CLOD_URL + path);
				startActivity(intent);
			}
		}

	}

}
