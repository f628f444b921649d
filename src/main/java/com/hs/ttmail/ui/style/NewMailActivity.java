/*
 * Runs the compose-mail screen. The user picks recipients as chips in an autocomplete field or
 * from a contact picker, then adds a title, a body, and optionally a photo and a location before
 * sending. At startup, cached contacts are read on a worker thread; if the cache is empty, a
 * server command fetches them and writes them back to the cache through a service. Worker threads
 * and command callbacks never touch views: they post codes to the Handler, which updates the UI on
 * the main thread or starts the next step. Sending goes from publicOperate to createWshiper,
 * passing first through uploadPhotoThread when a photo is attached.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.command.CommandResult.ResultType;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.TTMailMainActivity;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.net.impl.ResourceModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.ui.util.AutoMatchAdapter;
import com.hs.ttmail.ui.util.MultiAutoMatchAdapter;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.WidgetDrawableSpan;
import com.hs.ttmail.ui.view.MultiAutoCompleteView;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.util.TTUtil;
import com.hs.ttmail.util.TTVoicecloudUtil;
import com.hs.ttmail.util.TTVoicecloudUtil.VoiceRecogCallback;
import com.hs.ttmail.util.MobileUIConstant;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.LocaltionVo;
import com.hs.ttmail.vo.MailVo;
import com.iflytek.speech.SpeechError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发邮件界面
 */
public class NewMailActivity extends Activity implements OnClickListener {

	/**
	 * Message codes for the handler's switch; together with ADD_ATTACHMENT_FROM_NEWMAILACTIVITY
	 * they must stay distinct, since one switch dispatches on all of them.
	 */
	private final int ALLCONTACTS_DOWNLOADED = 1;

	private final int ALLCONTACTS_DOWNLOAD_FAILED = 2;

	private static final int SEND_WHISPER_SUCCESS = 0;

	private static final int LOAD_CONTACTS = 5;
	private static final int AUTO_MATH_LIST = 8;

	private static final int UPLOAD_IMAGE = 16;

	private static final int AUTOMATCH_CONTACT = 7;

	private static final int SET_ADDREPLY_BTN_BACKGROUND = 17;

	private static final int SEND_WHISPER_FAILED = 3;

	public static final int UPLOAD_PHOTO_SUCCESS = 12;

	protected static final int RESET_TAKEPHOTO_AND_LOCATION = 18;

	public static final int UPLOAD_PHOTO_FAILED = 13;

	private static final int SELECT_IMG_SUCC = 15;

	private static final int RESET_TAKEPHOTO_AND_ADDBTN = 14;

	private static final int SHARE_IMG_SUCC = 20;

	private static final int DOWNLOAD_USER_ICON_SUCCESS = 21;

	private static final int DOWNLOAD_USER_ICON_FAILED = 22;

	private InputMethodManager imm;

	private Button btnAddReply;

	private ScrollView scrollView;

	private ResizeLayout rootLayout;

	private String filename;

	private String from;

	private RelativeLayout receiver_layout;

	private int deleteIndex;

	private boolean isDelete;

	private static final int INVALIDATE_NEWMAILCONTACT_VIEW = 4;

	private boolean hasKeyDownDel;

	/**
	 * Guards the add-contact button. addContactoperate clears it when it launches the picker, and
	 * onResume sets it again, so a second tap before the picker opens does not launch it twice.
	 */
	private boolean isCanPressed;

	MultiAutoCompleteView tv_multiAutoComplete;

	private String user_icon_path;

	private Bitmap bitmap;

	/**
	 * Selected recipients, in the order their chips appear. touchDelete, OffsetDelete and state 30
	 * remove entries by position and rely on that order. addContactoperate casts this list to
	 * ArrayList, so it must remain one.
	 */
	List<ContactVo> addContactList = new ArrayList<ContactVo>();

	/**
	 * Built by publicOperate and read again when an upload succeeds, so it must be set before
	 * UPLOAD_IMAGE is posted.
	 */
	private String[] phoneNums;

	public static final int ADD_CONTACT_FROM_NEWMAILACTIVITY = 10;

	public static final int ADD_ATTACHMENT_FROM_NEWMAILACTIVITY = 11;

	private AutoMatchAdapter<ContactVo> adapter;

	/**
	 * Backing list for the autocomplete adapter. The cache read or the server download replaces it
	 * wholesale rather than merging into it.
	 */
	private List<ContactVo> contratList;

	boolean indexFleg = false;

	private ImageView addContactBtn;

	private String whisperName = "";

	private EditText newMailTitle;

	private EditText newMailContent;

	private ImageView takePhotoImg;

	MultiAutoMatchAdapter multiAdapter;

	private LinearLayout bottom_layout;

	private Button lbsBTN;

	private TextView localAddress;

	public static TTMailDbAdapter db;

	private int postion;

	/**
	 * Cap applied to the body on the no-title send path; it matches the literal 5000 in the body
	 * watcher in initBottomListener.
	 */
	private int maxTextLength = 5000;

	/**
	 * Holds "name" (a timestamp used as the upload file name) and "imgUrl" (the local path) of the
	 * attached photo. Null means no photo, which is what the send, cancel and button-state checks
	 * test.
	 */
	private Bundle imgBundle;

	private EditText newMailcontact;

	/**
	 * Location chosen in LBSSearchResultActivity and passed into the send command; null means no
	 * location.
	 */
	private LocaltionVo currentLocaltionVo;

	private UserPrivacy userPrivacy;

