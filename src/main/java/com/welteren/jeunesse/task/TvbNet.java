/*
 * Loads images from URLs into ImageViews through one shared Volley queue. The queue has a disk
 * cache in the app cache directory and an in-memory bitmap cache sized to an eighth of the heap.
 * Each ImageView keeps at most one pending request: a new call for the same view cancels the old
 * one, so a reused list row never receives a stale picture. cleanRQ cancels everything still
 * pending.
 */
package com.welteren.jeunesse.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载（Volley）：下载图片显示到 ImageView，内存缓存
 */
public class TvbNet {

	private static TvbNet instance;

	private RequestQueue queue;
	private ImageLoader imageLoader;
	private int maxWidth;
	private int maxHeight;

	/** 每个 ImageView 当前的请求，列表复用控件时取消旧的请求 */
	private Map<ImageView, ImageLoader.ImageContainer> requests = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	private TvbNet(Context context) {
		// 与 Volley.newRequestQueue 相同的队列（HttpURLConnection），不经过 HttpClient
		queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		queue.start();
		// Measured in bytes, e.g. a 256 MB heap limit gives a 32 MB cache; sizeOf below also
		// counts bytes, so the units match.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each bitmap's pixel bytes rather than one per entry, which makes the LRU
				// limit a memory limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		// 图片最大不超过屏幕大小
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen size caps the decoded dimensions passed to ImageLoader.get, so larger images are
		// scaled down.
		maxWidth = dm.widthPixels;
		maxHeight = dm.heightPixels;
	}

	public static synchronized TvbNet getInstance(Context context) {
		if (instance == null) {
			// Holds the application context so the singleton keeps no Activity alive.
			instance = new TvbNet(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 下载图片并显示到 imageView；下载失败时保留控件原来的图片
	 * */
	public void downImage(String url, final ImageView imageView) {
		if (url == null || imageView == null) {
			return;
		}
		// Cancelling this view's earlier request stops its late response from overwriting the new
		// picture.
		ImageLoader.ImageContainer old = requests.get(imageView);
		if (old != null) {
			old.cancelRequest();
		}
		ImageLoader.ImageContainer container = imageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A response without a bitmap, such as the immediate callback for an uncached URL,
				// leaves the current picture in place.
				if (response.getBitmap() != null) {
					imageView.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		}, maxWidth, maxHeight);
		// Weak keys let views that nothing else references drop out of the map.
		requests.put(imageView, container);
	}

	/**
	 * 取消还未完成的图片请求
	 * */
	public void cleanRQ() {
		// Cancels from a copy of the values, then clears the map.
		for (ImageLoader.ImageContainer container : new ArrayList<ImageLoader.ImageContainer>(requests.values())) {
			container.cancelRequest();
		}
		requests.clear();
	}
}
