/*
 * Holds one Sina Weibo authorization: the user ID plus the OAuth access token and secret that
 * AccessInfoHelper stores and SplashActivity uses to sign posts.
 */
package com.norlalix.entity;

/**
 * 新浪微博授权信息
 */
public class AccessInfo {

	private String userID;
	private String accessToken;
	private String accessSecret;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessSecret() {
		return accessSecret;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

}
