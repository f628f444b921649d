/*
 * Checks screen input against three precompiled patterns, one static method per field; each method
 * calls matches(), so the whole string must fit.
 */
package com.hs.ttmail.ui.util;

import java.util.regex.Pattern;

/**
 * Input checks of the login, registration, password and profile screens. Each matches the whole
 * string.
 */
public class RegexMatchUtil {

	/** Mobile number: 11 digits starting 13x, 15x (not 154) or 180/185-189. */
	private static final Pattern UID = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
	/** Password: 6 to 18 letters or digits. */
	private static final Pattern PWD = Pattern.compile("[A-Za-z0-9]{6,18}$");
	/** Nickname: 1 to 20 letters, digits or CJK ideographs. */
	private static final Pattern NAME = Pattern.compile("[A-Za-z0-9\u4E00-\u9FA5]{1,20}$");

	/**
	 * Pattern.matcher throws NullPointerException on null, so callers must pass a string;
	 * "13812345678" matches, and any 10-digit number does not.
	 */
	public static boolean uidMatcher(String content) {
		return UID.matcher(content).matches();
	}

	/**
	 * matches() already covers the whole input, so the trailing $ changes nothing: "abc123"
	 * passes, while "abc12" (5 characters) and "abc_123" fail.
	 */
	public static boolean pwdMatcher(String content) {
		return PWD.matcher(content).matches();
	}

	public static boolean nameMatcher(String content) {
		return NAME.matcher(content).matches();
	}
}
