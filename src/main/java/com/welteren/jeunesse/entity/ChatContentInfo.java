/*
 * Holds one chat message as a plain mutable bean: who sent it, whether the sender is the host, the
 * text, an image address or a sound reference with its length, the send time and display flags.
 * The category field is meant to hold one of the three MESSAGEINFO constants, but nothing here
 * checks it. Every property is read and written through a getter and setter pair with no logic, so
 * values stay at Java defaults (null, 0, false) until set.
 */
package com.welteren.jeunesse.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * 聊天信息实体
 *
 */
public class ChatContentInfo implements Serializable{
	/**
	 * A fixed serialVersionUID lets serialized instances be read back as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 2869037241321664386L;
	public static final int MESSAGEINFO_TEXT = 1;//消息类别  文字
    public static final int MESSAGEINFO_IMAGE = 2;//消息类别  图片
    public static final int MESSAGEINFO_SOUND = 3;//消息类别  语音
    private String userId;
    private String userName;
    private String userType;
    /**
     * Defaults to false, so a message counts as not from the host unless setHost(true) is called.
     */
    private boolean isHost;
    private String message;
    private String phoneUrl;
    private String sendTime;
    private String soundUrl;
    private long soundLength;
    private int category;
    private Drawable drawable;
    /**
     * Values other than 0 or 1 are stored without any check.
     */
    private int moreFlag;//0->隐藏更多，1->显示更多
    public int getMoreFlag() {
		return moreFlag;
	}

	public void setMoreFlag(int moreFlag) {
		this.moreFlag = moreFlag;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * Boxed Integer rather than int, so it stays null until set, and callers that unbox it must
	 * check for null first.
	 */
	private Integer seqNo;

    public Integer getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(Integer seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * Static accessor for the class-wide serialization constant; it does not depend on any
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean isHost) {
        this.isHost = isHost;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhoneUrl() {
        return phoneUrl;
    }

    public void setPhoneUrl(String phoneUrl) {
        this.phoneUrl = phoneUrl;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public long getSoundLength() {
        return soundLength;
    }

    public void setSoundLength(long soundLength) {
        this.soundLength = soundLength;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

}
