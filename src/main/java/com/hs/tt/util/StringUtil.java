/*
 * Static string helpers for command routing: a class's short name, and a literal split that keeps
 * empty tokens.
 */
package com.hs.tt.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	
	private StringUtil() {
	}
	
	/**
	 * The class name without its package, e.g. "IMailModule" for com.hs.ttmail.net.IMailModule.
	 */
	public static String getClassLastName(Class<?> c) {
		String name = c.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is returned; a nested class keeps
		// its $ part, e.g. Outer$Inner.
		return name.substring(name.lastIndexOf('.') + 1);
	}
	
	/**
	 * Splits on delimiter taken literally (not a regex), keeping empty tokens: "/app/Mod/login/7"
	 * split on "/" gives "", "app", "Mod", "login", "7", and "a||b" split on "|" gives "a", "",
	 * "b". A null string gives no tokens; a null or empty delimiter gives the whole string.
	 */
	public static String[] splitString(String s, String delimiter) {
		if (s == null) {
			return new String[0];
		}
		if (delimiter == null || delimiter.length() == 0) {
			return new String[] { s };
		}
		List<String> tokens = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(delimiter, start)) != -1) {
			tokens.add(s.substring(start, pos));
			// Resumes after the whole delimiter, so matches never overlap: "aaa" split on "aa"
			// gives "" and "a".
			start = pos + delimiter.length();
		}
		// The rest after the last delimiter is always added, so n delimiters give n+1 tokens, and
		// a trailing delimiter gives a final empty token.
		tokens.add(s.substring(start));
		return tokens.toArray(new String[tokens.size()]);
	}
}
