/*
 * One chat list entry, built by ChatFragment from a received message and handed to the chat list
 * adapter.
 */
package com.belnetix.resourceplatform.chat;

import java.io.Serializable;

public class ChatInfo implements Serializable
{
	private static final long serialVersionUID = -6240488099748291325L;
	
	/**
	 * Stays 0 for entries built by ChatFragment.getChatInfo.
	 */
	public int iconFromResId;
	public String iconFromUrl;
	public String user;
	public String content;
	public String time;
	//1:自己登录用户发送的消息
	// 0:其他用户发送的消息
	public int fromOrTo ;
	
	@Override
	public String toString()
	{
		return "ChatInfoEntity [iconFromResId=" + iconFromResId
				+ ", iconFromUrl=" + iconFromUrl + ", user=" + user
				+ ", content=" + content + ", time=" + time + ", fromOrTo="
				+ fromOrTo + "]";
	}
	
}
