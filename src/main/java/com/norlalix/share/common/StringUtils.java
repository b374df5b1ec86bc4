/*
 * Gives a null-safe blank test, used on stored access tokens and on text before posting.
 */
package com.norlalix.share.common;

public class StringUtils {

	// null、空串或只含空白字符（含全角空格）都算空
	public static boolean isBlank(String str) {
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isWhitespace(str.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}
}