	/**
	 * Trimmed body captured at send time, so the upload-success path can reuse it after the photo
	 * upload finishes.
	 */
	private String content = "";

	/**
	 * Created on the main thread together with the activity, so every case runs there; background
	 * threads only post codes to it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHARE_IMG_SUCC:

				try {
					// Decodes a reduced copy of the chosen image for the thumbnail. A null result
					// leaves the previous picture in place.
					Bitmap bit = ImageUtil.ImageCompression(imgBundle
							.getString("imgUrl"), 2, 10);
					if (bit != null) {
						ResourcesUtil.putBitmap(bit, takePhotoImg);
						resetBtnAddReplyBackground();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case INVALIDATE_NEWMAILCONTACT_VIEW:

				// Redraws the scroll area and brings the recipient row to the front after
				// onActivityResult rebuilds its chips.
				scrollView.invalidate();
				receiver_layout.bringToFront();
				receiver_layout.invalidate();
				break;
			case SEND_WHISPER_SUCCESS:
				// On success the loading dialog closes, a toast shows, and the activity finishes
				// with a result code.
				ProgressDialogUtil.dismissAll();
				Toast.makeText(NewMailActivity.this,
						getString(R.string.successful_release),
						Toast.LENGTH_LONG).show();
				// The result code tells the caller a mail was sent, as opposed to the user cancelling.
				setResult(TTMailMainActivity.NEWMAIL_ACTIVITY_RESULT_CODE);
				finish();
				break;
			case SEND_WHISPER_FAILED:
				ProgressDialogUtil.dismissAll();
				Toast.makeText(NewMailActivity.this,
						getString(R.string.failure_of_release),
						Toast.LENGTH_LONG).show();
				break;
			case ALLCONTACTS_DOWNLOADED:
				// The autocomplete is built only after the download has filled contratList; on
				// failure the dialog just closes and no adapter is set.
				ProgressDialogUtil.dismiss(NewMailActivity.this);
				initAutoComplete();
				break;
			case LOAD_CONTACTS:

				// The cache was empty, so the contacts are fetched from the server; the command's
				// callback posts the next code.
				loadAllTTContacts();
				break;

			case ALLCONTACTS_DOWNLOAD_FAILED:
				ProgressDialogUtil.dismiss(NewMailActivity.this);
				break;

			case AUTO_MATH_LIST:
				initAutoComplete();
				ProgressDialogUtil.dismiss(NewMailActivity.this);
				break;

			case ADD_ATTACHMENT_FROM_NEWMAILACTIVITY:
				Intent intent = (Intent) msg.obj;
				if (intent == null) {
					Toast.makeText(NewMailActivity.this, "选择附件失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// This case only reports failure; a type that does resolve is not acted on here.
				String type = getAttachmentType(intent);
				if (TextUtils.isEmpty(type)) {
					Toast.makeText(NewMailActivity.this, "选择附件失败,类型拿不到",
							Toast.LENGTH_SHORT).show();
				}
				break;

			case SET_ADDREPLY_BTN_BACKGROUND:
				resetBtnAddReplyBackground();
				break;

			case UPLOAD_PHOTO_SUCCESS:

				// The resource id from the upload becomes a one-element array, which JSONUtil
				// joins for the send command together with the phone numbers and body captured by
				// publicOperate.
				String rid = (String) msg.obj;
				String[] rids = { rid };
				createWshiper(newMailTitle.getText().toString(), content,
						JSONUtil.joinArray(rids), phoneNums, 0);

				break;

			case UPLOAD_PHOTO_FAILED:
				ProgressDialogUtil.dismiss(NewMailActivity.this);
				Toast.makeText(NewMailActivity.this, "发送邮件失败",
						Toast.LENGTH_SHORT).show();
				break;

			case UPLOAD_IMAGE:

				// The dialog lets the user cancel pending commands, while the upload itself runs
				// off the main thread.
				showLoadingDialog();
				Bundle data = msg.getData();
				new uploadPhotoThread(data.getString("name"), data
						.getString("imgUrl")).start();

				break;

			case SELECT_IMG_SUCC:
				try {
					Bitmap bit = ImageUtil.ImageCompression(imgBundle
							.getString("imgUrl"), 2, 10);
					if (bit != null) {
						ResourcesUtil.putBitmap(bit, takePhotoImg);
						resetBtnAddReplyBackground();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;

			// Drops the attached photo: restores the camera icon and clears imgBundle so that
			// sending and the button state ignore it.
			case RESET_TAKEPHOTO_AND_ADDBTN:
				ResourcesUtil.putDrawable(NewMailActivity.this,
						R.drawable.detail_take_photo_selector1, takePhotoImg);
				imgBundle = null;
				resetBtnAddReplyBackground();
				break;

			// Drops the location: turns the button icon off, hides the address and clears
			// currentLocaltionVo so it is not sent.
			case RESET_TAKEPHOTO_AND_LOCATION:
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.orca_composer_location_off_selector));
				localAddress.setVisibility(View.GONE);
				localAddress.setText("");
				currentLocaltionVo = null;
				resetBtnAddReplyBackground();
				break;

			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before setListener, because the listeners are attached to views that init
		// looks up.
		init();
		setListener();
	}

	@Override
	protected void onResume() {
		// Re-enables the add-contact button on returning from the picker; see isCanPressed.
		isCanPressed = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isCanPressed = true;
		super.onPause();
	}

	private void setListener() {
		rootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A smaller height with a known old height means the soft keyboard opened. Posting
				// the scroll lets it run after the new layout. An old height of zero marks the
				// first layout pass and is skipped.
				if (oldh != 0 && h < oldh) {
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(0, scrollView.getBottom() + 100);
						}
					});
				}
			}
		});

		scrollView.setAddStatesFromChildren(true);
		newMailTitle.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter on the title moves focus to the body and is consumed, so no newline enters
				// the title.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					newMailContent.requestFocus();
					return true;
				}
				return false;
			}
		});

		newMailTitleTextLengthListener();
		newMailContentTextLengthListener();

		// Focusing the title or body runs clearNoStr, which discards any text typed in the
		// recipient field that never became a chip.
		setNewMailcontactClearListener(newMailContent);
		setNewMailcontactClearListener(newMailTitle);
	}

	private void setNewMailcontactClearListener(View view) {
		view.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					clearNoStr();
				}
			}
		});
	}

	protected void resetLbsBtnBackground() {
		// Keeps the button icon in step with currentLocaltionVo: off when no location is set, on
		// otherwise.
		if (currentLocaltionVo == null) {
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orca_composer_location_off_selector));

		} else {
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.orca_composer_location_on_selector));

		}
	}

	private void init() {
		// requestWindowFeature has to come before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_mail2);
		initHeader();
		initContentView();
		initBottom();
		try {
			// The loading dialog opened here is closed by the handler once the contact list is
			// ready or the download has failed.
			showDiaLoding();
			getContact();
		} catch (Exception e) {
		}
	}

	private void initAutoComplete() {
		multiAdapter = new MultiAutoMatchAdapter(this,
				R.layout.new_mail_whisper_member_item2, contratList);
		tv_multiAutoComplete.setAdapter(multiAdapter);
		// A threshold of 0 lets the dropdown appear before any character is typed.
		tv_multiAutoComplete.setThreshold(0);
		tv_multiAutoComplete.initMultiAutoCompleteView(this,
				tv_multiAutoComplete);
		tv_multiAutoComplete
				.setTokenizer(new MultiAutoCompleteView.MultiTokenizer());
		tv_multiAutoComplete.setDropDownWidth(Constants.SCREEN_WIDTH);
		tv_multiAutoComplete.setFocusable(true);
		tv_multiAutoComplete.setFocusableInTouchMode(true);
		tv_multiAutoComplete.requestFocus();

		tv_multiAutoComplete
				.setTask(new MultiAutoCompleteView.MultiTask() {
					@Override
					public void afterTextChanged(int state) {
						// The view reports numeric states. State 30 removes the last selected
						// recipient; state 31 only refreshes the send button.
						switch (state) {
						case 30:
							NewMailActivity.this.addContactList
									.remove(NewMailActivity.this.addContactList
											.size() - 1);
							break;
						case 31:
							NewMailActivity.this.handler
									.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);
							break;

						}

					}

					@Override
					public void touchDelete(int i) {
						NewMailActivity.this.addContactList.remove(i);
					}

					@Override
					public void onDropDownItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The adapter gives the row's phone number, which is the key of the
						// app-wide contact map. A contact picked twice is added only once, and it
						// is stored in the map if it is missing there.
						ContactVo vo = TTMailApp
								.getInstance().ttContactMap
								.get(NewMailActivity.this.multiAdapter
										.getItemPhoneNum(position));
						if (!NewMailActivity.this.addContactList
								.contains(vo)) {
							NewMailActivity.this.addContactList
									.add(vo);
						}

						if (!TTMailApp.getInstance().ttContactMap
								.containsKey(vo.getPhoneNum())) {
							TTMailApp.getInstance().ttContactMap.put(
									vo.getPhoneNum(), vo);
						}

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same discard check as the header's cancel button instead of
		// closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelOperate();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initBottom() {
		bottom_layout = (LinearLayout) findViewById(R.id.content_layout);
		takePhotoImg = (ImageView) findViewById(R.id.take_photo_img);
		lbsBTN = (Button) findViewById(R.id.lbs_btn);
		localAddress = (TextView) findViewById(R.id.local_address);
		newMailContent = (EditText) findViewById(R.id.whisper_center_edit);
		btnAddReply = (Button) findViewById(R.id.whisper_publish_btn);

		newMailContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling to the EditText itself.
				return false;
			}
		});
		initBottomListener();
	}

	private void initBottomListener() {
		lbsBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearNoStr();
				// Acts as a toggle: a set location is cleared; otherwise the picker opens with
				// request code 39, which onActivityResult matches.
				if (currentLocaltionVo != null) {
					lbsBTN
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.orca_composer_location_off_selector));
					localAddress.setVisibility(View.GONE);
					localAddress.setText("");
					currentLocaltionVo = null;
					resetBtnAddReplyBackground();
				} else {

					Intent intent = new Intent();
					intent.setClass(NewMailActivity.this,
							LBSSearchResultActivity.class);
					startActivityForResult(intent, 39);
				}
			}
		});

		takePhotoImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearNoStr();
				createTakeDialog();
			}
		});

		btnAddReply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearNoStr();
				publicOperate();
			}
		});

		// A second watcher on the body, alongside newMailContentTextLengthListener; both run on
		// every change. Once isEdit turns false it is never set back, so every later change also
		// moves the cursor to the end.
		newMailContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isEdit) {
					Editable etext = newMailContent.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// temp is the same Editable as s, so it already holds the new length here. All
				// text past 5000 characters is removed at once, a keystroke's or a paste's.
				if (temp.length() > 5000) {
					Toast.makeText(NewMailActivity.this,
							getString(R.string.str_num_out), Toast.LENGTH_SHORT)
							.show();
					isEdit = false;
					s.delete(5000, temp.length());
					// setText fires this watcher again with the trimmed text, which is now within
					// the limit, so that pass only refreshes the button.
					newMailContent.setText(s);
				}
				resetBtnAddReplyBackground();
			}
		});

	}

	private void initHeader() {
		MobileHeader header = (MobileHeader) findViewById(R.id.new_mail_header);
		header
				.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setLeftButtonText(getResources().getString(
				R.string.dialog_edittext_cancel));
		header.setLeftButtonMarging(10, 0, 0, 0);
		header.setTitleText(getResources().getString(R.string.new_mail_title));
		header.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOperate();
			}
		});
		header.setHeaderType(1);

	}

	private void initContentView() {

		from = getIntent().getStringExtra("from");

		rootLayout = (ResizeLayout) findViewById(R.id.root_rsLayout);
		scrollView = (ScrollView) findViewById(R.id.scrooll_view);
		addContactBtn = (ImageView) findViewById(R.id.new_add_contact_btn);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		receiver_layout = (RelativeLayout) findViewById(R.id.shoujianren_layout);

		addContactBtn.setOnClickListener(this);

		// Starts empty so the adapter has a list even before the contacts load.
		contratList = new ArrayList<ContactVo>();

		newMailTitle = (EditText) findViewById(R.id.new_et_title);

		tv_multiAutoComplete = (MultiAutoCompleteView) findViewById(R.id.autocomplete_textview);
	}

	private void createTakeDialog() {
		LayoutInflater mInflater = getLayoutInflater();
		LinearLayout view = (LinearLayout) mInflater.inflate(
				R.layout.modify_icon_dialog, null);
		Button pick_local_picture = (Button) view
				.findViewById(R.id.pick_local_picture_text);
		Button take_photo = (Button) view.findViewById(R.id.take_photo_text);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.bottomMargin = 10;

		Button record_btn = (Button) mInflater.inflate(R.layout.new_dialog_btn,
				null);
		record_btn.setLayoutParams(params);
		record_btn.setText("语音");
		view.addView(record_btn, 2);

		record_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				showVoiceDialog();
			}
		});

		if (imgBundle != null) {
			Button delete_photo_btn = (Button) mInflater.inflate(
					R.layout.new_dialog_btn, null);
			delete_photo_btn.setLayoutParams(params);
			view.addView(delete_photo_btn, 3);
			delete_photo_btn.setText("删除照片");
			delete_photo_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(RESET_TAKEPHOTO_AND_ADDBTN);
					dialog.dismiss();
				}
			});
		}

		// Options are inserted at fixed child indexes: voice goes at 2 and location at 3. A
		// "delete photo" entry put at 3 is pushed down by each later insert. With both a photo and
		// a location the order ends voice, location, delete location, delete photo.
		Button location_btn = (Button) mInflater.inflate(
				R.layout.new_dialog_btn, null);
		location_btn.setLayoutParams(params);
		location_btn.setText("添加位置");
		view.addView(location_btn, 3);

		location_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				clearNoStr();
				// Unlike lbsBTN, this option replaces a location rather than only removing it: it
				// clears any current one and always opens the picker.
				if (currentLocaltionVo != null) {
					lbsBTN
							.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.orca_composer_location_off_selector));
					localAddress.setVisibility(View.GONE);
					localAddress.setText("");
					currentLocaltionVo = null;
					resetBtnAddReplyBackground();
				}
				Intent intent = new Intent();
				intent.setClass(NewMailActivity.this,
						LBSSearchResultActivity.class);
				startActivityForResult(intent, 39);

			}
		});

		if (currentLocaltionVo != null) {
			Button delete_location_btn = (Button) mInflater.inflate(
					R.layout.new_dialog_btn, null);
			delete_location_btn.setLayoutParams(params);
			view.addView(delete_location_btn, 4);
			delete_location_btn.setText("删除位置");
			delete_location_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.sendEmptyMessage(RESET_TAKEPHOTO_AND_LOCATION);
					dialog.dismiss();
				}
			});
		}

		// After show(), setContentView on the window replaces the default dialog content with the
		// inflated view, placed at the bottom at full width.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.takephoto_dialog_style);
		window.setContentView(view);
		window.setLayout(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		pick_local_picture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFilePhoto();
				dialog.dismiss();
			}
		});

		take_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void getFilePhoto() {
		// The URI of the picked image comes back in onActivityResult under
		// REQUESTCODE_TAKEPHOTO_BY_LOCAL.
		Intent i = new Intent(Intent.ACTION_PICK,
				Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL);
	}

	private void takePhoto() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// hh is the 12-hour field, so two names taken twelve hours apart on the same day coincide;
		// 2:05:09 PM formats its time part as 02-05-09.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd-hh-mm-ss");
		String date = sDateFormat.format(new Date());
		filename = date;
		File out = new File(ResourceModule.getPhotosPath(), date + ".jpg");

		// The target path is saved in private preferences because a camera result written to
		// EXTRA_OUTPUT may carry no data. onActivityResult reads the path back and then blanks it.
		SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("imgUrl", out.getAbsolutePath().toString());
		editor.commit();

		Uri uri = Uri.fromFile(out);

		it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(it, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA);
	}

	private void getContact() {
		// Opens the database through the static field on TTMailActivityGroup; the worker thread
		// then reads the cached contacts from it.
		TTMailActivityGroup.db = new TTMailDbAdapter(this);
		TTMailActivityGroup.db.open();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<ContactVo> list = TTMailActivityGroup.db
						.fetchAllCacheContacts(
								"PHONENUM", false);
				// A null or empty cache triggers the server download through LOAD_CONTACTS;
				// otherwise the cached list goes straight to the autocomplete.
				if (list == null || list.isEmpty()) {
					handler.sendEmptyMessage(LOAD_CONTACTS);
				} else {
					contratList = list;
					handler.sendEmptyMessage(AUTO_MATH_LIST);
				}
			}
		}).start();
		super.onResume();
	}

	public void showSoftInput() {
		newMailContent.requestFocus();
		newMailContent.setFocusable(true);
		newMailContent.setFocusableInTouchMode(true);
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's visibility, so it shows the keyboard only if the
		// keyboard is hidden at that moment.
		imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels every pending command matching
						// "/ttmail/.*", so an upload and a send in progress are both abandoned.
						CommandCenter.getInstance().cancelCommand(
								"/ttmail/.*");
						dialog.dismiss();
					}
				});
	}

	protected void createWshiper(String title, String content, String rids,
			String[] phones, int flag) {
		// Arguments go to the command in this order: title, body, joined resource ids ("" when
		// there is no photo), phone numbers, location (which may be null) and flag.
		Command command = Command.create(
				"/ttmail/IMailModule/sendMail", title, content, rids,
				phones,currentLocaltionVo,flag);
		command
				.addOnCommandResultListener(new Command.OnCommandResultListener() {
					@Override
					public void onCommandResult(CommandResult result) {
						ResultType resultType = result.getResultType();
						switch (resultType) {
						case Success:
							MailVo mailVo = (MailVo) result.getResult();
							// A success that returns no MailVo is still reported to the user as a
							// failure.
							if (mailVo != null) {
								handler.sendEmptyMessage(SEND_WHISPER_SUCCESS);
							} else {
								handler.sendEmptyMessage(SEND_WHISPER_FAILED);

							}
							break;
						case Failed:
							handler.sendEmptyMessage(SEND_WHISPER_FAILED);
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

	protected String getAttachmentType(Intent intent) {
		// The intent's own type takes precedence; the content resolver is asked for the type of
		// the data URI only when that type is empty.
		String type = intent.getType();
		if (TextUtils.isEmpty(type)) {
			type = TTMailApp.getInstance().getContentResolver().getType(
					intent.getData());
		}
		return type;
	}

	public SpannableString getSpannableString(String text) {
		Context context = getBaseContext();

		// Create the fully-characterized SpannableString
		SpannableString spannable = new SpannableString(text);
		int therange = spannable.length();

		// The name string itself is set as a span over the whole text. The WidgetDrawableSpan over
		// the same range draws the text as a single chip, and clearNoStr later reads the name back
		// from that span's getString.
		spannable.setSpan(text, 0, therange, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Add object to span
		TextView tv = (TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.recipient_view, null);
		String string = spannable.toString();
		tv.setText(string);
		WidgetDrawableSpan span = new WidgetDrawableSpan(context, string);
		spannable.setSpan(span, 0, therange,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannable;
	}

	public void finish() {
		// Forces the keyboard hidden before leaving, so it does not stay open over the screen
		// returned to.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are released only when an adapter was set.
		if (adapter != null) {
			adapter.recyleBitmap();
		}
		super.onDestroy();
	}

	/**
	 * Holds the three views of the discard-confirm dialog that createTipDialog builds.
	 */
	public class DialogHolder {
		private Button btn_confirm;
		private Button btn_cancle;
		private TextView notice;
	}

