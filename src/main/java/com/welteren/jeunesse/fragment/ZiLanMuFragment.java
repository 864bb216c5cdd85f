/*
 * Shows one sub-column's product list and fetches it from the server each time the fragment
 * becomes visible or the list is pulled to refresh. newInstance stores the column id in the
 * arguments, onCreate copies them into args, and initTask builds the request URL from that id. The
 * response is parsed into the product field, which feeds the adapter and is also what row clicks
 * read. A click packs the chosen product's fields plus subColumnType into one reused Bundle and
 * opens WebViewActivity.
 */
package com.welteren.jeunesse.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.welteren.jeunesse.R;
import com.welteren.jeunesse.WebViewActivity;
import com.welteren.jeunesse.adapter.ProducListViewAdapter;
import com.welteren.jeunesse.customview.MyListView;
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

public class ZiLanMuFragment extends Fragment {

    /**
     * Arguments set by newInstance; if the fragment was built another way this is null and
     * initTask fails when it reads the id.
     */
    private Bundle args;
    private ProducListViewAdapter adapter;
    /**
     * Latest parsed products; row clicks index into this list, so it has to match what the adapter
     * shows.
     */
    private ArrayList<Product> product;
    MyListView listview;
    /**
     * One Bundle reused for every click; each click overwrites the same five keys before the
     * activity starts.
     */
    private Bundle data;
    private Handler handler_zilangmu;
    /**
     * Set from outside through setSubColumnType and only forwarded in the click Bundle; stays 0 if
     * never set.
     */
    private int subColumnType;
    private ArrayList<Integer> idList = new ArrayList<Integer>();
    private TextView tv_refresh_tip;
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


    // Data is loaded when the fragment becomes visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on becoming visible, so each time the page is shown again the list is fetched
        // again.
        if (isVisibleToUser) {
            initTask("正在加载中。。。");
            NetWork.closeLoading(getActivity());
        }
    }

    public void initTask(String msg) {
        // A result of -1 is treated as no connection: a toast is shown and no request is sent.
        if (NetWork.getAPNType(getActivity()) == -1) {
            ToastUtil.showToast(getActivity(), "请检查你的网络设置！");
            NetWork.closeLoading(getActivity());
        } else {
            NetWork.openLoading(getActivity(), msg);
            // For id 12 the URL is Const.PRODUCT followed by "12&isMobile=1".
            String url = Const.PRODUCT
                    + args.getInt("id") + "&isMobile=1";
            ItvNet.getInstance().SendGet(getActivity(), url, new ItvNetListener() {
                @Override
                public void onResponseError(VolleyError error) {
                    NetWork.closeLoading(getActivity());
                    ToastUtil.showToast(getActivity(), "服务器连接超时");
                    // Completing the refresh here as well as in onResponse means the list leaves
                    // its refreshing state whether the request fails or succeeds.
                    listview.onRefreshComplete();
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (product != null)
                        product.clear();
                    // The parsed list replaces the field, so later clicks use these products.
                    product = PasarDataUtil.getProductData(response);
                    // A null or empty result shows the tip text and does not call adapter.update.
                    if (product == null || product.size() < 1) {
                        tv_refresh_tip.setVisibility(View.VISIBLE);
                    } else {
                        adapter.update(product);
                        tv_refresh_tip.setVisibility(View.GONE);
                    }
                    NetWork.closeLoading(getActivity());
                    listview.onRefreshComplete();
                }
            });

        }

    }

    public static ZiLanMuFragment newInstance(int id) {
        ZiLanMuFragment newFragment = new ZiLanMuFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zilanmu_fragment_layout, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        tv_refresh_tip = (TextView) view.findViewById(R.id.tv_refresh_tip);
        listview = (MyListView) view.findViewById(R.id.lv_zilanmu_info);
        adapter = new ProducListViewAdapter(getActivity(), null);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // Row positions run one ahead of product indexes, so position 1 opens product 0.
                String url = product.get(position - 1).getProductUrl();
                String videoPath = product.get(position - 1).getVideoPath();
                int columnsType = product.get(position - 1).getColumnsType();
                // The product URL is relative and is joined onto Const.CLOD_URL.
                data.putString("url", Const.CLOD_URL + url);
                data.putString("videoPath", videoPath);
                data.putInt("columnsType", columnsType);
                data.putInt("productId", product.get(position - 1).getId());
                data.putInt("subColumnType", subColumnType);
                intent.putExtra("data", data);
                startActivity(intent);


            }
        });
        listview.setonRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initTask runs from doInBackground and any exception it throws is swallowed;
                // onPostExecute does nothing, so the refresh only completes through the network
                // listener.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            initTask("正在获取更新，请稍后。。。");
                        } catch (Exception e) {
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                    }
                }.execute();
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        TvbNet.getInstance(getActivity()).cleanRQ();
    }

    public int getSubColumnType() {
        return subColumnType;
    }

    public void setSubColumnType(int subColumnType) {
        this.subColumnType = subColumnType;
    }
}
