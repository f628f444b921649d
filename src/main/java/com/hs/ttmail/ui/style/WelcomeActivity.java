package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Window;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ShortcutUtil;

public class WelcomeActivity extends Activity {
	private static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_anim);
		TTMailApp.getInstance().hasCheckUp = false;
		// if is the first time,create the short cut
		SharedPreferences sharedPreferences = this.getSharedPreferences("onleIcon",Context.MODE_WORLD_WRITEABLE);
		if (!sharedPreferences.contains(getPackageName())
				|| !sharedPreferences.getString(getPackageName(), getPackageName()).equals(getPackageName())
				&& !ShortcutUtil.hasShortcut(this)) {
			// if it is not create the short cut,create it
			// save it to sharedPreferences
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			sharedata.putString(getPackageName(), getPackageName());
			sharedata.commit();
			ShortcutUtil.createShortcut(this, this.getClass());
		}

		// Wait for some seconds,then jump to the Login activity
		Handler welcomeHandler = new Handler();
		welcomeHandler.postDelayed(new Runnable() {
			public void run() {
				UserPrivacyHandler userHandler = null;
				try {
					userHandler = (UserPrivacyHandler)CommandCenter.getInstance().executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
				} catch (TTException e1) {
					e1.printStackTrace();
				}
				
				Intent intent = new Intent();
				
				UserPrivacy user = userHandler != null ? userHandler.load() : null;
				if(user != null 
						&& user.getSid() != null 
						&& ! user.getSid().equals("")){
					intent.setClass(WelcomeActivity.this, TTMailActivityGroup.class);
				}else{
					intent.setClass(WelcomeActivity.this, MobileLoginActivity.class);
				}
				
				startActivity(intent);
				WelcomeActivity.this.finish();
			}
		}, 1000);
	}

	// create the shortcut
	private void createShort(Class<?> cls) {
		Intent intent = new Intent(INSTALL_SHORTCUT_ACTION);
		// icon resource
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.icon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// name
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		intent.putExtra("duplicate", false);

		Intent sIntent = new Intent(Intent.ACTION_MAIN);
		sIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sIntent.setClass(this, cls);

		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sIntent);
		sendBroadcast(intent);
	}

	// exist short cut
	private boolean isExistShort(Context cx) {
		String url1 = "content://com.android.launcher.settings/favorites?notify=true";
		String url2 = "content://com.android.launcher2.settings/favorites?notify=true";
		ContentResolver resolver = cx.getContentResolver();

		Cursor cursor = resolver.query(Uri.parse(url1), null, "title=?",new String[] { cx.getString(R.string.app_name) }, null);
		if (cursor != null && cursor.getCount() <= 0) {
			cursor.close();
			return false;
		} else {
			cursor = resolver.query(Uri.parse(url2), null, "title=?",new String[] { cx.getString(R.string.app_name) }, null);
			if (cursor != null && cursor.getCount() <= 0) {
				cursor.close();
				return false;
			}
		}
		return true;
	}

	// get the system version code
	private static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	
	private void LogPhoneUserInfo(){
		String logonTime = "100000111";
		TTMailApp ttmailApp = TTMailApp.getInstance() ;
		com.hs.tt.command.Command command = Command.create(
				"/ttmail/IUserModule/LogPhoneUseInfo",
				ttmailApp.deviceInfo, logonTime, ttmailApp.deviceId, ttmailApp.appVersionName,
				ttmailApp.mobileSDK);

		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			public void onCommandResult(CommandResult result) {
			}
		});
		
		try {
			com.hs.tt.command.CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e1) {
			e1.printStackTrace();
		}
	}
}