	/**
	 * Maps a touch at (x, y) to a chip on that line and deletes the chip together with its list
	 * entry. y is corrected for padding and scroll to find the line. listStartIndex counts the
	 * chip spans before that line, so the line-local index i becomes an index into addContactList.
	 */
	private void OffsetDelete(int x, int y, Editable editable) {
		y -= tv_multiAutoComplete.getExtendedPaddingTop();
		int newY = y + tv_multiAutoComplete.getScrollY();

		Layout layout = tv_multiAutoComplete.getLayout();
		int line = layout.getLineForVertical(newY);
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);

		int listStartIndex = 0;
		WidgetDrawableSpan[] startSpans = editable.getSpans(0, start,
				WidgetDrawableSpan.class);
		if (start == 0 || startSpans == null || startSpans.length <= 0) {

		} else {
			listStartIndex = startSpans.length;
		}

		WidgetDrawableSpan[] widgetDrawableSpans = editable.getSpans(start,
				end, WidgetDrawableSpan.class);
		if (widgetDrawableSpans != null) {

			int px = 0;
			for (int i = 0; i < widgetDrawableSpans.length; i++) {

				// Chip widths accumulate from 0, so each chip spans the open range (px - width,
				// px). With widths 100 and 80 and x = 150, the first chip (0..100) misses; the
				// second (100..180) is deleted along with entry listStartIndex + 1.
				px += widgetDrawableSpans[i].getDrawable()
						.getIntrinsicWidth();
				if (x > px
						- widgetDrawableSpans[i].getDrawable()
								.getIntrinsicWidth() && x < px) {
					editable.delete(editable
							.getSpanStart(widgetDrawableSpans[i]), editable
							.getSpanEnd(widgetDrawableSpans[i]));
					addContactList.remove(listStartIndex + i);
				}
			}
		}
	}

	private void loadAllTTContacts() {

		Command command = Command.create(
				"/ttmail/IMailModule/getGroupContactAndMailContact", 3, 0,
				1, 0, 0);
		command
				.addOnCommandResultListener(new Command.OnCommandResultListener() {
					@Override
					public void onCommandResult(CommandResult result) {
						ResultType resultType = result.getResultType();
						switch (resultType) {
						case Success:
							// The downloaded list replaces contratList, and a copy goes to the
							// cache service so the next start can read it locally.
							NewMailActivity.this.contratList = (List<ContactVo>) result.getResult();
							updateCacheContact(new ArrayList<ContactVo>(
									contratList));
							handler.sendEmptyMessage(ALLCONTACTS_DOWNLOADED);
							break;
						case Failed:
							handler.sendEmptyMessage(ALLCONTACTS_DOWNLOAD_FAILED);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_add_contact_btn:
			clearNoStr();
			// Taps are ignored while the picker is already being launched.
			if (isCanPressed) {
				addContactoperate();
			}
			break;

		}
	}

	private synchronized void updateCacheContact(
			ArrayList<ContactVo> ttContacts) {
		// The contacts travel to DBService as a parcelable list extra with the action
		// "com.hs.ttmail.insert_contacts"; the write happens in the service.
		Intent i = new Intent("com.hs.ttmail.insert_contacts");
		i.setClass(this, DBService.class);
		i.putParcelableArrayListExtra("com.hs.ttmail.vo.ContactVo", ttContacts);
		startService(i);
	}

	private void cancelOperate() {

		// The screen closes without asking only when the title, body and recipient field are all
		// blank after trimming and no photo is attached; in any other case it asks first.
		if ("".equals(newMailTitle.getText().toString().trim())
				&& "".equals(newMailContent.getText().toString().trim())
				&& ("").equals(tv_multiAutoComplete.getText().toString()
						.trim()) && imgBundle == null) {
			finish();
		} else {
			createTipDialog();
		}
	}

	public void createTipDialog() {
		final DialogHolder dialogHolder = new DialogHolder();
		View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog1,
				null);
		dialogHolder.btn_confirm = (Button) view
				.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView) view.findViewById(R.id.text_notice);
		dialogHolder.notice
				.setText(getString(R.string.new_mail_tip_notice));
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(view);
		dialog.show();
		dialogHolder.btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming the discard also resets the app's image_from_share flag.
				TTMailApp.getInstance().image_from_share = false;
				finish();
			}
		});

		dialogHolder.btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private List<ContactVo> getSelectContact() {
		return NewMailActivity.this.addContactList;
	}

	private void publicOperate() {
		// This is the live list rather than a copy, so the numbers reflect the chips at this
		// moment.
		final List<ContactVo> tempContactList = NewMailActivity.this.addContactList;
		content = newMailContent.getText().toString().trim();
		String title = newMailTitle.getText().toString().trim();

		int num = tempContactList.size();
		// One number per selected contact, in list order. With no contacts the array is empty, and
		// the length check below then shows the "nobody" toast.
		phoneNums = new String[num];
		if (num > 0) {
			for (int i = 0; i < num; i++) {
				phoneNums[i] = tempContactList.get(i)
						.getPhoneNum();
			}
		}

		// Builds a short recipient label, starting from whisperName's current value. With
		// nicknames A, B, C and an empty start, the loop gives "A,B,"; the last comma is cut and
		// "等3人" appended, giving "A,B等3人".
		if (num >= 3) {
			for (int i = 0; i < 2; i++) {
				whisperName += tempContactList.get(i).getNickName() + ",";
			}
			whisperName = whisperName.substring(0, whisperName
					.lastIndexOf(","))
					+ "等" + num + "人";
		} else if (num == 1) {
			whisperName = tempContactList.get(0).getNickName();
		} else if (num == 2) {
			whisperName = tempContactList.get(0).getNickName() + ","
					+ tempContactList.get(1).getNickName();
		}

		// A label longer than 19 characters keeps its first 12 and last 6 with an ellipsis
		// between, so a 25-character label becomes exactly 19.
		if (whisperName.length() > 19) {
			whisperName = whisperName.substring(0, 12)
					+ "…"
					+ whisperName.substring(whisperName.length() - 6,
							whisperName.length());
		}
		// Without recipients the code only toasts. With recipients, a missing title requires a
		// body or a photo plus a confirmation, while a present title sends right away.
		if (phoneNums.length > 0) {

			if (title == null || "".equals(title)) {
				if ("".equals(content) && imgBundle == null) {
					Toast.makeText(NewMailActivity.this,
							"请添加主题 、正文和图片.", Toast.LENGTH_SHORT).show();
				} else {
					// The body is capped at maxTextLength. The title then passed to createWshiper
					// is the field's untrimmed text, not the trimmed title tested above.
					content = content.length() > maxTextLength? content.substring(0, maxTextLength):content;
					View view = getLayoutInflater().inflate(
							R.layout.confirm_quit_dialog1, null);
					Button btn_confirm = (Button) view
							.findViewById(R.id.btn_confirm);
					Button btn_cancle = (Button) view
							.findViewById(R.id.btn_cancle);
					TextView notice = (TextView) view
							.findViewById(R.id.text_notice);
					notice.setText(getString(R.string.not_title));
					final Dialog dialog = new Dialog(this,
							R.style.myDialogTheme);
					dialog.setContentView(view);
					dialog.show();

					btn_confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							showDiaLoding();
							if (imgBundle == null) {
								createWshiper(newMailTitle.getText()
										.toString(), content, "",
										phoneNums, 0);
							} else {
								// With a photo, sending is deferred: UPLOAD_IMAGE uploads it
								// first, and UPLOAD_PHOTO_SUCCESS then calls createWshiper.
								Message msg = handler.obtainMessage();
								msg.setData(imgBundle);
								msg.what = UPLOAD_IMAGE;
								handler.sendMessage(msg);
							}
							// The app-wide contact map is cleared as soon as sending starts,
							// whatever the outcome.
							TTMailApp.getInstance().ttContactMap.clear();
						}
					});

					btn_cancle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
				}
			} else {
				showDiaLoding();
				if (imgBundle == null) {
					createWshiper(newMailTitle.getText().toString(),
							content, "", phoneNums, 0);
				} else {
					Message msg = handler.obtainMessage();
					msg.setData(imgBundle);
					msg.what = UPLOAD_IMAGE;
					handler.sendMessage(msg);
				}
				TTMailApp.getInstance().ttContactMap.clear();
			}

		} else {
			Toast.makeText(this, getString(R.string.space_invite_nobody_error),
					Toast.LENGTH_SHORT).show();

		}
	}

	private void showDiaLoding() {
		ProgressDialogUtil.showLoading(this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						CommandCenter.getInstance().cancelCommand(
								"/ttmail/.*");
						dialog.dismiss();
					}
				});
	}

	/**
	 * Uploads the photo off the main thread. imageProcessing prepares a stream from the local
	 * path, and the upload command runs synchronously with the name filename + ".jpg". The stream
	 * is closed in finally. A non-null resource id posts UPLOAD_PHOTO_SUCCESS, any exception posts
	 * UPLOAD_PHOTO_FAILED, and a null id without an exception posts nothing.
	 */
	class uploadPhotoThread extends Thread {

		String rid = null;
		InputStream ins = null;
		private String imageCachePath = null;
		private String filename = null;

		uploadPhotoThread(String filename, String imageCachePath) {
			this.filename = filename;
			this.imageCachePath = imageCachePath;
		}

		public void run() {
			try {

				ins = ImageUtil.imageProcessing(imageCachePath);
				rid = (String) CommandCenter
						.getInstance()
						.executeCommand(
								"/ttmail/IResourceModule/uploadResource",
								ins, filename + ".jpg");
			} catch (TTException e) {
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			} catch (Exception e) {
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			} finally {
				try {
					if (ins != null) {
						ins.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rid != null) {
				Message msg = new Message();
				msg.obj = rid;
				msg.what = UPLOAD_PHOTO_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, Intent data) {

		// A picker result is applied only when it reports the same code. The returned list
		// replaces the whole selection: the field and addContactList are cleared, then rebuilt
		// chip by chip in the same order, and each contact is added to the app-wide map if
		// missing.
		if (requestCode == ADD_CONTACT_FROM_NEWMAILACTIVITY
				&& resultCode == ADD_CONTACT_FROM_NEWMAILACTIVITY) {

			tv_multiAutoComplete.setText("");
			addContactList.clear();
			List<ContactVo> list = data
					.getParcelableArrayListExtra("contactList");
			if (list != null && !list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					SpannableString spannableString = getSpannableString(TTUtil
							.getMemberName(list.get(i)));
					tv_multiAutoComplete.append(spannableString);
					addContactList.add(list.get(i));
					if (!TTMailApp.getInstance().ttContactMap
							.containsKey(list.get(i).getPhoneNum())) {
						TTMailApp.getInstance().ttContactMap.put(list.get(i)
								.getPhoneNum(), list.get(i));
					}
				}
			}
			// Shows the bottom area and posts a redraw of the recipient row after its chips
			// change.
			bottom_layout.setVisibility(View.VISIBLE);
			indexFleg = false;
			handler.sendEmptyMessage(INVALIDATE_NEWMAILCONTACT_VIEW);

		}else if (requestCode == ADD_ATTACHMENT_FROM_NEWMAILACTIVITY) {
			// Any result other than RESULT_OK is ignored; otherwise the intent goes to the
			// handler, which resolves its type.
			if (resultCode != RESULT_OK) {
			} else {
				Message msg = handler.obtainMessage();
				msg.what = ADD_ATTACHMENT_FROM_NEWMAILACTIVITY;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		} else if (requestCode == MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL) {
			if (data != null) {
				String filePath = ImageUtil.getImagePath(this, data);
				if (filePath == null || "".equals(filePath)) {
					Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
				} else {
					// Checks run in order: a resolvable path, an allowed image type, an existing
					// non-empty file, and the upload size limit. A failed path, type or size check
					// shows a toast; a missing or empty file is skipped silently.
					if (ImageUtil.isAllowImage(filePath)) {
						File temp = new File(filePath);
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd-hh-mm-ss");
						filename = sDateFormat.format(new Date());
						if (temp != null && temp.exists() && temp.length() > 0) {
							TTMailApp.getInstance().topic_imagepath = filePath;
							String name = filename;
							if (ImageUtil.canUploadImage(filePath)) {
								Message msg = handler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putString("name", name);
								bundle.putString("imgUrl",
										TTMailApp.getInstance().topic_imagepath);
								msg.setData(bundle);
								// Storing the bundle in imgBundle is what marks the photo as
								// attached; the message then draws the thumbnail.
								this.imgBundle = bundle;
								msg.what = SELECT_IMG_SUCC;
								handler.sendMessage(msg);

							} else {
								Toast
										.makeText(
												this,
												getString(R.string.select_upload_photo_oversize),
												Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						Toast
								.makeText(
										this,
										getString(R.string.image_select_error_notice),
										Toast.LENGTH_SHORT).show();

					}
				}
			}
		} else if (requestCode == MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA) {
			SharedPreferences sharedPreferences = this
					.getPreferences(MODE_PRIVATE);
			String imgUrl = sharedPreferences.getString("imgUrl", "");
			// The photo counts only if the camera reported RESULT_OK and a saved path exists; the
			// saved path is blanked afterwards in every case.
			if (resultCode == RESULT_OK & imgUrl != null & !"".equals(imgUrl)) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd-hh-mm-ss");
				String name = sDateFormat.format(new Date());
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("imgUrl", imgUrl);
				msg.setData(bundle);
				this.imgBundle = bundle;
				msg.what = SELECT_IMG_SUCC;
				handler.sendMessage(msg);

			}

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("imgUrl", "");
			editor.commit();
		}else if (requestCode == 39) {
			// data is null when the location picker returns nothing; the previous location then
			// stays.
			if(data!=null){
				currentLocaltionVo = data.getParcelableExtra("LocaltionVo");
				localAddress.setText(currentLocaltionVo.getName());
				localAddress.setVisibility(View.VISIBLE);
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.orca_composer_location_on_selector));
				// Once a location is chosen, focus moves to the body and the keyboard is toggled.
				showSoftInput();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void resetBtnAddReplyBackground() {
		String content = newMailContent.getText().toString();
		String mailTitle = newMailTitle.getText().toString();
		// Uses selector1 when there is no recipient, or when the title and body are both empty
		// after removing all whitespace and no photo is attached; otherwise it uses selector2. For
		// example, one recipient with title "  ", an empty body and no photo gets selector1.
		if ((addContactList == null || addContactList.isEmpty())
				|| ((content == null || "".equals(content.replaceAll(
						"\\s", ""))) && (mailTitle == null || "".equals(mailTitle.replaceAll("\\s", ""))) && imgBundle == null)) {
			btnAddReply.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.addreply_btn_selector1));

		} else {
			btnAddReply.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.addreply_btn_selector2));
		}
	}

	private void addContactoperate() {
		// onResume sets isCanPressed again. The current selection is passed along under
		// "selectContact".
		isCanPressed = false;
		Intent intent = new Intent(this, AddresseesSelectActivity.class);
		List<ContactVo> selectContacts = getSelectContact();
		intent.putExtra("from", "NewMailActivity");
		intent.putParcelableArrayListExtra("selectContact",
				(ArrayList<? extends Parcelable>) selectContacts);
		NewMailActivity.this.startActivityForResult(intent,
				ADD_CONTACT_FROM_NEWMAILACTIVITY);
	}

	/**
	 * Trims the title to Constants.NEWTITLE_MAX_LENGTH the same way the body watchers trim, and
	 * posts the button refresh through the handler instead of calling it directly.
	 */
	private void newMailTitleTextLengthListener() {
		newMailTitle.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isEdit) {
					Editable etext = newMailTitle.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > Constants.NEWTITLE_MAX_LENGTH) {
					isEdit = false;
					s.delete(Constants.NEWTITLE_MAX_LENGTH, temp.length());
					newMailTitle.setText(s);
				}
				handler.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);

			}
		});
	}

	/**
	 * This watcher caps the body at Constants.NEWCONTENT_MAX_LENGTH, while the watcher in
	 * initBottomListener caps the same field at 5000, so whichever limit is smaller ends up in
	 * effect.
	 */
	private void newMailContentTextLengthListener() {
		newMailContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!isEdit) {
					Editable etext = newMailContent.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() > Constants.NEWCONTENT_MAX_LENGTH) {
					isEdit = false;
					s.delete(Constants.NEWCONTENT_MAX_LENGTH, temp.length());
					newMailContent.setText(s);
				}
				handler.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);

			}
		});
	}

	/**
	 * Rebuilds the recipient field from its chip spans alone. Each WidgetDrawableSpan's string is
	 * appended again as a fresh chip, so loose typed text between or after chips is dropped, while
	 * addContactList is left unchanged.
	 */
	public void clearNoStr() {
		if (!("").equals(tv_multiAutoComplete.getText().toString())) {
			WidgetDrawableSpan[] widgetDrawableSpans = tv_multiAutoComplete
					.getEditableText().getSpans(
							0,
							tv_multiAutoComplete.getEditableText().toString()
									.length(), WidgetDrawableSpan.class);
			tv_multiAutoComplete.setText("");
			for (int i = 0; i < widgetDrawableSpans.length; i++) {
				tv_multiAutoComplete
						.append(getSpannableString(widgetDrawableSpans[i]
								.getString()));
			}
		}
	}
	
	/**
	 * Recognised speech is inserted at the body's cursor with every "。" removed; onEnd does
	 * nothing.
	 */
	private void showVoiceDialog() {
		// 语音识别UI初始化main
		TTVoicecloudUtil ttVoicecloudUtil = new TTVoicecloudUtil();
		ttVoicecloudUtil.showVoiceDialog(NewMailActivity.this,
				new VoiceRecogCallback() {

					@Override
					public void onEnd(SpeechError error) {
					}

					@Override
					public void OnResult(String result) {
						if (result != null) {
							int selectStart = newMailContent
									.getSelectionStart();
							newMailContent.getText().insert(
									selectStart,
									result.replaceAll(
											"\\。", ""));
						}
					}
				});
	}
}
