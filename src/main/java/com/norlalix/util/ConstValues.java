/*
 * Shared string constants: the preference file name and the keys that screens read and write, the
 * server base address that SMHappyClientTools.post appends servlet names to, and the result codes
 * used in server replies.
 */
package com.norlalix.util;

public class ConstValues {

	// 应用版本号
	public static final String APP_VERSION = "1.0";

	// 首次登陆配置文件相关文本
	public static final String ABSFLAG = "AbsFlag";
	// 用户配置参数文本
	public static final String USER_PREFERENCES = "userPreferences";
	/**
	 * Keys under which the welcome screen stores the screen width and height in pixels.
	 */
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";

	// SMHAPPY服务器地址
	public static final String SMHAPPY_URL = "http://server.example:8080/SMHappy_Android_Server/";
	public static final String LOG = "log";
	/**
	 * Result codes are kept as strings, with SUCCESS_CODE "0" and the failures in the 0001x
	 * series.
	 */
	public static final String REGISTER_FAIL_CODE = "00010";
	public static final String REGISTER_CRASH_SERVER_CODE = "00011";
	// 用户不存在
	public static final String USER_NOTEXIST_CODE = "00012";
	public static final String PWD_FAIL_CODE = "00013";
	// 评论图片失败
	public static final String COMMENT_PIC_FAIL_CODE = "00014";
	public static final String COMMENT_VID_FAIL_CODE = "00015";
	public static final String SUCCESS_CODE = "0";
	public static final String USERNAME = "username";
	public static final String TOKEN = "token";
	public static final String SECRET = "Secret";
	public static final String TENCENT_TOKEN = "tencent_token";
	public static final String TENCENT_SECRET = "tencent_secret";
	public static final String VIDEO_TITLE = "videoTitle";
	public static final String URI = "uri";
	public static final String TITLE = "title";
	public static final String OLDTIME = "oldTime";

}
