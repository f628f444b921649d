/*
 * Collects a phone number as the first registration step, checks it with the server, and sends an
 * SMS verification code before moving on. When the next button is tapped, the number is first
 * checked with RegexMatchUtil.uidMatcher. Then checkIsRegistered and sendVerifySms each run a
 * blocking CommandCenter command while a progress dialog is shown. Only when the number is free
 * and the SMS command succeeds does the code save the account, time and generated code into the
 * shared UserPrivacy store, then open MobileRegisterVerifyActivity. Both the header back button
 * and the hardware back key return to MobileLoginActivity.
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
import com.hs.ttmail.ui.util.RegexMatchUtil;
import com.hs.ttmail.util.TTUtil;

import java.util.Date;

/**
 * 手机号码注册流程--STEP1(输入手机号码)
 */
public class MobileRegisterStep1Activity extends Activity implements
		OnClickListener {
	EditText etUid;
	Button btnNext;
	Toast mtoast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 构造各个元素
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Android requires window features to be requested before content is set, so
		// requestWindowFeature must stay above this call.
		setContentView(R.layout.register_step1);

		// Both setup methods look up views by id, so they only work after the layout has been
		// inflated above.
		initHeaderPart();

		init();
	}

	private void init() {
		etUid = (EditText) findViewById(R.id.register_uid);

		btnNext = (Button) findViewById(R.id.register_next_go);
		btnNext.setOnClickListener(this);
	}

	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getString(R.string.register_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		// The login screen is started explicitly and this one finished, so the registration screen
		// does not remain on the back stack.
		header.setLeftButtonOnClickListener(new OnClickListener() {

			// 返回
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileRegisterStep1Activity.this,
						MobileLoginActivity.class);
				startActivity(intent);
				finish();
				AnimTool
						.animate(
								AnimationDirection.GOBACK,
								MobileRegisterStep1Activity.this.getWindow()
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
		// 手机号码注册-verify
		if (v == btnNext) {
			String account = etUid.getText().toString();
			// toString never returns null, so the null tests always pass. An invalid number only
			// gets a toast, and the matching second check then skips all network work.
			if (account != null && !RegexMatchUtil.uidMatcher(account)) {
				TTMailApp.showToastMessage(getString(R.string.register_step_one));
			}
			if (account != null && RegexMatchUtil.uidMatcher(account)) {
				Boolean isRegistered = checkIsRegistered(account);
				// A null result means the command threw and checkIsRegistered has already shown
				// the error, so the click stops without a second message.
				if (isRegistered == null) return;
				if (isRegistered) {
					TTMailApp
							.showToastMessage(getString(R.string.user_isregistered_error));
				} else {

					// The same generated string is both put into the SMS and stored in UserPrivacy
					// below, so the two always agree.
					String verifyCode = TTUtil
							.verifycode(4);
					// 发送短信验证码
					if (!sendVerifySms(account, verifyCode)) return;

					UserPrivacyHandler userPrivacyHandler = TTMailApp
							.getInstance().getUserPrivacyHandler();
					// This is a load, modify, save cycle: fields other than the three set below
					// keep whatever values were loaded.
					UserPrivacy userPrivacy = userPrivacyHandler.load();
					userPrivacy.setRegisteAccount(account);
					userPrivacy.setRegisteTime(new Date().getTime());
					userPrivacy.setRegisteVerifyCode(verifyCode);
					userPrivacyHandler.save(userPrivacy);

					// 跳转到注册流程step2(验证)
					Intent it = new Intent();
					it.setClass(this, MobileRegisterVerifyActivity.class);
					// The next screen receives the number under "account" and the marker
					// "register" under "from".
					it.putExtra("account", account);
					it.putExtra("from", "register");
					startActivity(it);
					finish();
					AnimTool.animate(AnimationDirection.GOBACK, this
							.getWindow().getDecorView());
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public Boolean checkIsRegistered(String phoneNum) {
		Boolean flag = false;
		// Cancelling the dialog dismisses it and cancels every command whose path matches
		// "/ttmail/.*", which includes the check started below.
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommandCenter.getInstance().cancelCommand(
								"/ttmail/.*");
					}
				});
		try {
			// The server answer is cast to Boolean; true means the number already has an account.
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/checkIsRegistered", phoneNum);
		} catch (TTException e) {
			e.printStackTrace();
			// Null is kept apart from false so the caller can tell a failed request from an
			// unregistered number.
			flag = null;
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(this);
		return flag;
	}

	public Boolean sendVerifySms(String phoneNum, String verifycode) {
		Boolean flag = false;
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommandCenter.getInstance().cancelCommand(
								"/ttmail/.*");
					}
				});
		// String.replace swaps every "(0)" in the template, so for a code "4821" each placeholder
		// becomes "4821".
		String msg = getString(R.string.register_verify_code_msg).replace(
				"(0)", verifycode);
		try {
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/sendSms", "1069000000", phoneNum,
					msg);
		} catch (TTException e) {
			e.printStackTrace();
			// The flag keeps its initial false here, so the caller stops before saving anything.
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(this);
		return flag;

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
			// Pending commands are cancelled so that a check or SMS still in progress does not go
			// on after the screen is left.
			CommandCenter.getInstance().cancelCommand(
					"/ttmail/.*");
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
