/*
 * Shows the specialist list for one department id. newInstance stores the id in the arguments,
 * onCreate reads them back, and onCreateView builds the list with an adapter that starts without
 * data. Each time the host marks the page visible, setUserVisibleHint calls initTask. That method
 * checks the network, sends a GET request for the id, and on a response parses the JSON into a new
 * list and passes it to the adapter while a loading dialog is shown and closed.
 */
package com.welteren.jeunesse.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.adapter.ZhuanJiaAdapter;
import com.welteren.jeunesse.entity.ZhuanJiaInfo;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;
import com.itvcp.tools.net.ItvNet;
import com.itvcp.tools.net.ItvNetListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class DepartmentFragment extends Fragment {
	private Bundle args;
	private ListView listview;
	private ZhuanJiaAdapter adapter;
	private ArrayList<ZhuanJiaInfo> list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments returns the Bundle from newInstance; if the fragment was built another way,
		// args is null and args.getInt in initTask would throw.
		args=getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.department_layout, container,false);
		initView(view);
		return view;
	}
	
	
	/**
	 * Stores the id under the key "id", the same key initTask reads to build the request path.
	 */
	public static DepartmentFragment newInstance(int id){
		DepartmentFragment df=new DepartmentFragment();
		Bundle args=new Bundle();
		args.putInt("id", id);
		df.setArguments(args);
		return df;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every switch to visible, not only the first, so returning to the page fetches
		// the list again.
		if (isVisibleToUser) {
			initTask("正在加载中。。。");
			NetWork.closeLoading(getActivity());
		}
	}
	
	public void initTask(String title) {
		// With no connection the request is skipped, and the adapter keeps whatever list it last
		// showed.
		if (NetWork.getAPNType(getActivity()) == -1) {// 无网络连接
			ToastUtil.showToast(getActivity(), "请检查你的网络设置！");
			NetWork.closeLoading(getActivity());
		} else {// 有网络连接
			NetWork.openLoading(getActivity(), title);
			// The id is appended straight to the PRODUCT prefix; for example, id 7 gives PRODUCT
			// followed by "7".
			String path=Const.PRODUCT+args.getInt("id");
			ItvNet.getInstance().SendGet(getActivity(), path, new ItvNetListener() {
				
				@Override
				public void onResponseError(VolleyError error) {
					NetWork.closeLoading(getActivity());
					ToastUtil.showToast(getActivity(), "获取数据失败，服务器异常或连接超时！");
				}
				
				@Override
				public void onResponse(JSONObject response) {
					// The previous list object is emptied before the field is pointed at the
					// freshly parsed list.
					if(list!=null){
						list.clear();
					}
					list=PasarDataUtil.getSpecialistInfo(response);
					adapter.update(list);
					NetWork.closeLoading(getActivity());
				}
			});
		}
	}
	public void initView(View view) {
		listview=(ListView) view.findViewById(R.id.lv_zhuanjia);
		// The adapter starts with null data and gets rows only from update in the response
		// callback.
		adapter=new ZhuanJiaAdapter(getActivity(), null);
		listview.setAdapter(adapter);
	}

}
