/*
 * Checks the SMS verification code typed for a phone account, then moves on to the next register
 * or forgot-password step. init reads the account and the from marker out of the intent extras.
 * onClick first puts a User built from the stored UserPrivacy into the app-wide userMap, unless an
 * entry is already there. It then checks the typed code and send time against that entry. The
 * unreceived-code button sends a fresh code through sendVerifySms only once TTUtil.validateTime
 * rejects the last send time, and it writes the new code and time back into the same entry.
 * onDestroy drops the entry, so the next instance of this screen builds it again from UserPrivacy.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.AnimTool.AnimationDirection;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.TTUtil;
import com.hs.ttmail.vo.User;

import java.util.Date;

public class MobileRegisterVerifyActivity extends Activity implements
		OnClickListener {

	EditText etCode;
	Button tvUnrecive_code;
	Button btnNext;
	TextView tvUid;

	Toast mtoast = null;

	/**
	 * Flow marker from the extras. After a correct code, only "forgetpwd" and "register" lead
	 * anywhere; any other value, or null, leaves the screen as it is.
	 */
	private String from;
	/**
	 * Phone account being verified, which is also the key of this screen's entry in TTMailApp's
	 * userMap.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_verify_code);
		this.initHeaderPart();
		this.init();
	}

	/**
	 * The starting intent must carry extras: getExtras returns null when there are none, and the
	 * getString calls below would then throw.
	 */
	private void init() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		account = bundle.getString("account");
		from = bundle.getString("from");
		tvUid = (TextView) findViewById(R.id.register_uid_tv);
		etCode = (EditText) findViewById(R.id.register_verify_code);
		tvUid.setText(account);

		tvUnrecive_code = (Button) findViewById(R.id.unrecive_code_tv);
		tvUnrecive_code.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.register_next_go);
		btnNext.setOnClickListener(this);
	}

	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(this.getString(R.string.verify_code_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		// The back button starts MobileLoginActivity and finishes this screen, rather than only
		// returning to the previous one.
		header.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileRegisterVerifyActivity.this,
						MobileLoginActivity.class);
				MobileRegisterVerifyActivity.this.startActivity(intent);
				MobileRegisterVerifyActivity.this.finish();
				AnimTool
						.animate(AnimationDirection.GOBACK, MobileRegisterVerifyActivity.this
								.getWindow().getDecorView());
			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	@Override
	public void onClick(View v) {

		UserPrivacyHandler handler;
		handler = TTMailApp.getInstance().getUserPrivacyHandler();

		UserPrivacy user = handler.load();
		User u = new User();
		u.setMsisdn(user.getRegisteAccount());
		u.setRegisterTime(user.getRegisteTime());
		u.setDescription(user.getRegisteVerifyCode());
		// The entry is created only when it is absent. A code and time written by the resend
		// branch below therefore take priority over the UserPrivacy values for the rest of this
		// screen's life.
		if (!TTMailApp.getInstance().userMap.containsKey(account)) TTMailApp.getInstance().userMap.put(account, u);

		User user1 = TTMailApp.getInstance().userMap.get(account);
		String vcode = user1.getDescription();
		long lastSendTime = user1.getRegisterTime();
		if (v == btnNext) {// go next set password
			vcode = user1.getDescription();
			String myVcode = etCode.getText().toString().trim();
			// Expiry is checked before the code itself, so an expired code shows the expired
			// message even when it matches.
			Boolean flag = TTUtil.validateTime(lastSendTime);
			if (flag) {
				// The stored code is compared exactly, case included, with the trimmed input; for
				// example, " 1234 " matches a stored "1234".
				if (!vcode.equals(myVcode)) {
					TTMailApp.showToastMessage(getString(R.string.register_verifycode_error));
					return;
				} else {
					if (from != null && from.equals("forgetpwd")) {
						Intent it = new Intent();
						it.setClass(this, MobileForgetPwdStep3Activity.class);
						it.putExtra("account", account);
						startActivity(it);
						this.finish();
						AnimTool.animate(AnimationDirection.GOBACK,getWindow().getDecorView());
					} else if (from != null && from.equals("register")) {
						Intent it = new Intent();
						it.setClass(this, MobileRegisterStep3Activity.class);
						it.putExtra("account", account);
						// RESULT_OK is set only on the register path, and it reaches a caller only
						// if that caller started this screen for a result.
						setResult(RESULT_OK);
						startActivity(it);
						this.finish();
						AnimTool.animate(AnimationDirection.GOBACK,getWindow().getDecorView());
					}
				}
			} else {
				TTMailApp.showToastMessage(getString(R.string.register_verifycode_expired));
				return;
			}
		}

		if (v == tvUnrecive_code) {
			// A resend is refused while validateTime still accepts the last send time, so a new
			// code goes out only after the old one lapses.
			Boolean flag = TTUtil.validateTime(lastSendTime);
			if (flag) {
				TTMailApp.showToastMessage(getString(R.string.register_verifycode_unexpired));
				return;
			} else {
				// The code is sent before it is stored. The stored code and time are updated
				// whatever sendVerifySms returns, including false after a caught TTException.
				vcode = TTUtil.verifycode(4);
				sendVerifySms(account, vcode);
				// save uid and verifyCode
				user1.setDescription(vcode);
				// The new send time restarts the window that the next-step branch checks with
				// validateTime.
				user1.setRegisterTime(new Date().getTime());
				TTMailApp.getInstance().userMap.put(account, user1);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the entry makes a later instance of this screen build it again from UserPrivacy
		// instead of reusing resent values.
		TTMailApp.getInstance().userMap.remove(account);
	}

	/**
	 * Shows a cancelable loading dialog and builds the message by replacing the "(0)" marker in
	 * register_verify_code_msg; a template "code (0)" with verifycode "1234" gives "code 1234". It
	 * then runs sendSms through CommandCenter.executeCommand and returns its Boolean result, or
	 * false when a TTException is caught. Cancelling the dialog cancels every command that matches
	 * /ttmail/.*.
	 */
	public Boolean sendVerifySms(String phoneNum, String verifycode) {
		Boolean flag = false;
		ProgressDialogUtil.showLoading(this,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommandCenter.getInstance().cancelCommand("/ttmail/.*");
					}
				});
		String msg = getString(R.string.register_verify_code_msg).replace(
				"(0)", verifycode);
		try {
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/sendSms", "1060000000", phoneNum, msg);
		} catch (TTException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.dismiss(this);
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled here: it goes to login like
		// the header button and also cancels pending /ttmail commands. Held-key repeats and other
		// keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(MobileRegisterVerifyActivity.this,
					MobileLoginActivity.class);
			startActivity(intent);
			finish();
			AnimTool.animate(AnimationDirection.GOBACK, getWindow().getDecorView());
			/* 取消命令 */
			CommandCenter.getInstance().cancelCommand("/ttmail/.*");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
