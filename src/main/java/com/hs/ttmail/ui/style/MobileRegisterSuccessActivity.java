/*
 * Shows that registration succeeded and, when the button is tapped, logs in with the credentials
 * cached by the step-3 screen. onClick reads the User from TTMailApp.userMap by the "account"
 * extra and calls execLogin. execLogin builds a login command from the phone number, password and
 * app version name and sends it with a result listener. The listener removes the cached User on
 * success and posts message 11, or posts 5 on failure; a TTException thrown while sending also
 * posts 5. On 11 the handler opens NewMailFromShareActivity or WelcomeActivity, depending on
 * TTMailApp.image_from_share, and shows a welcome toast.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.hs.tt.command.Command;
import com.hs.tt.command.Command.OnCommandResultListener;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.command.CommandResult.ResultType;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.AnimTool.AnimationDirection;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.vo.User;

/**
 * 注册成功页面
 */
public class MobileRegisterSuccessActivity extends Activity implements
		OnClickListener {
	Button btnNext;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 构造各个元素
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_success);

		init();
	}

	private void init() {
		Intent intent = getIntent();
		account = intent.getExtras().getString("account");

		btnNext = (Button) findViewById(R.id.register_success_go);
		btnNext.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 注册成功,登陆系统
		if (v == btnNext) {
			// The entry was put in by execRegister under the same phone number. The local account
			// shadows the field of the same name.
			User user = TTMailApp.getInstance().userMap.get(this.account);
			String name = user.getName();
			String account = user.getMsisdn();
			String pwd = user.getPassword();
			// Login runs only when name, number and password are all present.
			if (name != null && account != null && pwd != null) {
				execLogin(account, name, pwd);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 登录成功
			case 11:
				ProgressDialogUtil.dismiss(MobileRegisterSuccessActivity.this);
				Intent it = new Intent();
				// The image_from_share flag decides whether the user goes on to compose a shared
				// item or to the welcome screen.
				if(TTMailApp.getInstance().image_from_share){
					it.setClass(MobileRegisterSuccessActivity.this,
							NewMailFromShareActivity.class);
				}else{
					it.setClass(MobileRegisterSuccessActivity.this,
							WelcomeActivity.class);
				}
				startActivity(it);
				finish();
				AnimTool.animate(AnimationDirection.GOBACK,
						MobileRegisterSuccessActivity.this.getWindow()
								.getDecorView());
				// The welcome toast is shown after the next activity is started, reading the name
				// from the privacy store.
				showWelcomeMessage();
				break;

			// 登录失败
			case 5:
				// The cast expects a TTException in msg.obj, and both failure paths in execLogin
				// put the error there.
				TTException error = (TTException) msg.obj;
				// Only the unknown-login-error code shows the server's own message; every other
				// code falls back to the generic login_failed text.
				if (error.getCode() == NetworkErrorCode.NET_LOGIN_UNKNOWN_ERROR.getCode()) {
					TTMailApp.showToastMessage(error.getMessage());
				} else {
					TTMailApp.showToastMessage(getString(R.string.login_failed));
				}
				ProgressDialogUtil.dismiss(MobileRegisterSuccessActivity.this);
				break;
			}
		}
	};

	public void execLogin(final String uid, String username, String password) {
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		// The login command carries the phone number, the password and the app version name; the
		// username argument does not go into it.
		final Command command = Command.create(
				"/ttmail/IUserModule/login", uid,
				password, TTMailApp.getAppVersionName(this));

		command
				.addOnCommandResultListener(new OnCommandResultListener() {
					// Results are forwarded through myHandler so that all UI work happens on the
					// main thread where the handler was created.
					public void onCommandResult(CommandResult result) {
						if (result.getResultType() == ResultType.Success) {
							// The cached User is dropped once login succeeds, so the credentials
							// from step 3 are not kept any longer.
							TTMailApp.getInstance().userMap.remove(uid);
							Message msg = myHandler
									.obtainMessage(11);
							msg.obj = result.getResult();
							myHandler.sendMessage(msg);
						} else {
							Message msg = myHandler
									.obtainMessage(5);
							msg.obj = result.getError();
							myHandler.sendMessage(msg);
						}
					}
				});
		// 调用各组件
		try {
			// The outcome arrives through the listener above; this catch only handles a failure to
			// send the command.
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
			Message msg = myHandler.obtainMessage(5);
			msg.obj = e;
			myHandler.sendMessage(msg);
		}
	}
	
	// 提示欢迎信息
	private void showWelcomeMessage() {
		UserPrivacyHandler userHandler = null;
		try {
			userHandler = (UserPrivacyHandler) CommandCenter.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e1) {
			e1.printStackTrace();
		}
		UserPrivacy user = userHandler.load();
		String message;
		// The nickname is used when set, otherwise the user name. String.valueOf turns a null name
		// into the text "null".
		if (user.getNickName() != null) {
			message = user.getNickName();
		} else {
			message = user.getUserName();
		}
		TTMailApp.showToastMessage(new StringBuilder(String.valueOf(message))
				.append(getString(R.string.login_success)).toString());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MobileLoginActivity.class);
			startActivity(intent);
			finish();
			AnimTool.animate(AnimationDirection.GOBACK,
					this.getWindow().getDecorView());
			// Cancelling every "/ttmail/.*" command also stops a login that is still pending when
			// the user backs out.
			CommandCenter.getInstance().cancelCommand(
					"/ttmail/.*");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
