/*
 * Registers a phone account: checks the name, number and password formats, asks the server whether
 * the number is already registered, sends a 4-digit SMS code and opens the verify screen. The
 * pending User, with the code in its description, is stored in TTMailApp's userMap under the phone
 * number before the verify screen starts. A RESULT_OK from that screen posts
 * MSG_BACK_FROM_REGISTER, and the handler then finishes this activity. The header's back button
 * returns to the login screen.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.RegexMatchUtil;
import com.hs.ttmail.vo.User;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

/**
 * 功能描述：手机账户注册激活验证界面
 */

public class MobileRegisterActivity extends Activity implements View.OnClickListener {

	public static final int REGISTER_RETURN_TYPE_SUCCESS = 0x0;

	/**
	 * Request code used when starting MobileRegisterVerifyActivity; onActivityResult checks only
	 * the result code, not this value.
	 */
	public static final int MSG_REQUEST_CODE_REGISTER = 1;

	public static final int MSG_BACK_FROM_REGISTER = 2;

	EditText etName; // 姓名
	EditText etUid; // 账户
	EditText etPwd; // 密码
	Button btnRegister; // 注册

	Toast mtoast = null;

	/**
	 * Created on the main thread, so finish() runs there when MSG_BACK_FROM_REGISTER arrives.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_BACK_FROM_REGISTER:
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initHeaderPart();
		init();
	}

	private void init() {
		etName = (EditText) findViewById(R.id.register_name); // 姓名
		etUid = (EditText) findViewById(R.id.register_uid); // 手机号码
		etPwd = (EditText) findViewById(R.id.register_pwd); // 登陆密码

		// 注册按钮
		btnRegister = (Button) findViewById(R.id.register_go);

		btnRegister.setOnClickListener(this);

	}

	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getString(R.string.register_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		header.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到登录界面
				Intent intent = new Intent();
				intent.setClass(MobileRegisterActivity.this,
						MobileLoginActivity.class);
				startActivity(intent);
				finish();
				AnimTool.animate(AnimTool.AnimationDirection.GOBACK, getWindow().getDecorView());
			}
		});

		// Shows only the left (back) button on the header configured above.
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btnRegister) { // 注册
			// 获得姓名、账户、密码输入框的输入信息
			final String name = etName.getText().toString();
			final String account = etUid.getText().toString();
			final String pwd = etPwd.getText().toString();

			// The three checks are independent, so several toasts can fire for one tap;
			// registration goes ahead only when the combined condition below holds.
			if (name != null && !nameMatcher(name)) {
				TTMailApp.showToastMessage(getString(R.string.name_format_error));
			}
			if (account != null && !uidMatcher(account)) {
				TTMailApp.showToastMessage(getString(R.string.uid_format_error));
			}
			if (pwd != null && !pwdMatcher(pwd)) {
				TTMailApp.showToastMessage(getString(R.string.pwd_format_error));
			}

			if (name != null && account != null && pwd != null
					&& nameMatcher(name) && uidMatcher(account)
					&& pwdMatcher(pwd)) {

				// 判断手机号是否已注册
				Boolean isRegistered = checkIsRegistered(account);
				// null means the server check failed and checkIsRegistered already showed the
				// error, so the tap ends here.
				if (isRegistered == null) return;
				if (isRegistered) { // 已注册
					TTMailApp
							.showToastMessage(getString(R.string.user_isregistered_error));
				} else { // 还未注册
					// Four digits from verifycode, for example "0472"; it is a String, so leading
					// zeros are kept.
					String verifyCode = verifycode(4);
					// Stops when sendVerifySms returns false, which is also what it returns after
					// a TTException, so no User is stored and no screen opens.
					if (!sendVerifySms(account, verifyCode)) return;

					User user = new User();
					user.setName(name);
					user.setMsisdn(account);
					user.setPassword(pwd);
					user.setRegisterTime(new Date().getTime());
					user.setDescription(verifyCode);
					TTMailApp.getInstance().userMap.put(account, user);

					// 跳转到验证码界面
					Intent it = new Intent();
					it.setClass(this, MobileRegisterVerifyActivity.class);
					// The "account" extra equals the key the User was just put under in userMap.
					it.putExtra("account", account);
					it.putExtra("from", "register");
					startActivityForResult(it, MSG_REQUEST_CODE_REGISTER);
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// Only RESULT_OK closes this screen; a cancelled or other result leaves the form open
			// for another attempt.
			myHandler.sendEmptyMessage(MSG_BACK_FROM_REGISTER);
			break;

		case Activity.RESULT_CANCELED:
			break;

		default:
			break;

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * 密码验证(密码组成为字母和数字，长度为6~18)
	 */
	public Boolean pwdMatcher(String content) {
		return RegexMatchUtil.pwdMatcher(content);
	}

	/**
	 * 帐号验证(帐号为手机号)
	 */
	public Boolean uidMatcher(String content) {
		return RegexMatchUtil.uidMatcher(content);
	}

	/**
	 * 名称验证(只能为字母、数字和汉字，长度为1~20)
	 */
	public Boolean nameMatcher(String content) {
		return RegexMatchUtil.nameMatcher(content);
	}

	/**
	 * 判断该手机号是否已注册
	 */
	public Boolean checkIsRegistered(String phoneNum) {
		// Shows a cancelable loading dialog whose cancel stops every command matching
		// "/ttmail/.*", then runs the check synchronously; it returns the server's Boolean, or
		// null after a TTException and a toast, and dismisses the dialog either way.
		Boolean flag = false;
		ProgressDialogUtil.showLoading(MobileRegisterActivity.this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommandCenter.getInstance().cancelCommand("/ttmail/.*");
					}

				});

		try {
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/checkIsRegistered", phoneNum);

		} catch (TTException e) {
			e.printStackTrace();
			flag = null;
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(MobileRegisterActivity.this);
		return flag;
	}

	/**
	 * 产生num位数字随机验证码
	 */
	public static String verifycode(int num) {
		// Each of the num characters is a digit 0–9 drawn from SecureRandom; num 0 gives "".
		Random random = new SecureRandom();
		StringBuffer verStr = new StringBuffer();
		for (int i = 0; i < num; i++) {
			verStr.append(String.valueOf(random.nextInt(10)));
		}
		return verStr.toString();
	}

	/**
	 * 给该手机号发送验证码短信
	 */
	public Boolean sendVerifySms(String phoneNum, String verifycode) {
		// Returns the sendSms command's Boolean result, or false when it throws; unlike
		// checkIsRegistered it never returns null, so the caller treats every failure as "not
		// sent".
		Boolean flag = false;
		ProgressDialogUtil.showLoading(MobileRegisterActivity.this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						CommandCenter.getInstance().cancelCommand("/ttmail/.*");
					}

				});
		String msg = "尊敬的用户，您在TT网的短信验证码为：" + verifycode
				+ "。便捷沟通，快乐分享，敬请登陆TT网。";

		try {
			flag = (Boolean) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/sendSms", "1065000000", phoneNum, msg);

		} catch (TTException e) {
			e.printStackTrace();
			TTMailApp.showToastMessage(e.getMessage());
		}
		ProgressDialogUtil.dismiss(MobileRegisterActivity.this);
		return flag;
	}

}
