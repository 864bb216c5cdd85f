/*
 * Shows one product column as a grid. The column id comes from the arguments set by newInstance.
 * Each time the page becomes visible, the products for that id are fetched through ItvNet and
 * handed to ShangPingAdapter. Tapping a product starts WebViewActivity with its page URL, video
 * path and type packed into one Bundle extra named data.
 */
package com.welteren.jeunesse.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.WebViewActivity;
import com.welteren.jeunesse.adapter.ShangPingAdapter;
import com.welteren.jeunesse.entity.Product;
import com.welteren.jeunesse.task.TvbNet;
import com.welteren.jeunesse.utils.Const;
import com.welteren.jeunesse.utils.NetWork;
import com.welteren.jeunesse.utils.PasarDataUtil;
import com.welteren.jeunesse.utils.ToastUtil;
import com.itvcp.tools.net.ItvNet;
import com.itvcp.tools.net.ItvNetListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShangPinFragment extends Fragment {

	private Handler handler_zilangmu;
	private ArrayList<Product> product;
	private ShangPingAdapter adapter;
	private Bundle args;
	private TextView tv_refresh_tip;
	private Bundle data;
	/**
	 * Stays 0 unless setSubColumnType is called; it is copied into the Bundle of every product
	 * tap.
	 */
	private int subColumnType;

	GridView gridview;
	private ArrayList<Integer> idlist;
	int id;

	int num;
	String[] strs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();
		product = new ArrayList<Product>();
		data = new Bundle();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Fetches on every switch to visible, not only the first, so returning to the page reloads
		// it. Example: an id of 7 stored by newInstance builds Const.PRODUCT + "7&isMobile=1".
		if (isVisibleToUser) {
			NetWork.openLoading(this.getActivity(), "数据加载中...");
			String url = Const.PRODUCT
					+ args.getInt("id") + "&isMobile=1";

			ItvNet.getInstance().SendGet(getActivity(), url,
					new ItvNetListener() {

						@Override
						public void onResponseError(VolleyError error) {
							NetWork.closeLoading(getActivity());
							ToastUtil.showToast(getActivity(), "服务器连接超时");
						}

						@Override
						public void onResponse(JSONObject response) {
							if (product != null) {
								product.clear();
							}
							// The field is replaced by the freshly parsed list, which is the list
							// the click listener indexes into.
							product = PasarDataUtil.getProductData(response);
							// Only a non-empty list reaches the adapter; a null or empty result
							// shows the refresh tip instead.
							if (product != null && product.size() >= 1) {
								adapter.update(product);
								tv_refresh_tip.setVisibility(View.GONE);
							} else {
								tv_refresh_tip.setVisibility(View.VISIBLE);
							}
							NetWork.closeLoading(getActivity());
						}
					});
		}
	}

	public static ShangPinFragment newInstance(int id) {
		ShangPinFragment newFragment = new ShangPinFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shangpin_zilanmu_layout,
				container, false);
		initView(view);
		return view;
	}

	public void initView(View view) {
		tv_refresh_tip = (TextView) view.findViewById(R.id.tv_refresh_tip);
		gridview = (GridView) view.findViewById(R.id.gv_shangpin);

		// Starts with no data; the grid fills when a response calls update.
		adapter = new ShangPingAdapter(getActivity(), null);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new myClickListener());

	}

	class myClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			String url = product.get(position).getProductUrl();
			String videoPath = product.get(position).getVideoPath();
			int columnsType = product.get(position).getColumnsType();
			// The shared data Bundle is reused across taps, but all five keys are rewritten each
			// time, so no value from an earlier tap carries over. The product's URL is appended to
			// Const.CLOD_URL.
			data.putString("url",
					Const.CLOD_URL + url);
			data.putString("videoPath", videoPath);
			data.putInt("columnsType", columnsType);
			data.putInt("productId", product.get(position).getId());
			data.putInt("subColumnType", subColumnType);
			intent.putExtra("data", data);
			startActivity(intent);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		TvbNet.getInstance(getActivity()).cleanRQ();
	}

	/**
	 * 获取二级栏目类型
	 * 
	 * @return subColumnType 二级栏目类型
	 */
	public int getSubColumnType() {
		return subColumnType;
	}

	/**
	 * 设置二级栏目类型
	 * 
	 * @param subColumnType
	 *            二级栏目类型
	 */
	public void setSubColumnType(int subColumnType) {
		this.subColumnType = subColumnType;
	}

}
