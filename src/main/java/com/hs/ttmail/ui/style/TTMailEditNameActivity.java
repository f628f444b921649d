/*
 * Lets the user change their nickname. The field starts with the nickname loaded from UserPrivacy.
 * The right header button checks the new name and sends updateUserNickName as a command with a
 * result listener, and the left button just closes the screen. The listener only posts
 * EDIT_NAME_SUCCESS or EDIT_NAME_FAILED to the handler, which does all UI work. On success the
 * handler saves the name into UserPrivacy, sets EDIT_NAME_RESULT_CODE, broadcasts
 * com.hs.ttmail.changedUserInfo and finishes; on failure it shows a toast and the screen stays
 * open.
 */
package com.hs.ttmail.ui.style;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.Command.OnCommandResultListener;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.command.CommandResult.ResultType;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.RegexMatchUtil;

public class TTMailEditNameActivity extends BaseActivity {
	
	private EditText new_name;
	private UserPrivacy privacy;

	/**
	 * Message codes passed from the command listener to the handler; the two values only need to
	 * differ from each other.
	 */
	private static final int EDIT_NAME_SUCCESS = 1101;
	private static final int EDIT_NAME_FAILED = 1102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name_activity);
		initView();
		initHeader();
	}

	private void initView() {
		privacy = getUserPrivacy();
		new_name = (EditText) findViewById(R.id.edit_name);
		new_name.setText(privacy.getNickName());
		// Puts the cursor after the last character, so typing adds to the current name.
		Selection.setSelection(new_name.getEditableText(), new_name.getText().length());
	}

	/**
	 * Loads UserPrivacy through a module from ModuleManager, whereas the success handler below
	 * uses TTMailApp's UserPrivacyHandler.
	 */
	public UserPrivacy getUserPrivacy() {
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
				.newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
		UserPrivacy privacy = handler.load();
		return privacy;
	}

	private void initHeader() {
		MobileHeader header = (MobileHeader) findViewById(R.id.mobile_header);
		header.setTitleText(getResources().getString(R.string.modify_name));
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setLeftButtonText(getResources().getString(R.string.dialog_edittext_cancel));
		header.setLeftButtonMarging(10, 0, 0, 0);
		header.setRightButtonText(getResources().getString(R.string.image_save_btn));
		header.setRightButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setRightButtonPadding(0, 0, 10, 0);
		header.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		header.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = new_name.getText().toString();
				// Only the empty string is rejected here. Whitespace is not trimmed, so a name
				// made of spaces is passed to RegexMatchUtil.nameMatcher unchanged.
				if (newName != null && !"".equals(newName)) {
					if (RegexMatchUtil.nameMatcher(newName)) {
						// Reads the field again instead of using newName; both hold the same text
						// at this point.
						editUserName(new_name.getText().toString());
					} else {
						Toast.makeText(TTMailEditNameActivity.this,
								getString(R.string.name_format_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(TTMailEditNameActivity.this, 
							getString(R.string.modify_name_error), Toast.LENGTH_SHORT).show();
				}
			}
		});
		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}

	/**
	 * The listener turns every result type other than Success, Failed included, into
	 * EDIT_NAME_FAILED. It passes the name in msg.obj, so the handler saves exactly the name that
	 * was sent. A TTException from sendCommand is only printed, so no message is posted and no
	 * toast appears.
	 */
	private void editUserName(final String newName) {
		Command command = Command.create("/ttmail/IUserModule/updateUserNickName", newName);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					Message message = new Message();
					message.obj = newName;
					message.what = EDIT_NAME_SUCCESS;
					handler.sendMessage(message);
					break;
				case Failed:
					handler.sendEmptyMessage(EDIT_NAME_FAILED);
					break;

				default:
					handler.sendEmptyMessage(EDIT_NAME_FAILED);
					break;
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
	 * Each branch dismisses the progress dialog first, whichever code arrives, including unknown
	 * ones that fall into default.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_NAME_SUCCESS:
				ProgressDialogUtil.dismiss(TTMailEditNameActivity.this);
				String newName = (String) msg.obj;
				// The nickname is saved locally only after the command reports Success. An empty
				// name in msg.obj leaves the screen open with no toast.
				if(newName != null && !"".equals(newName)){
					UserPrivacyHandler userPrivacyHandler = TTMailApp
							.getInstance().getUserPrivacyHandler();
					UserPrivacy user = userPrivacyHandler.load();
					user.setNickName(newName);
					userPrivacyHandler.save(user);

					Toast.makeText(TTMailEditNameActivity.this,
							getString(R.string.modify_name_success), Toast.LENGTH_SHORT).show();

					// setResult runs before finish, so the caller receives EDIT_NAME_RESULT_CODE.
					// The broadcast reaches any receiver registered for
					// com.hs.ttmail.changedUserInfo.
					setResult(TTMailSettingActivity.EDIT_NAME_RESULT_CODE);
					Intent intent = new Intent(
							"com.hs.ttmail.changedUserInfo");
					sendBroadcast(intent);
					finish();
				}
				break;
			case EDIT_NAME_FAILED:
				ProgressDialogUtil.dismiss(TTMailEditNameActivity.this);
				Toast.makeText(TTMailEditNameActivity.this,
						getString(R.string.modify_name_failed), Toast.LENGTH_SHORT).show();
				break;
			default:
				ProgressDialogUtil.dismiss(TTMailEditNameActivity.this);
				Toast.makeText(TTMailEditNameActivity.this,
						getString(R.string.modify_name_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
