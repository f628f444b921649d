/*
 * Holds the nested AppType enum, which has four constants.
 */
package com.hs.ttmail.vo;

public class EnumType {
	
	public static enum AppType {
		imgroup, ttsearch, ttreader, ttmail
	}

}
