/*
 * Two independent static helpers for the home-screen shortcut: hasShortcut queries each known
 * launcher favorites provider for a row titled with the app name, and createShortcut sends the
 * install broadcast. A caller that creates only when hasShortcut is false will create nothing when
 * no provider answers, since the lookup then returns true.
 */
package com.hs.ttmail.ui.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import com.hs.ttmail.R;

/**
 * The app's home-screen shortcut: asks the launcher to install one, and looks one up in the
 * launcher's favorites.
 */
public class ShortcutUtil {

	private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Asked in this order; the first provider whose cursor has no rows decides the answer.
	 */
	private static final String[] FAVORITES_URIS = {
			"content://com.android.launcher.settings/favorites?notify=true",
			"content://com.android.launcher2.settings/favorites?notify=true" };

	/**
	 * Whether a shortcut titled app_name is on the home screen. False as soon as one launcher's
	 * favorites answer without it; true when they list it or none can be asked, so that no
	 * duplicate gets created.
	 */
	public static boolean hasShortcut(Context cx) {
		ContentResolver resolver = cx.getContentResolver();
		String[] args = { cx.getString(R.string.app_name) };
		for (String uri : FAVORITES_URIS) {
			Cursor cursor = null;
			try {
				cursor = resolver.query(Uri.parse(uri), null, "title=?", args, null);
				// A null cursor, or one with rows, lets the loop go on: rows in the first provider
				// do not end the search, and if the second then answers with none, the result is
				// false.
				if (cursor != null && cursor.getCount() <= 0) {
					return false;
				}
			} catch (SecurityException e) {
				// this launcher's favorites are closed to other apps: no answer from it
			} finally {
				// Closed in finally on every path, including the early return.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return true;
	}

	/**
	 * Broadcasts the launcher request for a shortcut (icon, app_name, no duplicate) that starts
	 * launchClass as a launcher entry.
	 */
	public static void createShortcut(Activity activity, Class<?> launchClass) {
		Intent intent = new Intent(INSTALL_SHORTCUT_ACTION);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		// Extra read by the launcher to avoid installing a second copy of the same shortcut.
		intent.putExtra("duplicate", false);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(activity, launchClass);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// Sent as an ordinary broadcast; nothing reports back whether a launcher installed the
		// shortcut.
		activity.sendBroadcast(intent);
	}
}
