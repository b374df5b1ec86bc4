package com.norlalix.protocol.send;

/**
 * Builds the XML request bodies for each command; every caller-supplied value goes through escape
 * before being spliced into the markup.
 */
public class SendProtocol {
	/**
	 * 普通会员注册
	 */
	public static String register(String name, String pwd) {
		// Name and password are escaped, so a value such as "a<b" is sent as "a&lt;b" and cannot
		// close the element early.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SMHappy><Header><Version>1.0</Version></Header>"
				+ "<Body><Target name=\"User\"><Cmd name=\"UserRegister\">"
				+ "<User><Name>" + escape(name) + "</Name><Password>" + escape(pwd)
				+ "</Password></User></Cmd></Target></Body></SMHappy>";
	}

	/** 登录
	 */
	public static String login(String name, String password) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SMHappy><Header><Version>1.0</Version></Header>"
				+ "<Body><Target name=\"User\"><Cmd name=\"UserLogin\">"
				+ "<User><Name>" + escape(name) + "</Name><Password>" + escape(password)
				+ "</Password></User></Cmd></Target></Body></SMHappy>";

	}

	/**评论图片
	 */
	public static String commentPicture(String name, String content, String imageId) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<SMHappy><Header><Version>1.0</Version></Header>"
		+ "<Body><Target name=\"Data\"><Cmd name=\"CommentPicture\">"
		+ "<CommentPicture><Name>" + escape(name) + "</Name><Content>" + escape(content)
		+ "</Content><ImageId>" + escape(imageId)
		+ "</ImageId></CommentPicture></Cmd></Target></Body></SMHappy>";
	}

	/** 评论视频
	 */
	public static String commentVideo(String name, String content, String videoId) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
		+ "<SMHappy><Header><Version>1.0</Version></Header>"
		+ "<Body><Target name=\"Data\"><Cmd name=\"CommentVideo\">"
		+ "<CommentVideo><Name>" + escape(name) + "</Name><Content>" + escape(content)
		+ "</Content><VideoId>" + escape(videoId)
		+ "</VideoId></CommentVideo></Cmd></Target></Body></SMHappy>";
	}

	/** 转义XML特殊字符，null原样返回
	 */
	private static String escape(String value) {
		// A null argument comes back as null, and string concatenation then writes the literal
		// text "null" into the element.
		if (value == null) {
			return null;
		}
		// Ampersand must be replaced first; otherwise the "&" inside "&lt;" and the other entities
		// would be escaped again, e.g. "<" would become "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
