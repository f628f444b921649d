/*
 * Base activity that hides the title bar and turns TTException codes into feedback for the user.
 * dealTTexception sends code 20083 to a tip dialog whose confirm button runs logout. Code 10008
 * shows a load-error toast, and any other code shows the exception message as a toast. Logout
 * clears the contact and mail-ext tables, the in-memory contact, user and addressee collections,
 * and the user privacy handler, then opens the mobile login screen.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.User;

import java.util.HashMap;
import java.util.List;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this call comes
		// ahead of any subclass setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Builds the dialog but does not show it; the caller shows it.
	 */
	private Dialog createTipDialog(final String tip) {
		final DialogHolder dialogHolder = new DialogHolder();
		View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog2, null);
		dialogHolder.btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		dialogHolder.notice = (TextView) view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(tip);
		final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
		dialog.setContentView(view);
		dialogHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				logout();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
				// Returning true consumes every key, including Back, so keys cannot close the
				// dialog and the user has to press confirm.
				return true;
			}
		});
        return dialog;
	}

	public class DialogHolder {
		private Button btn_confirm;
		private TextView notice;
	}

	/**
	 * Tears the session down in order: the database cache first, then this activity (clearApp
	 * calls finish), then the in-memory app collections and the stored privacy data, and finally
	 * moves to login.
	 */
	private void logout() {
		clearCacheData(); //清理缓存数据
		clearApp();
		// 清除TTMail里面的数据
		clearTTMailApp();
		//清除userinfo信息
		UserPrivacyHandler handler = null;
		try {
			// If the lookup fails, only the stack trace is printed. The handler stays null and its
			// removal is skipped, but logout still goes on to the login screen.
			handler = (UserPrivacyHandler) CommandCenter.getInstance().executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e) {
			e.printStackTrace();
		}
		if (handler != null) {
			handler.remove();
		}
		Intent i = new Intent();
		i.setClass(this, MobileLoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MobileLoginActivity in
		// the task instead of stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
		// 退出屏幕动画
		AnimTool.animate(AnimTool.AnimationDirection.GOBACK, getWindow().getDecorView());
	}

	/**
	 * Goes through the static db adapter on TTMailActivityGroup, so that field must already be set
	 * or this throws a NullPointerException.
	 */
	public void clearCacheData() {
		TTMailActivityGroup.db.clearData(TTMailDbAdapter.TABLE_NAME_OF_CONTACT);
		TTMailActivityGroup.db.clearData(TTMailDbAdapter.TABLE_NAME_OF_MAILEXTVO);
	}
	
	/**
	 * Clears only the mail-ext table and keeps the cached contacts.
	 */
	public void clearCacheMailExtvo(){
		TTMailActivityGroup.db.clearData(TTMailDbAdapter.TABLE_NAME_OF_MAILEXTVO);
	}

	public void clearApp() {
		finish();
	}

	/*
	 * TTMail销毁
	 */
	public void clearTTMailApp() {
		HashMap<String, ContactVo> ttContactMap = TTMailApp.getInstance().ttContactMap;

		HashMap<String, User> userMap = TTMailApp.getInstance().userMap;

		List<ContactVo> addressees = TTMailApp.addressees;

		// Each collection is cleared in place rather than replaced, so every holder of the same
		// reference sees it empty; null or already empty collections are skipped.
		if (ttContactMap != null && !ttContactMap.isEmpty()) {
			ttContactMap.clear();
		}
		if (userMap != null && !userMap.isEmpty()) {
			userMap.clear();
		}
		if (addressees != null && !addressees.isEmpty()) {
			addressees.clear();
		}
	}

	/**
	 * Only result.getError() travels in msg.obj, and the what code tells the receiving handler
	 * which case occurred.
	 */
	public void sendMessage(Handler handler, int what, CommandResult result) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = result.getError();
		handler.sendMessage(msg);
	}

	/**
	 * 处理流程
	 */
	public void dealTTexception(TTException e){
		// Toasts use the application context rather than this activity. The 20083 branch builds a
		// new dialog on every call.
		if (20083 == e.getCode()) {
			//提示用户需要重新登陆 
			createTipDialog(e.getMessage()).show();
		}else if (e.getCode() == 10008) {
			//提示加载失败
			Toast.makeText(this.getApplicationContext(),this.getResources().getString(R.string.load_error), Toast.LENGTH_SHORT).show();
		}else {
			//将提示信息显示在页面上
			Toast.makeText(this.getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
