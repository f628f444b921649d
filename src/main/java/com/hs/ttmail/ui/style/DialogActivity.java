/*
 * Shows an upgrade prompt built from a Version passed as the serializable extra "version".
 * onCreate copies the version fields into instance fields and composes the message text. It shows
 * the forced dialog when mustup is "1" and the optional dialog otherwise, and onCreateDialog
 * builds both from those fields. Either positive button records the choice on TTMailApp and starts
 * TTMobileDownloadActivity with the URL. The optional dialog's negative button sets hasCheckUp and
 * closes this activity.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.vo.Version;

public class DialogActivity extends Activity {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, so the two values must
	 * differ.
	 */
	public static final int UPGRADE_NOTICE = 0;
	public static final int MUST_UPGRADE_NOTICE = 1;
	private String upCode = null, newVersion = null, upDesc = null,
			upUrl = null, upSize = null;
	String msg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called before setContentView, which the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_update);

		ProgressDialogUtil.dismissAll();

		Intent intent = getIntent();
		if (intent != null) {
			Version version = (Version) intent
					.getSerializableExtra("version");
			if (version != null) {
				upCode = version.getMustup();
				newVersion = version.getVersion();
				upDesc = version.getDesc();
				upUrl = version.getUrl();
				upSize = version.getSize();
				// String.valueOf turns a null description into the text "null" instead of
				// throwing. For example, desc "Fixes", version "2.1" and size "3MB" give: Fixes, a
				// blank line, the update_version label with 2.1, a newline, then the update_size
				// label with 3MB.
				msg = new StringBuilder(String.valueOf(upDesc))
						.append("\n\n")
						.append(getString(R.string.update_version))
						.append(newVersion).append("\n")
						.append(getString(R.string.update_size)).append(upSize)
						.toString();
			}
		}

		// A missing intent, a missing version or any mustup other than "1" leads to the optional
		// dialog, and in that case msg may still be null.
		if ("1".equals(upCode)) {
			showDialog(MUST_UPGRADE_NOTICE);
		} else {
			showDialog(UPGRADE_NOTICE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		// 建议更新
		case UPGRADE_NOTICE: {
			// setCancelable(false) stops Back from dismissing the prompt, so the user has to pick
			// a button.
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert_dialog_update_title_msg))
					.setCancelable(false)
					.setMessage(msg)
					.setPositiveButton(
							getString(R.string.alert_dialog_confirm_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 保存用户点击的是哪个按钮
									TTMailApp.getInstance().upBtn_clicked = "positiveBtn";

									// 跳转到下载Activity
									Intent intent2 = new Intent(DialogActivity.this,
											TTMobileDownloadActivity.class);
									// Without a URL, the download activity starts with no "Url"
									// extra.
									if (upUrl != null) {
										intent2.putExtra("Url", upUrl);
									}
									startActivity(intent2);
									finish();
								}
							})
					.setNegativeButton(
							getString(R.string.alert_dialog_update_cancel_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 保存用户点击的是哪个按钮，并标记已检查过更新
									TTMailApp.getInstance().upBtn_clicked = "negativeBtn";
									TTMailApp.getInstance().hasCheckUp = true;
									// removeDialog drops the managed dialog, so a later showDialog
									// with this id builds it again from the current fields.
									removeDialog(UPGRADE_NOTICE);
									finish();
								}
							}).create();
		}
			break;
		// 强制更新
		case MUST_UPGRADE_NOTICE: {
			// The forced variant has no negative button and cannot be cancelled, so starting the
			// download is the only way out. Its must-upgrade text is placed on its own line above
			// msg.
			dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.alert_dialog_update_title_msg))
					.setCancelable(false)
					.setMessage(
							getString(R.string.alert_dialog_update_must_msg) + "\n" + msg)
					.setPositiveButton(
							getString(R.string.alert_dialog_update_confirm_btn),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 保存用户点击的是哪个按钮
									TTMailApp.getInstance().upBtn_clicked = "positiveBtn";

									Intent intent2 = new Intent(DialogActivity.this,
											TTMobileDownloadActivity.class);
									if (upUrl != null) {
										intent2.putExtra("Url", upUrl);
									}
									startActivity(intent2);

									finish();
									finish();
								}
							}).create();
		}
			break;
		default:
			// Unknown ids fall back to the Activity default, which returns null.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
