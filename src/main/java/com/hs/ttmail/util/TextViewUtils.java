/*
 * Sets text on a TextView while adjusting its paint, or masks the middle digits of a phone number.
 */
package com.hs.ttmail.util;

import android.content.Context;
import android.text.TextPaint;
import android.widget.TextView;

public class TextViewUtils {
	public static void setBoldText(TextView tv, CharSequence text) {
		tv.getPaint().setAntiAlias(true);
		tv.setText(text);
	}
	
	public static void setBoldText(Context context, TextView tv, int resId) {
		TextPaint tp = tv.getPaint();
		tp.setAntiAlias(true);
		// The change is made on the view's own paint, so fake bold stays on for any text set on
		// this view later.
		tp.setFakeBoldText(true);
		tv.setText(resId);
	}
	
	/**
	 * 设置电话号码星号保护
	 * @param tv
	 * @param phoneNumber
	 */
	public static void setMaskPhoneNumber (TextView tv, String phoneNumber) {
		// Replaces characters 3–6 with "****" and keeps the rest, so "12345678901" shows
		// "123****8901"; a number shorter than 7 characters throws
		// StringIndexOutOfBoundsException.
		String secreteNumber = phoneNumber.substring(3, 7);
		tv.setText(phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7));
	}
}
