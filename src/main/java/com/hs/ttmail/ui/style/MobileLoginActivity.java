/*
 * Lets a user sign in with a phone number and password, prefilling the fields from the stored user
 * privacy record and logging in at once when a stored user name exists. performLogin validates the
 * input, shows a progress dialog and sends a login command; its result listener posts message 11
 * (success) or 5 (error) to mhandler, and all toasts and navigation happen there. Success goes
 * through processLoginResult, which shows a welcome toast, writes the check flags and opens either
 * the share-compose screen or the main activity group before finishing. The register and
 * forgot-password buttons replace this screen with those flows.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.RegexMatchUtil;
import com.hs.ttmail.vo.ContactVo;

/**
 * 功能描述：手机账户登陆界面
 * 
 */
public class MobileLoginActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	// 返回
	public final static int LOGIN_RETURN_TYPE_SUCCESS = 0x0;
	/**
	 * Result codes stored under LOGIN_RETURN_TYPE in an Intent; processLoginResult branches on
	 * them and treats a missing value (-1) as nothing to do.
	 */
	public final static int LOGIN_RETURN_TYPE_PARAM_ERR = 0x1;
	public final static int LOGIN_RETURN_TYPE_UPGRADE = 0x2;
	public final static int LOGIN_RETURN_TYPE_LOGIN_ERR = 0x3;
	public final static int LOGIN_RETURN_TYPE_CONTACT_ERR = 0x4;

	/**
	 * Extra keys shared by the success Intent built in mhandler and by results returned to
	 * onActivityResult.
	 */
	public final static String LOGIN_RETURN_TYPE = "login_return_type";
	public final static String LOGIN_RETURN_MSG = "login_return_msg";

	// 登陆输入参数
	public final static String TTLOGIN_USER_NAME = "login_user_name";
	public final static String TTLOGIN_USER_PWD = "login_user_pwd";

	// 参数
	final static int REQUEST_ACTIVITY_DOWNLOAD = 1;
	/**
	 * Request code matched in onActivityResult; its result Intent is handed to processLoginResult
	 * only when data is non-null.
	 */
	final static int REQUEST_ACTIVITY_LOGIN_WAITING = 2;

	/**
	 * Name of the private (mode 0) SharedPreferences file holding the two flags that
	 * saveCheckStatus writes and readWhatIRemember reads.
	 */
	final static String TTMOBILE_CHECK = "ttmobile_check";
	final static String CHECK_STATUS_AUTOLOGIN = "autologin_check_status";
	final static String CHECK_STATUS_RECORD = "record_check_status";

	EditText etUid; // 账户
	EditText etPwd; // 密码
	TextView btnFgtpwd; // 忘记密码?
	CheckBox cbRemember; // 记住密码
	CheckBox cbAutoLogin; // 自动登陆
	Button btnRegister; // 注册
	Button btnLogin; // 登 陆

	Toast mtoast = null;

	/**
	 * Built during field initialisation, so the no-argument Handler binds to the main looper the
	 * activity is created on; message 5 carries a TTException in obj, message 11 means login
	 * succeeded.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 5:
				TTException error = (TTException) msg.obj;
				// These two error codes get the network message; every other code is reported as a
				// wrong phone number or password.
				if (error.getCode() == 10008 || error.getCode() == 20093)
					mtoast = Toast.makeText(MobileLoginActivity.this,
							"无法连接到服务器，请检查网络配置", 5000);
				else
					mtoast = Toast.makeText(MobileLoginActivity.this,
							"手机号或密码错误!", 5000);
				mtoast.show();
				error.printStackTrace();
				// Closes the dialog opened by ProgressDialogUtil.showLogin in performLogin, on
				// both the error and success paths.
				ProgressDialogUtil.dismiss(MobileLoginActivity.this);
				break;
			case 11:
				Intent i = new Intent();
				i.putExtra(LOGIN_RETURN_TYPE, LOGIN_RETURN_TYPE_SUCCESS);
				// Builds the same Intent shape a login-waiting result would have, so
				// processLoginResult handles both sources the same way.
				String successMsg = getString(R.string.login_success);
				if (successMsg != null)
					i.putExtra(LOGIN_RETURN_MSG, successMsg);
				processLoginResult(i);
				ProgressDialogUtil.dismiss(MobileLoginActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);

		// init may call performLogin, which reads etUid and etPwd, so it runs only after
		// readWhatIRemember has filled those fields.
		init();
		initEditextListener();
	}

	private void init() {
		etUid = (EditText) findViewById(R.id.login_uid); // 手机号码
		etPwd = (EditText) findViewById(R.id.login_pwd); // 登陆密码

		btnLogin = (Button) findViewById(R.id.login_go); // 登陆按钮
		btnLogin.setOnClickListener(this);

		btnRegister = (Button) findViewById(R.id.register_go); // 注册按钮
		btnRegister.setOnClickListener(this);

		btnFgtpwd = (TextView) findViewById(R.id.fgtpwd_go); // 忘记密码按钮
		btnFgtpwd.setOnClickListener(this);

		// 读取上次退出前的一些状态
		readWhatIRemember();

		// 检查自动登陆
		final boolean auto_login = getIntent().getBooleanExtra("autologin",
				true);

		// The "autologin" extra defaults to true, so a caller has to pass false explicitly to keep
		// this screen from logging in by itself.
		if (auto_login) {
			checkAutoLogin();
		}
	}

	private void initEditextListener() {
		// Returning true on an Enter key-down marks the event as handled, so Enter does nothing in
		// this field; every other key passes through.
		etUid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						return true;
					}
				}
				return false;
			}
		});

		etPwd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				int action = event.getAction();
				if (action == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Logs in only when the stored user name is non-blank, using the field values
	 * readWhatIRemember already filled; a TTException simply leaves the screen waiting for manual
	 * input.
	 */
	private void checkAutoLogin() {
		try {
			UserPrivacyHandler userHandler = (UserPrivacyHandler) CommandCenter
					.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
			if (userHandler != null) {
				UserPrivacy userPrivacy = userHandler.load();

				if (userPrivacy != null) {
					String userName = userPrivacy.getUserName();
					if (userName != null && userName.trim().length() > 0) {
						performLogin();
					}
				}
			}
		} catch (TTException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && buttonView == cbAutoLogin) {
		} else if (!isChecked) {

		}
	}

	/**
	 * Writes true under both CHECK_STATUS_AUTOLOGIN and CHECK_STATUS_RECORD, so the next
	 * readWhatIRemember also fills the password field.
	 */
	private void saveCheckStatus() { // 保存该用户注册页面那两个checkbox的状态
		SharedPreferences.Editor sharedata = getSharedPreferences(
				MobileLoginActivity.TTMOBILE_CHECK, 0).edit();
		boolean isAutoLogin = true;
		sharedata.putBoolean(CHECK_STATUS_AUTOLOGIN, isAutoLogin);
		sharedata.putBoolean(CHECK_STATUS_RECORD,
				(isAutoLogin ? true : true));
		sharedata.commit();

	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) { // 登陆
			performLogin();
		} else if (v == btnRegister) { // 注册
			// 跳转到注册界面
			Intent intent = new Intent();
			intent.setClass(this, MobileRegisterStep1Activity.class);
			startActivity(intent);
			// Finishing removes this screen from the back stack, so Back from the next screen does
			// not return here.
			finish();
		} else if (v == btnFgtpwd) { // 忘记密码
			// 跳转到忘记密码界面
			Intent intent = new Intent();
			intent.setClass(this, MobileForgetPwdStep1Activity.class);
			startActivity(intent);
			finish();
			AnimTool.animate(AnimTool.AnimationDirection.GOBACK, getWindow().getDecorView());
		}
	}

	/**
	 * Checks run in order (empty account, empty password, account format, password format); the
	 * first failure shows its toast and nothing is sent, so the final branch runs only when both
	 * regexes match.
	 */
	private void performLogin() {
		final String account = etUid.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		if (account == null || account.length() == 0) {
			TTMailApp.showToastMessage(getString(R.string.toast_login_fill_login_data_first));
		} else if (pwd == null || pwd.length() == 0) {
			TTMailApp.showToastMessage(getString(R.string.pwd_format_null_error));
		} else {

			if (account != null && !RegexMatchUtil.uidMatcher(account)) {
				TTMailApp.showToastMessage(getString(R.string.uid_format_error));
			} else if (pwd != null && !RegexMatchUtil.pwdMatcher(pwd)) {
				TTMailApp.showToastMessage(getString(R.string.pwd_format_error));
			} else if (account != null && pwd != null
					&& RegexMatchUtil.uidMatcher(account)
					&& RegexMatchUtil.pwdMatcher(pwd)) {

				ProgressDialogUtil.showLogin(this);

				// 发送登陆命令
				Command command = Command.create("/ttmail/IUserModule/login",
						account, pwd, getAppVersionName(getApplicationContext()));

				command.addOnCommandResultListener(new Command.OnCommandResultListener() {

					@Override
					public void onCommandResult(CommandResult result) {
						// The listener posts the outcome to mhandler instead of touching views
						// itself, so dismissal, toasts and navigation all run in handleMessage.
						if (result.getResultType() == CommandResult.ResultType.Success) {
							Message msg = mhandler
									.obtainMessage(11);
							msg.obj = result.getResult();
							mhandler.sendMessage(msg);
						} else {
							Message msg = mhandler
									.obtainMessage(5);
							msg.obj = result.getError();
							mhandler.sendMessage(msg);
						}
					}
				});

				try {
					CommandCenter.getInstance().sendCommand(command);
				} catch (TTException e) {
					e.printStackTrace();
					Message msg = mhandler
							.obtainMessage(5);
					msg.obj = e;
					mhandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns the package's versionName, or "" when it is null or empty or the package lookup
	 * throws NameNotFoundException.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (null == versionName || versionName.length() <= 0) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Cancels the previous toast first, so quick successive messages replace one another instead
	 * of queueing; a null message shows nothing.
	 */
	private void showToastMessage(String msg) {
		if (msg != null) {
			if (mtoast != null) {
				mtoast.cancel();
			}

			mtoast = Toast.makeText(MobileLoginActivity.this, msg,
					5000);

			mtoast.show();
		}
	}

	@Override
	protected void onResume() {

		// Runs performLogin again on each resume while TTMailApp's upBtn_clicked equals
		// "negativeBtn".
		if ("negativeBtn".equals(TTMailApp.getInstance().upBtn_clicked)) {
			performLogin();
		}
		super.onResume();
	}

	/** 作用是读取上次退出前的一些状态，以便在这次启动的时候显示 **/
	private void readWhatIRemember() {
		UserPrivacyHandler userHandler = null;
		try {
			userHandler = (UserPrivacyHandler) CommandCenter.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e) {
			e.printStackTrace();
		}
		UserPrivacy user = userHandler.load();
		SharedPreferences sharedata = getSharedPreferences(
				MobileLoginActivity.TTMOBILE_CHECK, 0);
		// The user name is always restored; the password is restored only while
		// CHECK_STATUS_RECORD is true, which is its default when the key is absent.
		boolean remember = sharedata.getBoolean(CHECK_STATUS_RECORD, true);
		etUid.setText(user.getUserName());
		/* 记住密码 */
		if (remember) {
			etPwd.setText(user.getPassword());
		} else
			etPwd.setText("");

		/* 自动登陆 */
		sharedata.getBoolean(CHECK_STATUS_AUTOLOGIN, true);
	}

	/**
	 * Prefers the nickname and falls back to the user name; a nickname "Tom" gives "Tom" followed
	 * by the login_success string.
	 */
	private void showWelcomeMessage() {
		UserPrivacyHandler userHandler = null;
		try {
			userHandler = (UserPrivacyHandler) CommandCenter.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e) {
			e.printStackTrace();
		}
		UserPrivacy user = userHandler.load();
		String message;
		// 优先显示昵称，否则显示用户账号
		if (user.getNickName() != null) {
			message = user.getNickName();
		} else {
			message = user.getUserName();
		}
		showToastMessage(message + getString(R.string.login_success));
	}

	/**
	 * Builds a ContactVo for the current user from the stored privacy record through ModuleManager
	 * rather than CommandCenter; a null photo URL becomes "", and the uid fills both the contact
	 * id and the contact user id.
	 */
	public static ContactVo getUserContactVo() {
		ContactVo vo = new ContactVo();

		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
				.newModule(IUserPrivacyModule.class);

		UserPrivacyHandler handler = UserPrivacyModule
				.getUserPrivacyHandler();

		UserPrivacy privacy = handler.load();

		String icon = privacy.getPhotoUrl();
		if (icon == null)
			icon = "";

		vo.setIcon(icon);
		vo.setContactId(privacy.getUid());
		vo.setPhoneNum(privacy.getRegisteAccount());
		vo.setNickName(privacy.getNickName());
		vo.setSpellingName(privacy.getSpellingName());
		vo.setContactUserId(privacy.getUid());

		return vo;
	}

	private void processLoginResult(Intent intent)
	{
		// -1 is the default when LOGIN_RETURN_TYPE is absent, and such Intents are ignored.
		int type = intent.getIntExtra(LOGIN_RETURN_TYPE, -1);

		if (type == -1)
			return;

		switch (type) {
		case MobileLoginActivity.LOGIN_RETURN_TYPE_SUCCESS:
			showWelcomeMessage();
			saveCheckStatus();

			Intent i = new Intent();
			// Copies this screen's incoming extras onto the next Intent so data passed in (for
			// example by a share) reaches the target screen.
			i.putExtras(getIntent());
			if (TTMailApp.getInstance().image_from_share) {
				i.setClass(this, NewMailFromShareActivity.class);
			} else {
				i.setClass(this, TTMailActivityGroup.class);
			}
			startActivity(i);
			finish();
			AnimTool.animate(AnimTool.AnimationDirection.GOBACK, getWindow().getDecorView());
			break;

		case MobileLoginActivity.LOGIN_RETURN_TYPE_PARAM_ERR:
		case MobileLoginActivity.LOGIN_RETURN_TYPE_LOGIN_ERR:
		case MobileLoginActivity.LOGIN_RETURN_TYPE_CONTACT_ERR: {
			String msg = intent
					.getStringExtra(MobileLoginActivity.LOGIN_RETURN_MSG);
			// The message comes from LOGIN_RETURN_MSG; when it is absent, showToastMessage shows
			// nothing.
			showToastMessage(msg);
		}
			break;
		case MobileLoginActivity.LOGIN_RETURN_TYPE_UPGRADE:
			String msg = intent
					.getStringExtra(MobileLoginActivity.LOGIN_RETURN_MSG);
			// For the upgrade type a toast appears only when no message was supplied, and then it
			// shows login_failed.
			if (msg == null) {
				showToastMessage(getString(R.string.login_failed));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result skips all handling and only calls the superclass.
		if (resultCode == Activity.RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case REQUEST_ACTIVITY_DOWNLOAD: {
			if (data != null) {
				Toast.makeText(this, data.getStringExtra("result"),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case REQUEST_ACTIVITY_LOGIN_WAITING:
			if (data == null)
				return;
			processLoginResult(data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
