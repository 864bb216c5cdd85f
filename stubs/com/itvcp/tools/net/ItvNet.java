// Stand-in for ItvNet of the com.itvcp.tools library (not served here): JSON GET requests over Volley.
package com.itvcp.tools.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;

import org.json.JSONObject;

/**
 * 全局的网络请求（Volley 请求队列）
 */
public class ItvNet {

	private static ItvNet instance;

	private RequestQueue queue;

	private ItvNet() {
	}

	public static synchronized ItvNet getInstance() {
		if (instance == null) {
			instance = new ItvNet();
		}
		return instance;
	}

	/**
	 * GET 请求 url，返回的 JSON 交给 listener（在主线程回调）
	 * */
	public void SendGet(Context context, String url, final ItvNetListener listener) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onResponseError(error);
					}
				});
		getQueue(context).add(request);
	}

	private synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			// 与 Volley.newRequestQueue 相同的队列（HttpURLConnection）
			queue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}
}
