/*
 * Carries one carousel image: a link target, the image address, a further URL and, once loaded,
 * the decoded Bitmap. The two-argument constructor fills only newUrl and imageUrl, so httpURL and
 * the bitmap stay null until their setters run.
 */
package com.welteren.jeunesse.entity;

import android.graphics.Bitmap;

/**
 * 轮播图片类
 *
 */
public class LoopImageItem {
    /**
     * 图片链接地址
     */
    private String newUrl;
    /**
     * 图片地址
     */
    private String imageUrl;
	/**
	 * 图片对应url
	 */
	private String httpURL;
    /**
     * 通过url请求img获取到的bitmap对象
     */
	private Bitmap bitmap;
    
    public String getNewUrl() {
		return newUrl;
	}

	public void setNewUrl(String newUrl) {
		this.newUrl = newUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public LoopImageItem(String newUrl, String imageUrl) {
		this.newUrl = newUrl;
		this.imageUrl = imageUrl;
	}
    public LoopImageItem() {
	}
	public String getHttpURL() {
		return httpURL;
	}

	public void setHttpURL(String httpURL) {
		this.httpURL = httpURL;
	}

	/**
	 * The bitmap field is exposed as getMap and setMap rather than under its own name.
	 */
	public Bitmap getMap() {
		return bitmap;
	}

	public void setMap(Bitmap map) {
		this.bitmap = map;
	}

}
