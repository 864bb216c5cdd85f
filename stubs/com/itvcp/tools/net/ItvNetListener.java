// Stand-in for the ItvNet request callback of the com.itvcp.tools library (not served here).
package com.itvcp.tools.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * ItvNet 请求的回调
 */
public interface ItvNetListener {

	/** 请求成功，返回的 JSON */
	void onResponse(JSONObject response);

	/** 请求失败 */
	void onResponseError(VolleyError error);
}
