/*
 * Plain data holder for one feedback message and its reply. Every field is a string except status,
 * and the setters store values without checks.
 */
package com.welteren.jeunesse.entity;

/**
 * 留言反馈
 */
public class LeaveaMessageInfo {

	private String content;//留言内容
	private String createtime;//留言时间
	private String posted;//留言人账号
	private int status;//0 未回复，1 已回复
	private String reply;//回复内容
	private String replyTime;//回复时间

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPosted() {
		return posted;
	}

	public void setPosted(String posted) {
		this.posted = posted;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted; the field comment gives meaning only to 0 and 1.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}

}
