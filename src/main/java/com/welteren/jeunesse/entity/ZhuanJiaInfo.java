/*
 * Plain data holder shared by expert and department entries. As the field comments show,
 * product-style field names carry expert data, with the hospital in introduction and the position
 * in price.
 */
package com.welteren.jeunesse.entity;

/**
 * 专家坐堂：专家（产品列表中的专家）或科室
 */
public class ZhuanJiaInfo {

	private int id;
	private String productName;//专家姓名
	private String introduction;//所在医院
	private String price;//职务
	private String content;//介绍
	private String imgPath;//照片地址
	/**
	 * Department name; the other fields follow the product naming used for experts.
	 */
	private String departmentsname;//科室名称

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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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

	public String getDepartmentsname() {
		return departmentsname;
	}

	public void setDepartmentsname(String departmentsname) {
		this.departmentsname = departmentsname;
	}

}
