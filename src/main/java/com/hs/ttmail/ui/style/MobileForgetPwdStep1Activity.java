/*
 * Runs the first step of password recovery: it checks the typed account's format, asks the remote
 * user module whether the account is registered, and then sends an SMS containing a freshly
 * generated code. Each remote call goes through CommandCenter.executeCommand, which returns its
 * result directly, so the loading dialog is shown before the call and dismissed after it. Only
 * when both calls succeed are the account, the current time and the code written into the stored
 * UserPrivacy record, and then MobileRegisterVerifyActivity is opened. The back key and the
 * header's left button both return to MobileLoginActivity and close this screen.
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
 * 忘记密码第一步界面
 */
public class MobileForgetPwdStep1Activity extends Activity implements
		OnClickListener {

	//定义用户帐户输入框
	EditText etUid;
	//定义下一步按钮
	Button btnNext;
	Toast mtoast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd_step1);
		initHeaderPart();
		init();
	}

	private void init() {
		//获取用户账户输入框
		etUid = (EditText) findViewById(R.id.forget_pwd_uid);
		//获取下一步按钮
		btnNext = (Button) findViewById(R.id.forget_pwd_next_go);
		//为下一步按钮添加点击事件监听
		btnNext.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏样式
	 */
	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getString(R.string.forget_pwd_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		// Returning by the header button opens the login screen and finishes this one, but, unlike
		// onKeyDown, it does not cancel pending commands.
		header.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 窗口切换
				final Intent intent = new Intent();
				intent.setClass(MobileForgetPwdStep1Activity.this,
						MobileLoginActivity.class);
				startActivity(intent);
				finish();
				AnimTool.animate(AnimationDirection.GOBACK, getWindow()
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
		if (v == btnNext) {
			String account = etUid.getText().toString();

			// This check and the one below are mutually exclusive, so input that fails uidMatcher
			// only produces the format toast and triggers no remote call.
			if (account != null && !RegexMatchUtil.uidMatcher(account)) {
				TTMailApp.showToastMessage(getResources().getString(
				        R.string.forgetpwd_step_one));
			}

			if (account != null && RegexMatchUtil.uidMatcher(account)) {
				Boolean isRegistered = checkIsRegistered(account);
				// A null result means checkIsRegistered already showed the exception message, so
				// the flow simply stops; false means the account is unknown.
				if (isRegistered == null) return;
				if (isRegistered) {
					// The same generated code is both sent by SMS and saved below, so the two
					// copies always match.
					String verifyCode = TTUtil.verifycode(4);
					// The stored record is not touched unless the SMS call returned true; on
					// failure the user stays on this screen and can try again.
					if (!sendVerifySms(account, verifyCode)) return;
					// Loads the stored record, overwrites its account, time and code fields, and
					// saves it back so the verify screen has them available.
					UserPrivacyHandler userPrivacyHandler = TTMailApp.getInstance().getUserPrivacyHandler();
					UserPrivacy userPrivacy = userPrivacyHandler.load();
					userPrivacy.setRegisteAccount(account);
					
					//设置注册时间为系统当前时间
					long registeTime = new Date().getTime();
					userPrivacy.setRegisteTime(registeTime);
					userPrivacy.setRegisteVerifyCode(verifyCode);
					userPrivacyHandler.save(userPrivacy);
					
					Intent it = new Intent(this, MobileRegisterVerifyActivity.class);
					it.putExtra("account", account);
					// The "from" extra marks this launch as the forgetpwd flow for the receiving
					// activity, alongside the account.
					it.putExtra("from", "forgetpwd");
					startActivity(it);
					finish();
					AnimTool.animate(AnimationDirection.GOBACK, getWindow()
							.getDecorView());
				} else {
					TTMailApp.showToastMessage(getString(R.string.user_unregister_error));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 检查手机号码是否已经注册
	 */
	public Boolean checkIsRegistered(String phoneNum) {
		// Starts as false, so if executeCommand neither throws nor sets a value the result is "not
		// registered"; the catch block changes it to null to signal an error instead.
		Boolean flag = false;
		ProgressDialogUtil.showLoading(
				MobileForgetPwdStep1Activity.this,
				new DialogInterface.OnCancelListener() {
					// Cancelling the dialog also cancels every command whose path matches
					// "/ttmail/.*", which covers the checkIsRegistered request.
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// 取消请求
						CommandCenter.getInstance()
								.cancelCommand(
										"/ttmail/.*");
					}
				});
		try {
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/"
							+ "checkIsRegistered", phoneNum);
		} catch (TTException e) {
			e.printStackTrace();
			flag = null;
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(MobileForgetPwdStep1Activity.this);

		return flag;
	}

	/**
	 * 发送手机验证码
	 */
	public Boolean sendVerifySms(String phoneNum,String verifycode) {
		Boolean flag = false;
		ProgressDialogUtil.showLoading(
				MobileForgetPwdStep1Activity.this,
				new DialogInterface.OnCancelListener() {
					@SuppressWarnings("static-access")
                    public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						// 取消请求
						CommandCenter.getInstance()
								.cancelCommand(
										"/ttmail/.*");
					}
				});
		// Fills the "(0)" placeholder in the message template with the code; with a code of 4821,
		// "...(0)..." becomes "...4821...".
		String msg = getString(R.string.register_verify_code_msg).replace("(0)", verifycode);
		try {
			flag = (Boolean)CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/sendSms", "1065817651", phoneNum,msg);
			
		} catch (TTException e) {
			e.printStackTrace();
			// Unlike checkIsRegistered, a failure here leaves flag as false rather than null, and
			// onClick handles both outcomes by returning.
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(MobileForgetPwdStep1Activity.this);
		return flag;
	}

	/**
	 * 添加手机键盘事件的后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event is handled, so holding the key does not start the login screen
		// more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 窗口切换
			final Intent intent = new Intent();
			intent.setClass(MobileForgetPwdStep1Activity.this,
					MobileLoginActivity.class);
			startActivity(intent);

			// 结束当前主窗口
			finish();
			// 动画切换当前window
			AnimTool.animate(AnimationDirection.GOBACK, getWindow()
					.getDecorView());

			// 取消请求
			CommandCenter.getInstance().cancelCommand("/ttmail/.*");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
