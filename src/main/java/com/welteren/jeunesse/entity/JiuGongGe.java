/*
 * Describes one column of a grid menu: its id, parent id, name, icon as a resource int or path,
 * column count, visibility level, column type and how its children are laid out. All fields are
 * set and read through plain accessors with no checks, so the allowed values of jurisdiction, type
 * and childShowStyle are given only by the field comments.
 */
package com.welteren.jeunesse.entity;

public class JiuGongGe {
	private int id;
	private int ico;         //图标名称
	private int size;        //广告个数
	private int jurisdiction;//权限（0--所有用户可见；1---成功经理1级以上可见） 
	private int type;        //栏目类型   0--只有子栏目；1---自已是信息时
	private int childShowStyle;//子栏目大图块class=1  九宫格class=0
	private String columnsName;//栏目名称
	private int columnsNumber;//栏目列数
	private int parentId;    //父Id
	private String icoPath;  //小图标
	/**
	 * Boxed Boolean that starts as true, unlike the int fields, which start at 0; a caller may set
	 * it to null, and unboxing that null would throw NullPointerException.
	 */
	private Boolean iFirstLoad = true;
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public int getJurisdiction() {
		return jurisdiction;
	}
	public void setJurisdiction(int jurisdiction) {
		this.jurisdiction = jurisdiction;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getColumnsName() {
		return columnsName;
	}
	public void setColumnsName(String columnsName) {
		this.columnsName = columnsName;
	}
	public String getIcoPath() {
		return icoPath;
	}
	public void setIcoPath(String icoPath) {
		this.icoPath = icoPath;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getChildShowStyle() {
		return childShowStyle;
	}
	public void setChildShowStyle(int childShowStyle) {
		this.childShowStyle = childShowStyle;
	}
	public int getIco() {
		return ico;
	}
	public void setIco(int ico) {
		this.ico = ico;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getColumnsNumber() {
		return columnsNumber;
	}
	public void setColumnsNumber(int columnsNumber) {
		this.columnsNumber = columnsNumber;
	}
	/**
	 * Returns the boxed flag as stored, so the result can be null if a caller set it that way.
	 */
	public Boolean getiFirstLoad() {
		return iFirstLoad;
	}
	public void setiFirstLoad(Boolean iFirstLoad) {
		this.iFirstLoad = iFirstLoad;
	}
}
