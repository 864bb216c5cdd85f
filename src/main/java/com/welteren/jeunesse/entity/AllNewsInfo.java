/*
 * Plain data holder for one news item, with title, body text and date all held as strings behind
 * matching getters and setters and no checks.
 */
package com.welteren.jeunesse.entity;

/**
 * 新闻（最新消息、历史消息）
 */
public class AllNewsInfo {

	private String newTitle;//标题
	private String newContext;//内容
	private String newDate;//日期

	public String getNewTitle() {
		return newTitle;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public String getNewContext() {
		return newContext;
	}

	public void setNewContext(String newContext) {
		this.newContext = newContext;
	}

	public String getNewDate() {
		return newDate;
	}

	public void setNewDate(String newDate) {
		this.newDate = newDate;
	}

}
