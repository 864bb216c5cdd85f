/*
 * Plain data holder for one product in a column's list: id, name, image, price, flags,
 * introduction, detail page, column type and video address. The matching getters and setters store
 * values without checks.
 */
package com.welteren.jeunesse.entity;

/**
 * 产品（栏目下的产品列表）
 */
public class Product {

	private int id;
	private String productName;//产品名称
	private String imagePath;//图片地址（服务器的 imgPath）
	private String price;//价格
	/**
	 * Both flags are strings, not booleans, and this class does not interpret them.
	 */
	private String isSales;//是否促销
	private String isShelves;//是否上架
	private String introduction;//简介
	private String productUrl;//详情页地址
	/**
	 * An int column type whose range nothing here restricts.
	 */
	private int columnsType;//所属栏目类型
	private String videoPath;//视频地址

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getIsSales() {
		return isSales;
	}

	public void setIsSales(String isSales) {
		this.isSales = isSales;
	}

	public String getIsShelves() {
		return isShelves;
	}

	public void setIsShelves(String isShelves) {
		this.isShelves = isShelves;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getProductUrl() {
		return productUrl;
	}

	public void setProductUrl(String productUrl) {
		this.productUrl = productUrl;
	}

	public int getColumnsType() {
		return columnsType;
	}

	public void setColumnsType(int columnsType) {
		this.columnsType = columnsType;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

}
