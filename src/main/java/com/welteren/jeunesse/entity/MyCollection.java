/*
 * Plain data holder for one saved item in the user's collection: name, detail page address, image
 * address, and the collect and release times, all as strings.
 */
package com.welteren.jeunesse.entity;

/**
 * 我的收藏
 */
public class MyCollection {

	private String collectTime;//收藏时间
	private String productName;//名称
	/**
	 * Holds the detail page address rather than body text, despite its name.
	 */
	private String content;//详情页地址（服务器的 productUrl）
	private String imgPath;//图片地址
	private String releaseTime;//发布时间

	public String getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(String collectTime) {
		this.collectTime = collectTime;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

}
