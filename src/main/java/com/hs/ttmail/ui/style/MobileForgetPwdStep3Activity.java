/*
 * Runs the last step of password recovery: it shows the account passed in the launching intent,
 * checks the new password's format, and submits it through the changePasswordByPhoneNum command.
 * The outcome is not handled inline; execSetPwd posts a message to myHandler, which dismisses the
 * loading dialog and either shows a success toast and goes to MobileLoginActivity, or shows the
 * exception text and keeps the user here. The back key and the header's left button both return to
 * the login screen.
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

/**
 * 忘记密码设置新密码界面
 */
public class MobileForgetPwdStep3Activity extends Activity implements OnClickListener {

	//定义密码输入框
	EditText etPwd;
	//定义完成按钮
	Button btnNext;
	Toast mtoast = null;
	//定义注册的账号
	private String account;
	
	//定义用户名称TextView
	TextView tvUid;
	//重置密码成功
	public static final int RESET_PASSWORD_RETURN_SUCCESS = 0;
	//重置密码失败
	public static final int RESET_PASSWORD_RETURN_FAILED = 1;

	/**
	 * Handler:跟踪重置密码状态
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RESET_PASSWORD_RETURN_SUCCESS:
				ProgressDialogUtil
						.dismiss(MobileForgetPwdStep3Activity.this);
				TTMailApp.showToastMessage(getString(R.string.set_pwd_success));
				// 窗口切换
				Intent intent = new Intent();
				intent.setClass(MobileForgetPwdStep3Activity.this, MobileLoginActivity.class);
				startActivity(intent);

				// 结束当前主窗口
				finish();
				// 动画切换当前window
				AnimTool.animate(AnimationDirection.GOBACK, getWindow()
						.getDecorView());
				break;

			case RESET_PASSWORD_RETURN_FAILED:
				ProgressDialogUtil
						.dismiss(MobileForgetPwdStep3Activity.this);
				// obj carries the exception message set in execSetPwd, so this cast always
				// receives a String or null.
				String error = (String) msg.obj;
				TTMailApp.showToastMessage(error);
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pwd_step3);

		initHeaderPart();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		// getExtras() assumes the launching intent has extras; the "account" value is displayed
		// and later passed to execSetPwd as the uid.
		account = intent.getExtras().getString("account");
		tvUid = (TextView) findViewById(R.id.forget_uid_tv);
		tvUid.setText(account);
		etPwd = (EditText) findViewById(R.id.forget_pwd);
		btnNext = (Button) findViewById(R.id.set_pwd_go);
		btnNext.setOnClickListener(this);
	}

	/**
	 * 初始化标题栏样式
	 */
	private void initHeaderPart() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getString(R.string.set_pwd_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.child_title_back_selector);
		header.setLeftButtonText(getString(R.string.returnto));
		header.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 窗口切换
				Intent intent = new Intent();
				intent.setClass(MobileForgetPwdStep3Activity.this, MobileLoginActivity.class);
				startActivity(intent);

				// 结束当前主窗口
				finish();
				// 动画切换当前window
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

			String pwd = etPwd.getText().toString();

			// An invalid password only shows the format toast; the else branch checks again and
			// also needs a non-null account before submitting.
			if (pwd != null && !RegexMatchUtil.pwdMatcher(pwd)) {
				TTMailApp.showToastMessage(getString(R.string.pwd_format_error));
			} else {
				if(account != null && pwd != null && RegexMatchUtil.pwdMatcher(pwd))
					execSetPwd(account,pwd);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void execSetPwd(String uid,String password){
		// The cancel listener here only dismisses the dialog; it does not cancel the command,
		// unlike the back-key path.
		ProgressDialogUtil.showLoading(MobileForgetPwdStep3Activity.this, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

		try {
			CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserModule/"
							+ "changePasswordByPhoneNum", uid,password);
			// Success is signalled whenever executeCommand returns without throwing; its return
			// value is not inspected.
			myHandler.sendEmptyMessage(RESET_PASSWORD_RETURN_SUCCESS);
		} catch (TTException e) {
			e.printStackTrace();
			// obtainMessage takes a Message from the pool with its what already set to the failure
			// code, and the handler reads its obj.
			Message msg = myHandler.obtainMessage(RESET_PASSWORD_RETURN_FAILED);
			msg.obj = e.getMessage();
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * 添加手机键盘事件的后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// 窗口切换
			final Intent intent = new Intent();
			intent.setClass(MobileForgetPwdStep3Activity.this,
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
