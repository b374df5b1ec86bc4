/*
 * Holds process-wide state for the app: two static flags, a request token and secret pair, and
 * three string-keyed lookup tables for URIs, titles and video titles. The tables exist only after
 * onCreate runs, so every map getter and setter depends on that call having happened first.
 */
package com.norlalix.session;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Session extends Application {
	/**
	 * Static, so these flags are shared across the whole process rather than belonging to this
	 * instance.
	 */
	public static boolean isRunning=false;
	public static boolean adsHidden=false;
	private String requestToken;
	public String getRequestToken() {
		return requestToken;
	}

	public void setRequestToken(String requestToken) {
		this.requestToken = requestToken;
	}

	public String getRequestSecret() {
		return requestSecret;
	}

	public void setRequestSecret(String requestSecret) {
		this.requestSecret = requestSecret;
	}

	private String requestSecret;
	private Map<String, String> uriMap;
	private Map<String, String> titleMap;
	private Map<String, String> videoMap;

	@Override
	public void onCreate() {
		super.onCreate();
		// The maps are built here instead of at their declarations, so calling any map accessor
		// before onCreate throws NullPointerException.
		uriMap = new HashMap<String, String>();
		titleMap = new HashMap<String, String>();
		videoMap=new HashMap<String,String>();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public String getUri(String key) {
		return uriMap.get(key);
	}

	/**
	 * HashMap put replaces any earlier value stored under the same key and accepts null keys and
	 * values.
	 */
	public void setUri(String key, String val) {
		this.uriMap.put(key, val);
	}

	public String getTitle(String key) {
		return titleMap.get(key);
	}

	public void setTitle(String key, String val) {
		this.titleMap.put(key, val);
	}
	/**
	 * Reads videoMap rather than titleMap, so one key can hold different values as a title and as
	 * a video title.
	 */
	public String getVideoTitle(String key) {
		return videoMap.get(key);
	}

	public void setVideoTitle(String key, String val) {
		this.videoMap.put(key, val);
	}

}
