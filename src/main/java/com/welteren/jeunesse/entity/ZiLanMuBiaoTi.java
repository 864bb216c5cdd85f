/*
 * Holds the heading data of one sub-column: its own id, the parent column id, the title, column
 * count, display style, and the icon as a resource int or a path. It carries a subset of the grid
 * column fields, stores each value through a plain accessor with no checks, and leaves every field
 * at the Java default of 0 or null until it is set.
 */
package com.welteren.jeunesse.entity;

public class ZiLanMuBiaoTi {
	
	private int id;
	private int parentId;
	private String columnsName;//栏目标题名称
	private int columnsNumber;//栏目列数
	private int childShowStyle;//栏目类型
	private int ico;         //图标名称
	private String icoPath;  //小图标
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getColumnsName() {
		return columnsName;
	}

	public void setColumnsName(String columnsName) {
		this.columnsName = columnsName;
	}

	public int getColumnsNumber() {
		return columnsNumber;
	}

	public void setColumnsNumber(int columnsNumber) {
		this.columnsNumber = columnsNumber;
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

	public String getIcoPath() {
		return icoPath;
	}

	public void setIcoPath(String icoPath) {
		this.icoPath = icoPath;
	}

}
