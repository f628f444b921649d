/*
 * Collects a display name and password for the phone number passed in as the "account" extra,
 * registers the user, and opens the success screen. onClick checks for empty fields first and then
 * for format, and it calls execRegister only when name, password and account all pass
 * RegexMatchUtil. execRegister caches a User in TTMailApp.userMap under the phone number and runs
 * the blocking register command. It then posts success or failure to myHandler, which dismisses
 * the progress dialog and either opens MobileRegisterSuccessActivity with the account or shows the
 * error text. The success screen later reads that cached User to log in.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.AnimTool.AnimationDirection;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.RegexMatchUtil;
import com.hs.ttmail.vo.User;

/**
 * 填写用户信息(注册流程--STEP3 用户名&密码)
 */
public class MobileRegisterStep3Activity extends Activity implements
		OnClickListener {
	/**
	 * These are the message codes execRegister posts to myHandler; the handler's switch uses the
	 * same values.
	 */
	public static final int REGISTER_RETURN_SUCCESS = 0;
	public static final int REGISTER_RETURN_FAILED = 1;
	
	TextView tvUid;
	EditText etName;
	EditText etPwd;
	Button btnNext;
	Toast mtoast = null;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 构造各个元素
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_step3);

		initHeaderPart();

		init();
	}

	private void init() {
		Intent intent = getIntent();
		// Intent.getExtras returns null when no extras were supplied, so this screen must be
		// started with the "account" extra or it throws here.
		account = intent.getExtras().getString("account");
		tvUid = (TextView) findViewById(R.id.register_uid_tv);
		tvUid.setText(account);
		etName = (EditText) findViewById(R.id.register_name);
		etPwd = (EditText) findViewById(R.id.register_pwd);
		btnNext = (Button) findViewById(R.id.register_next_go);
		btnNext.setOnClickListener(this);
	}

	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getString(R.string.add_user_info_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		header.setLeftButtonOnClickListener(new OnClickListener() {

			// 返回
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileRegisterStep3Activity.this,
						MobileLoginActivity.class);
				startActivity(intent);
				finish();
				AnimTool
						.animate(
								AnimationDirection.GOBACK,
								MobileRegisterStep3Activity.this.getWindow()
										.getDecorView());
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 填写用户信息
		if (v == btnNext) {
			// Trimming means input made only of spaces counts as empty. The name is checked before
			// the password, so at most one toast appears per tap.
			String name = etName.getText().toString().trim();
			String pwd = etPwd.getText().toString().trim();

			if (name == null || name.length() == 0) {
				TTMailApp.showToastMessage(getString(R.string.name_format_null_error));
			} else if (pwd == null || pwd.length() == 0) {
				TTMailApp.showToastMessage(getString(R.string.register_pwd_format_null_error));
			} else {
				// By this point both fields are non-empty, so the format checks decide. The last
				// branch also rechecks the account; if that fails, no toast appears and nothing
				// happens.
				if (name != null && !RegexMatchUtil.nameMatcher(name)) {
					TTMailApp.showToastMessage(getString(R.string.name_format_error));
				} else if (pwd != null && !RegexMatchUtil.pwdMatcher(pwd)) {
					TTMailApp.showToastMessage(getString(R.string.pwd_format_error));
				} else if (name != null && account != null && pwd != null
						&& RegexMatchUtil.nameMatcher(name)
						&& RegexMatchUtil.uidMatcher(account)
						&& RegexMatchUtil.pwdMatcher(pwd)) {
					execRegister(account, name, pwd);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The Handler is created with the activity on the main thread, so handleMessage always runs
	 * there.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REGISTER_RETURN_SUCCESS:
				ProgressDialogUtil.dismiss(MobileRegisterStep3Activity.this);
				Intent it = new Intent();
				it.setClass(MobileRegisterStep3Activity.this,
						MobileRegisterSuccessActivity.class);
				// The account is passed on so the success screen can find the User cached under
				// the same key.
				it.putExtra("account", account);
				startActivity(it);
				finish();
				AnimTool
						.animate(
								AnimationDirection.GOBACK,
								MobileRegisterStep3Activity.this.getWindow()
										.getDecorView());
				break;
			case REGISTER_RETURN_FAILED:
				ProgressDialogUtil.dismiss(MobileRegisterStep3Activity.this);
				// msg.obj carries the exception message set in execRegister and may be null.
				String error = (String) msg.obj;
				TTMailApp.showToastMessage(error);
				break;
			}
		}
	};

	public void execRegister(String uid, String username, String password) {
		// Unlike the other screens, cancelling this dialog only dismisses it and cancels no
		// command.
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
		// 调用各组件
		try {
			User user = new User();
			user.setMsisdn(uid);
			user.setName(username);
			user.setPassword(password);
			// The User is cached before the command runs, so it stays in the map even if
			// registration fails. A retry with the same number overwrites it.
			TTMailApp.getInstance().userMap.put(uid, user);
			// The return value is ignored; only a thrown TTException counts as failure.
			CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/register",
					uid, username, password);

			// The outcome is posted rather than handled directly, so the dialog dismissal and
			// navigation run on a later pass of the main loop.
			myHandler.sendEmptyMessage(REGISTER_RETURN_SUCCESS);
		} catch (TTException e) {
			e.printStackTrace();
			Message msg = myHandler.obtainMessage(REGISTER_RETURN_FAILED);
			msg.obj = e.getMessage();
			myHandler.sendMessage(msg);
		}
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
			// Commands matching "/ttmail/.*" are cancelled so that nothing started from this
			// screen keeps running after it closes.
			CommandCenter.getInstance().cancelCommand(
					"/ttmail/.*");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
