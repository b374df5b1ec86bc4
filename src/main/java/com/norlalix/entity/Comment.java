/*
 * Carries a comment's author name and text, which CommentListViewAdapter writes into its two row
 * fields. It also has return code and message fields, all with plain getters and setters.
 */
package com.norlalix.entity;

/**
 * 评论实体
 */
public class Comment {

	private String userName;
	private String content;
	private String returnCode;
	private String returnMessage;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

}
