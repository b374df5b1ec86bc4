/*
 * Holds a user's uuid, which can only be set, and a return code and message that can be both read
 * and written.
 */
package com.norlalix.entity;

/**
 * 用户实体
 */
public class User {

	private String uuid;
	private String returnCode;
	private String returnMessage;

	public void setUuid(String uuid) {
		this.uuid = uuid;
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
