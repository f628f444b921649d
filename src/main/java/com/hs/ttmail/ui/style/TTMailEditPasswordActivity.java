/*
 * Lets the user change their password: the header's right button checks the three input fields,
 * sends a password-change command with the current and new password, and a Handler turns the
 * command's outcome into feedback on screen. The command listener posts one of three message codes
 * to the handler. The handler dismisses the loading dialog opened before sending and shows a
 * toast. On success it also writes the new password into the locally stored UserPrivacy record and
 * closes the screen. The registered account is read once in initView from that stored record.
 */
package com.hs.ttmail.ui.style;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ProgressDialogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TTMailEditPasswordActivity extends BaseActivity {
	
	private TextView password_text;
	private TextView new_password_text;
	private TextView confirm_password_text;
	private UserPrivacy privacy;
	private String userPhoneNum;
	 
	/**
	 * Message codes exchanged between the command listener and the handler; they only need to
	 * differ from each other within this activity.
	 */
	private static final int EDIT_PASSWORD_SUCCESS = 1101;
	private static final int EDIT_PASSWORD_FAILED = 1102;
	private static final int ERROR_CURRENT_PASSWORD = 1103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password_activity);
		initHeader();
		initView();
	}

	private void initView() {
		password_text = (TextView)findViewById(R.id.password_text);
		new_password_text = (TextView)findViewById(R.id.new_password_text);
		confirm_password_text = (TextView)findViewById(R.id.confirm_password_text);
		
		// Must run after setContentView; the account is read once from the stored privacy record
		// and kept for the life of this screen.
		privacy = getUserPrivacy();
		userPhoneNum = privacy.getRegisteAccount();
	}
	
	private void initHeader() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getResources().getString(R.string.modify_password));
		header.setLeftButtonImageBackgroundResource(
				R.drawable.btn_save_name_selector);
		header.setLeftButtonText(getResources().getString(R.string.dialog_edittext_cancel));
		header.setLeftButtonMarging(10, 0, 0, 0);

		header.setRightButtonText(getResources().getString(R.string.image_save_btn));
		header.setRightButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setRightButtonPadding(0, 0, 10, 0);

		// Cancel simply closes the screen without sending anything.
		header.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				finish();
			}
		});
		
		header.setRightButtonOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				String current_pwd = password_text.getText().toString();
				String new_pwd = new_password_text.getText().toString();
				String confirm_pwd = confirm_password_text.getText().toString();
				// Checks run in a fixed order and stop at the first failure, so only one toast
				// appears: empty current password, empty new password, new password format, empty
				// confirmation, confirmation format, then equality.
				if (current_pwd==null || "".equals(current_pwd)) {
					Toast.makeText(TTMailEditPasswordActivity.this, "请输入当前密码", Toast.LENGTH_SHORT).show();
				} else if (new_pwd==null || "".equals(new_pwd)) {
					Toast.makeText(TTMailEditPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else if (pwdMatcher(new_pwd)){
					if (confirm_pwd==null || "".equals(confirm_pwd)) {
						Toast.makeText(TTMailEditPasswordActivity.this, "请输入确认密码", Toast.LENGTH_SHORT).show();
					} else if (pwdMatcher(confirm_pwd)) {
						if (confirm_pwd.equals(new_pwd)) {
							editUserPassword(userPhoneNum, current_pwd, new_pwd);
						} else {
							Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.user_edit_psw_confirm2), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.user_edit_psw_confirm2), Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.user_new_psw_unillegal), Toast.LENGTH_SHORT).show();
				}
			}
		});

		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}
	
	
	/**
	 * Shows the loading dialog, then sends the change command whose arguments are the old and new
	 * password; the listener maps the result to handler messages. A TTException from sending is
	 * only printed.
	 */
	protected void editUserPassword(String phoneNum, String oldPswStr,
			final String newPswStr) {
		showLoading();
		Command command = Command.create(
				"/ttmail/IUserModule/changePasswordByUIdAndOldPassword",
				 oldPswStr,newPswStr);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					// The Success result carries an Integer status: 1 means the password was
					// changed, 2 means the current password was wrong.
					int data = (Integer) result.getResult();
					
					if (data == 1) {
						Message message = new Message();
						// The new password travels in obj so the handler can store it locally
						// after the change succeeds.
						message.obj = newPswStr;
						message.what = EDIT_PASSWORD_SUCCESS;
						handler.sendMessage(message);
					}else if (data == 2) {
						handler.sendEmptyMessage(ERROR_CURRENT_PASSWORD);
					}
					break;
				// Failed and every other result type are both reported as a generic failure.
				case Failed:
					handler.sendEmptyMessage(EDIT_PASSWORD_FAILED);
					break;
				default:
					handler.sendEmptyMessage(EDIT_PASSWORD_FAILED);
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancelling only dismisses the dialog; the command already sent keeps going and its result
	 * can still reach the handler.
	 */
	protected void showLoading() {
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main thread's looper and the command listener can hand UI work over by
	 * posting here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_PASSWORD_SUCCESS:
				ProgressDialogUtil.dismiss(TTMailEditPasswordActivity.this);
				String newPwd = (String)msg.obj;
				// Validation before sending already rules out an empty new password; this check
				// keeps an empty value from ever overwriting the stored one.
				if (newPwd!=null && !"".equals(newPwd)) {
					UserPrivacyHandler userPrivacyHandler = 
							TTMailApp.getInstance().getUserPrivacyHandler();
					// Reloads the record from the app-wide handler, changes only its password and
					// saves it back, so the remembered password is the one just accepted.
					UserPrivacy user = userPrivacyHandler.load();
					user.setPassword(newPwd);
					userPrivacyHandler.save(user);
					Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			case EDIT_PASSWORD_FAILED:
				ProgressDialogUtil.dismiss(TTMailEditPasswordActivity.this);
				Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.modify_password_failed), Toast.LENGTH_SHORT).show();
				break;
			case ERROR_CURRENT_PASSWORD:
				ProgressDialogUtil.dismiss(TTMailEditPasswordActivity.this);
				Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.user_edit_psw_notcur), Toast.LENGTH_SHORT).show();
				break;
			default:
				ProgressDialogUtil.dismiss(TTMailEditPasswordActivity.this);
				Toast.makeText(TTMailEditPasswordActivity.this, getString(R.string.modify_password_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public Boolean pwdMatcher(String content) {    
		Boolean flag = false;    
		// matches() requires the whole input to fit, so "abc123" passes while "ab12" (4
		// characters) or any 21-character string fails; only ASCII letters and digits are allowed.
		String regEx = "[A-Za-z0-9]{6,20}$";    
		Pattern pattern = Pattern.compile(regEx);    
		Matcher matcher = pattern.matcher(content);    
		flag = matcher.matches();    
		return flag;    
		} 
	
	
	/**
	 * Gets the privacy handler through a module created by ModuleManager and returns the record it
	 * loads.
	 */
	private UserPrivacy getUserPrivacy() {
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
				.newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule
				.getUserPrivacyHandler();
		UserPrivacy privacy = handler.load();
		return privacy;
	}
}
