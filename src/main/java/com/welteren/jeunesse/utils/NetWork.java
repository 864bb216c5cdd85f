/*
 * Sends GET or form-encoded POST requests with HttpURLConnection and wraps a successful response
 * in an Apache HttpEntity whose stream the caller reads. queryInfo runs such a request on a new
 * thread and hands the text to a Handler. The rest reports the connection type and manages the
 * loading screen. openLoading and closeLoading share a generation counter, so a delayed second
 * close broadcast cannot close a loading screen opened after it.
 */
package com.welteren.jeunesse.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welteren.jeunesse.LoadingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * 网络工具类：请求、网络状态、加载中界面
 */
public class NetWork {

	/** GET 请求 */
	public static final int TYPE_GET = 1;
	/** POST 请求（表单，UTF-8） */
	public static final int TYPE_POST = 2;

	/** queryInfo 成功时的 what，obj 为返回的文本 */
	public static final int QUERY_SUCCESS = 1;
	/** queryInfo 失败时的 what */
	public static final int QUERY_FAILED = -1;

	/**
	 * Timeouts in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/** 每次 openLoading 加一，用于判断补发的关闭广播是否仍属于同一个加载界面 */
	private static int loadingGeneration = 0;

	/**
	 * 发送请求
	 * @param url 地址
	 * @param params 参数，可为 null
	 * @param type 1 GET，2 POST
	 * @return 成功（2xx）时返回响应内容，失败时返回 null
	 * */
	public static HttpEntity getEntity(String url, List<NameValuePair> params, int type) {
		HttpURLConnection conn = null;
		try {
			// Gives an empty string when params is null or empty, so no "?" is added.
			String query = encodeParams(params);
			String address = url;
			// Any type other than TYPE_POST is sent as GET with the query in the URL: "a?x=1" with
			// y=2 becomes "a?x=1&y=2", and "a" becomes "a?y=2".
			if (type != TYPE_POST && query.length() > 0) {
				address = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
			}
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (type == TYPE_POST) {
				byte[] body = query.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode sends Content-Length and streams the body without buffering
				// it.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.flush();
				os.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// Any non-2xx status returns null, the same as a network error, so callers cannot tell
			// the two apart.
			if (code < 200 || code >= 300) {
				conn.disconnect();
				return null;
			}
			BasicHttpEntity entity = new BasicHttpEntity();
			// The connection is not disconnected here; the caller reads and closes this stream.
			entity.setContent(conn.getInputStream());
			// -1 when the server sent no length.
			entity.setContentLength(conn.getContentLength());
			// Adds UTF-8 to text types that declare no charset, so EntityUtils.toString decodes
			// them as UTF-8.
			entity.setContentType(withCharset(conn.getContentType()));
			if (conn.getContentEncoding() != null) {
				entity.setContentEncoding(conn.getContentEncoding());
			}
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
			}
			return null;
		}
	}

	/**
	 * 获取响应内容的输入流
	 * */
	public static InputStream getStream(HttpEntity entity) throws IOException {
		// Turns a null entity into an IOException, so callers handle a failed request in their
		// existing catch.
		if (entity == null) {
			throw new IOException("请求失败，没有返回内容");
		}
		return entity.getContent();
	}

	/**
	 * 在子线程中请求 url，成功时发送 what=1、obj=返回的文本，失败时发送 what=-1
	 * @param type 1 GET，2 POST
	 * */
	public static void queryInfo(final Handler handler, final String url, final int type) {
		new Thread() {
			@Override
			public void run() {
				// The message is obtained before the try, so exactly one message is sent whatever
				// happens.
				Message msg = handler.obtainMessage();
				try {
					HttpEntity entity = getEntity(url, null, type);
					if (entity == null) {
						msg.what = QUERY_FAILED;
					} else {
						// Reads the whole body into memory on this thread; the handler receives
						// the finished string.
						msg.obj = EntityUtils.toString(entity);
						msg.what = QUERY_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = null;
					msg.what = QUERY_FAILED;
				}
				// Delivered on the thread of the handler's Looper.
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 获取当前的网络状态
	 * @return -1 没有网络连接，否则为网络类型（ConnectivityManager.TYPE_*）
	 * */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return -1;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network that is not connected both give -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * 打开加载中界面
	 * */
	public static void openLoading(Context context, String text) {
		if (context == null) {
			return;
		}
		synchronized (NetWork.class) {
			// Incremented under the class lock, the same lock closeLoading and its delayed task
			// read it under.
			loadingGeneration++;
		}
		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra("loadText", text);
		// Starting an activity from a non-Activity context requires a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 关闭加载中界面。加载界面可能还没有注册接收器（刚刚打开就关闭），
	 * 所以稍后再补发一次，期间又打开了新的加载界面则不补发。
	 * */
	public static void closeLoading(Context context) {
		if (context == null) {
			return;
		}
		// Uses the application context, so the delayed task keeps no Activity alive.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final int generation;
		synchronized (NetWork.class) {
			generation = loadingGeneration;
		}
		// Sends the first close at once; the repeat one second later covers a loading screen that
		// had not yet registered its receiver.
		sendCloseLoading(appContext);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (NetWork.class) {
					// e.g. open (generation 1), close (captures 1), then open again within the
					// second (generation 2): the repeat is skipped and the new screen stays.
					if (generation != loadingGeneration) {
						return;
					}
				}
				sendCloseLoading(appContext);
			}
		}, 1000);
	}

	private static void sendCloseLoading(Context context) {
		Intent intent = new Intent(Const.ACTION_CLOSE_LOADING);
		// Limits the broadcast to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private static String encodeParams(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append('=');
				// A null value is sent as an empty value, "name=".
				sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * 服务器返回的文本没有声明编码时按 UTF-8 读取
	 * */
	private static String withCharset(String contentType) {
		if (contentType == null || contentType.trim().length() == 0) {
			return "text/plain; charset=UTF-8";
		}
		String lower = contentType.toLowerCase();
		// A declared charset is kept unchanged.
		if (lower.contains("charset=")) {
			return contentType;
		}
		// e.g. "application/json" becomes "application/json; charset=UTF-8", while "image/png" is
		// returned as it is.
		if (lower.startsWith("text/") || lower.contains("json") || lower.contains("xml") || lower.contains("javascript")) {
			return contentType + "; charset=UTF-8";
		}
		return contentType;
	}
}
