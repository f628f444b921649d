/*
 * Reads the app's CHANNEL meta-data from its manifest entry through PackageManager, and falls back
 * to a fixed default label when the entry is absent.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * @Description:获取渠道信息
 */
public class ChannelUtil {
	public static String getChannel(Context context) {

		String channel =  getMetaData(context, "CHANNEL");
		if(channel == null) {
			channel = "默认渠道";
		}
		return channel;
	}

	/**
	 * Returns the meta-data value for key as a string, or null when there is no meta-data bundle,
	 * no such key, or the package lookup fails.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			String data = null;
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				if (value != null) {
					data = value.toString();
				}
			}
			return data;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
