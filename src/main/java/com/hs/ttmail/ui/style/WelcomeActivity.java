/*
 * Splash screen that creates a home-screen shortcut on first launch and, after one second, opens
 * the main activity group if a saved session id exists or the login screen if not.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome_anim);
		// Resets the application-wide hasCheckUp flag on every launch.
		TTMailApp.getInstance().hasCheckUp = false;
		// if is the first time,create the short cut
		SharedPreferences sharedPreferences = this.getSharedPreferences("onleIcon",Context.MODE_PRIVATE);
		// && binds tighter than ||: the shortcut is made when the key is missing, or when the
		// stored value is not the package name and no shortcut exists.
		if (!sharedPreferences.contains(getPackageName())
				|| !sharedPreferences.getString(getPackageName(), getPackageName()).equals(getPackageName())
				&& !ShortcutUtil.hasShortcut(this)) {
			// if it is not create the short cut,create it
			// save it to sharedPreferences
			SharedPreferences.Editor sharedata = sharedPreferences.edit();
			// Storing the package name under its own key makes the first condition false on later
			// launches.
			sharedata.putString(getPackageName(), getPackageName());
			sharedata.commit();
			ShortcutUtil.createShortcut(this, this.getClass());
		}

		// Wait for some seconds,then jump to the Login activity
		Handler welcomeHandler = new Handler();
		// The 1000 ms delay keeps the welcome layout on screen before routing.
		welcomeHandler.postDelayed(new Runnable() {
			public void run() {
				UserPrivacyHandler userHandler = null;
				try {
					// On TTException userHandler stays null, which sends the user to the login
					// screen.
					userHandler = (UserPrivacyHandler)CommandCenter.getInstance().executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
				} catch (TTException e1) {
					e1.printStackTrace();
				}
				
				Intent intent = new Intent();
				
				UserPrivacy user = userHandler != null ? userHandler.load() : null;
				// A null user, a null sid or an empty sid all count as signed out.
				if(user != null 
						&& user.getSid() != null 
						&& ! user.getSid().equals("")){
					intent.setClass(WelcomeActivity.this, TTMailActivityGroup.class);
				}else{
					intent.setClass(WelcomeActivity.this, MobileLoginActivity.class);
				}
				
				startActivity(intent);
				// finish() removes the splash from the back stack, so Back does not return to it.
				WelcomeActivity.this.finish();
			}
		}, 1000);
	}

	// create the shortcut
	private void createShort(Class<?> cls) {
		ShortcutUtil.createShortcut(this, cls);
	}

	// exist short cut
	private boolean isExistShort(Context cx) {
		return ShortcutUtil.hasShortcut(cx);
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

		// The result listener is empty, so the command's outcome is ignored.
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
