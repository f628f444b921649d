/*
 * Composes and sends a new mail that starts from a system share, usually an image sent with an
 * ACTION_SEND intent. onCreate checks the login first, then builds the header, content and bottom
 * views. It then loads contacts, from the local cache or else through a command, and attaches the
 * shared image. Recipients live in two places that must stay in step: addContactList and the
 * drawable chips in tv_multiAutoComplete. The publish button checks the draft and, if an image is
 * attached, uploads it on a worker thread before sending the mail command. Worker threads and
 * command callbacks hand all UI work to the single Handler, keyed by the message codes below.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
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
import com.hs.tt.command.Command.OnCommandResultListener;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.command.CommandResult.ResultType;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailActivityGroup;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.impl.ResourceModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.style.ResizeLayout.OnResizeListener;
import com.hs.ttmail.ui.util.MultiAutoMatchAdapter;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.WidgetDrawableSpan;
import com.hs.ttmail.ui.view.MultiAutoCompleteView;
import com.hs.ttmail.ui.view.MultiAutoCompleteView.MultiTask;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.util.TTUtil;
import com.hs.ttmail.util.TTVoicecloudUtil;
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
import java.util.List;

public class NewMailFromShareActivity extends  Activity implements OnClickListener{
	/**
	 * Message codes for the handler; the names tell whether the full contact download succeeded or
	 * failed.
	 */
	private final int ALLCONTACTS_DOWNLOADED = 1;
	private final int ALLCONTACTS_DOWNLOAD_FAILED = 2;
	/**
	 * Handler message codes for sending, uploading, image selection and view refresh; each is
	 * matched in handleMessage by msg.what.
	 */
	private static final int SEND_WHISPER_SUCCESS = 0;
	private static final int DOWNLOAD_USER_ICON_SUCCESS = 21;
	private static final int DOWNLOAD_USER_ICON_FAILED  = 22;
	private static final int SHARE_IMG_SUCC = 20;
	private static final int SEND_WHISPER_FAILED = 3;
	private static final int INVALIDATE_NEWMAILCONTACT_VIEW = 4;
	private static final int LOAD_CONTACTS = 5;
	private static final int REFRESH_LISTVIEW = 6;
	private static final int AUTOMATCH_CONTACT = 7;
	private static final int AUTO_MATH_LIST = 8;
	private static final int RESET_TAKEPHOTO_AND_ADDBTN =14;
	private static final int SELECT_IMG_SUCC = 15;
	private static final int  UPLOAD_IMAGE = 16;
	/**
	 * Public codes that the upload thread posts with the resource id (on success) or alone (on
	 * failure).
	 */
	public static final int UPLOAD_PHOTO_SUCCESS = 12;
	public static final int UPLOAD_PHOTO_FAILED = 13;
	private static final int RESET_TAKEPHOTO_AND_LOCATION = 18; 
	private static final int SET_ADDREPLY_BTN_BACKGROUND = 17;
    /**
     * BIGGER and SMALLER only travel in arg1 of a MSG_RESIZE message, so sharing values with the
     * what codes 11 and 12 causes no clash in the switch.
     */
    private static final int BIGGER = 11;
    private static final int SMALLER = 12;
	private Bitmap bitmap;
	private RelativeLayout receiver_layout;
	ResizeLayout resizeLayout;
	private LinearLayout bottom_layout;
	private Button btnAddReply;
	/**
	 * Selected recipients, kept in the same order as the recipient chips in tv_multiAutoComplete;
	 * touchDelete and OffsetDelete remove entries by index and depend on that order.
	 */
	List<ContactVo> addContactList = new ArrayList<ContactVo>();
	boolean indexFleg = false;
	private String[] phoneNums;
	/**
	 * Holds the "name" and "imgUrl" of the attached image; null means no image is attached.
	 * cancelOperate, resetBtnAddReplyBackground, createTakeDialog and publicOperate all branch on
	 * this.
	 */
	private Bundle imgBundle;
	private EditText newMailTitle;
	MultiAutoCompleteView tv_multiAutoComplete;
	private String whisperName="";
	private String user_icon_path;
 	MultiAutoMatchAdapter multiAdapter;
 	private TextView localAddress;
 	private ImageView takePhotoImg;
 	private Button lbsBTN;
 	private ScrollView scrollView;
    /**
     * Blocks a second launch of the recipient picker: addContactoperate clears it, and onResume
     * and onPause set it again.
     */
    private boolean isCanPressed ;
	private ImageView addContactBtn;
 	private InputMethodManager imm; 
	private EditText newMailcontact;
	private EditText newMailContent;
	private String from  ;
	private static final int MSG_RESIZE = 10;
	/**
	 * Used both as the request code and as the expected result code of the recipient picker.
	 */
	public static final int ADD_CONTACT_FROM_NEWMAILACTIVITY = 10;  //从联系人添加界面返回
	public static final int ADD_ATTACHMENT_FROM_NEWMAILACTIVITY = 11; 
	/**
	 * Upper bound on body length, applied only when sending without a title after the confirm
	 * dialog.
	 */
	private int maxTextLength = 5000;
 	/**
 	 * Trimmed body saved by publicOperate; the UPLOAD_PHOTO_SUCCESS case reads it later because
 	 * the upload finishes asynchronously.
 	 */
 	private String content = "";
	private List<ContactVo> contratList;
	private String filename;
	/**
	 * Non-null means a location is attached; it is passed as-is to the sendMail command.
	 */
	private LocaltionVo currentLocaltionVo;
	private boolean isDelete;
	private int postion;
	private int deleteIndex;
	private boolean hasKeyDownDel;
	private boolean isScroll = false;
	private ResizeLayout rootLayout;
	private UserPrivacy userPrivacy;
	/**
	 * Loads the stored user through a command and treats a null user or a missing or empty sid as
	 * logged out. When shared by ACTION_SEND, it stores the image path in
	 * TTMailApp.imagepath_from_share so that getImageFromShareList, on a later launch without the
	 * stream extra, can still find it. It then opens MobileLoginActivity and finishes this screen.
	 * image_from_share is set to true either way.
	 */
	private void isLoginIn() {
		UserPrivacyHandler userHandler  = null;
		try {
			userHandler  = (UserPrivacyHandler) CommandCenter.getInstance().
				executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e) {
			e.printStackTrace();
		}
		UserPrivacy user = userHandler.load();
		TTMailApp.getInstance().image_from_share = true;
		if (user==null || user.getSid()==null || user.getSid().equals("")) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			String action = intent.getAction();
			// Only an ACTION_SEND intent carrying EXTRA_STREAM has an image URI to save.
			if ("android.intent.action.SEND".equals(action) 
					&& extras.containsKey("android.intent.extra.STREAM")) {
					Uri uri = extras.getParcelable("android.intent.extra.STREAM");
					String filePath = ImageUtil.getImagePath(this, uri);
					//将路径放进全局
					TTMailApp.getInstance().imagepath_from_share = filePath;
				}
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, MobileLoginActivity.class);
			startActivity(loginIntent);
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLoginIn();
		init();
		setListener();
		getImageFromShareList();
	}
	@Override
	protected void onResume() {
		// Re-enables the add-contact button after the recipient picker returns.
		isCanPressed = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isCanPressed = true;
		super.onPause();
	}
	
	/**
	 * Wires keyboard-resize scrolling, title-to-body focus on Enter, the length limits on title
	 * and body, and the chip cleanup on focus.
	 */
	private void setListener() {

		rootLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// oldh of 0 is the first layout pass, so it is skipped; only a shrink triggers the
				// scroll.
				if(oldh != 0 && h<oldh){
					// Posting defers the scroll until layout has settled, so getBottom reflects
					// the new size; the extra 100 pixels aim past the end and ScrollView clamps
					// the offset.
					scrollView.post(new Runnable() {
                        public void run() {
                        	scrollView.scrollTo(0,scrollView.getBottom()+100);
                        }
                    });
					
				}
			}
		});
		
		// Lets the scroll view's drawable state follow its children, such as a focused field
		// inside it.
		scrollView.setAddStatesFromChildren(true);
		
		newMailTitle.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes Enter, so no newline goes into the title and focus moves
				// to the body.
				if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN){
					newMailContent.requestFocus();
					return true;
				}
				return false;
			}
		});
		newMailTitleTextLengthListener();
		newMailContentTextLengthListener();
		
		// Focusing the body or the title runs clearNoStr, which removes any typed text that did
		// not become a recipient chip.
		setNewMailcontactClearListener(newMailContent);
		setNewMailcontactClearListener(newMailTitle);
		resizeLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {

				// Any change other than a shrink is reported as BIGGER; the handler only reacts to
				// SMALLER.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				handler.sendMessage(msg);
			}
		});
 	}
	
	private void setNewMailcontactClearListener(View view){
		view.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					clearNoStr();
				}
			}
		});
	}
	
   /**
    * Chooses the on or off location selector depending on whether a location is attached.
    */
   protected void resetLbsBtnBackground() {
	    if (currentLocaltionVo == null) {
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
	    } else{
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_on_selector));
			
		}
    }

	/**
	 * requestWindowFeature has to run before setContentView. The loading dialog opened here is
	 * closed by the AUTO_MATH_LIST, ALLCONTACTS_DOWNLOADED or ALLCONTACTS_DOWNLOAD_FAILED
	 * messages. Exceptions from loading are ignored.
	 */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_mail2);
  		initHeader();
		initContentView();
		initBottom();
		userPrivacy = this.getUserPrivacy();
		try {
			showDiaLoding();
			getContact();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds the dropdown adapter from contratList, so it only runs from the handler after
	 * contacts have been loaded.
	 */
	private void initAutoComplete(){
		multiAdapter = new MultiAutoMatchAdapter(NewMailFromShareActivity.this, R.layout.new_mail_whisper_member_item2, contratList);
		tv_multiAutoComplete.setAdapter(multiAdapter);
		// AutoCompleteTextView treats a threshold of zero or less as 1.
		tv_multiAutoComplete.setThreshold(0);
        tv_multiAutoComplete.initMultiAutoCompleteView(this, tv_multiAutoComplete);
        tv_multiAutoComplete.setTokenizer(new MultiAutoCompleteView.MultiTokenizer());
        tv_multiAutoComplete.setDropDownWidth(Constants.SCREEN_WIDTH);
        tv_multiAutoComplete.setFocusable(true);
		tv_multiAutoComplete.setFocusableInTouchMode(true);
        tv_multiAutoComplete.requestFocus();
        tv_multiAutoComplete.setTask(new MultiTask() {
			@Override
			public void afterTextChanged(int state) {
				// The view reports state codes. On 30 the last recipient is dropped; 31 asks the
				// handler to refresh the publish button and then falls through to default.
				switch (state) {
				case 30:
					addContactList.remove(addContactList.size() -1);
					break;
				case 31:
					handler.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);
				default:
					break;
				}
			}

			@Override
			public void touchDelete(int position) {
				// Keeps the list in step when the view deletes a chip at the given position.
				addContactList.remove(position);
			}

			@Override
			public void onDropDownItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dropdown row is resolved to a contact through the global phone-number map.
				ContactVo vo = TTMailApp.getInstance().ttContactMap.get(multiAdapter.getItemPhoneNum(position));
				// The duplicate check uses List.contains, so it relies on ContactVo equality.
				if (!addContactList.contains(vo)) {
					addContactList.add(vo);
				}
				if (!TTMailApp.getInstance().ttContactMap.containsKey(vo.getPhoneNum())) {
					TTMailApp.getInstance().ttContactMap.put(vo.getPhoneNum(), vo);
				}
			}
		});
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Back goes through cancelOperate, so a non-empty draft asks for confirmation instead of
	    // closing at once.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  	    	
		    cancelOperate();
		    return true;
	    }
	    return super.onKeyDown(keyCode, event);  
	}
    
    private void initBottom(){
    	bottom_layout = (LinearLayout) findViewById(R.id.content_layout);
    	takePhotoImg = (ImageView) findViewById(R.id.take_photo_img);
    	lbsBTN = (Button) findViewById(R.id.lbs_btn);
    	localAddress = (TextView) findViewById(R.id.local_address);
    	newMailContent = (EditText) findViewById(R.id.whisper_center_edit);
    	btnAddReply = (Button) findViewById(R.id.whisper_publish_btn);
    	// Returning false keeps the normal touch handling of the body field.
    	newMailContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
    	initBottomListener();
    }
    
    private void initBottomListener(){
    	// Toggles the location: an attached location is cleared; otherwise LBSSearchResultActivity
    	// opens with request code 39, which onActivityResult handles.
    	lbsBTN.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNoStr();
				if (currentLocaltionVo != null) {
					lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
					localAddress.setVisibility(View.GONE);
					localAddress.setText("");
					currentLocaltionVo = null;
					resetBtnAddReplyBackground();
				} else {
					Intent intent = new Intent();
					intent.setClass(NewMailFromShareActivity.this, LBSSearchResultActivity.class);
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
    	
    	btnAddReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearNoStr();
				publicOperate();
			}
		});
    	
    	// Caps the body at 5000 characters with a toast. A second watcher from
    	// newMailContentTextLengthListener is added later to the same field, and both run on each
    	// change.
    	newMailContent.addTextChangedListener(new TextWatcher() {
    		private CharSequence temp;
    		private boolean isEdit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// isEdit is set false by the first truncation and is not set back here, so from
				// then on every change moves the cursor to the end.
				if(!isEdit){
					
					Editable etext = newMailContent.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Example: pasting up to 5010 characters deletes positions 5000 to 5010. setText
				// then runs the watchers again with 5000 characters, which is below the limit.
				if(temp.length()>5000){
					Toast.makeText(NewMailFromShareActivity.this, getString(R.string.str_num_out), Toast.LENGTH_SHORT).show();
					isEdit = false;
					s.delete(5000, temp.length());
					newMailContent.setText(s);
				} 
			
				resetBtnAddReplyBackground();
			}
		});
    }
    
    
    /**
     * Sets up the header; its left button is the cancel action and follows the same path as Back.
     */
    private void initHeader(){
		MobileHeader header = ((MobileHeader)findViewById(R.id.new_mail_header));
		header.setLeftButtonImageBackgroundResource(R.drawable.btn_save_name_selector);
		header.setLeftButtonText(getResources().getString(R.string.dialog_edittext_cancel));
		header.setLeftButtonMarging(10,0,0,0);
		header.setTitleText(getResources().getString(R.string.new_mail_title));
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOperate();
			}
		});
		header.setHeaderType(1);
	}
    
	private void initContentView() {
		// Reads the caller-supplied "from" extra.
		from = getIntent().getStringExtra("from");
		rootLayout = (ResizeLayout)findViewById(R.id.root_rsLayout);
		scrollView = (ScrollView) findViewById(R.id.scrooll_view);
		addContactBtn = (ImageView) findViewById(R.id.new_add_contact_btn);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		receiver_layout = (RelativeLayout) findViewById(R.id.shoujianren_layout);
		// The add-contact button uses the activity's own onClick.
		addContactBtn.setOnClickListener(this);
		contratList = new ArrayList<ContactVo>();
 		newMailTitle = (EditText) findViewById(R.id.new_et_title);
		// Same view id as rootLayout, so both fields refer to one ResizeLayout.
		resizeLayout = (ResizeLayout) findViewById(R.id.root_rsLayout);
			tv_multiAutoComplete = (MultiAutoCompleteView) findViewById(R.id.autocomplete_textview);
	}

	/**
	 * Builds a bottom sheet from modify_icon_dialog and inserts extra buttons by child index.
	 * Voice goes at 2, delete photo at 3 when an image exists, add location at 3 (pushing delete
	 * photo to 4), and delete location at 4 when one is set. With everything present the inserted
	 * order is voice, add location, delete location, delete photo.
	 */
	private void createTakeDialog() {
		LayoutInflater mInflater = getLayoutInflater();
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.modify_icon_dialog, null);
		Button pick_local_picture = (Button) view.findViewById(R.id.pick_local_picture_text);
		Button take_photo = (Button) view.findViewById(R.id.take_photo_text);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
		// The dialog is created first so that every button closure can capture it as final and
		// dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin  = 10;
		Button record_btn = (Button) mInflater.inflate(R.layout.new_dialog_btn, null);
		record_btn.setLayoutParams(params);
		record_btn.setText("语音");
		view.addView(record_btn,2);
		record_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showVoiceDialog();
			}
		});

		if(imgBundle!=null){
			Button delete_photo_btn = (Button) mInflater.inflate(R.layout.new_dialog_btn, null);
			delete_photo_btn.setLayoutParams(params);
			view.addView(delete_photo_btn,3);
			delete_photo_btn.setText("删除照片");
			delete_photo_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(RESET_TAKEPHOTO_AND_ADDBTN);
					dialog.dismiss();
				}
			});
		}
		
		Button location_btn = (Button) mInflater.inflate(R.layout.new_dialog_btn, null);
		location_btn.setLayoutParams(params);
		location_btn.setText("添加位置");
		view.addView(location_btn,3);
		location_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				dialog.dismiss();
				clearNoStr();
				// An attached location is cleared first, so a new pick replaces it.
				if (currentLocaltionVo != null) {
					lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
					localAddress.setVisibility(View.GONE);
					localAddress.setText("");
					currentLocaltionVo = null;
					resetBtnAddReplyBackground();
				}
				//lbs 可重复选择
					Intent intent = new Intent();
					intent.setClass(NewMailFromShareActivity.this, LBSSearchResultActivity.class);
					startActivityForResult(intent, 39);
			}
		});
		
		if(currentLocaltionVo!=null){
			Button delete_location_btn = (Button) mInflater.inflate(R.layout.new_dialog_btn, null);
			delete_location_btn.setLayoutParams(params);
			view.addView(delete_location_btn,4);
			delete_location_btn.setText("删除位置");
			delete_location_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.sendEmptyMessage(RESET_TAKEPHOTO_AND_LOCATION);
					dialog.dismiss();
				}
			});
		}
		
		// The custom view is set after show(), so it replaces the layout the AlertDialog puts in
		// on first show; the window is anchored at the bottom with full width.
		dialog.show();
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.takephoto_dialog_style);
		window.setContentView(view);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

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
    /**
     * Opens the gallery for an image; the result arrives under REQUESTCODE_TAKEPHOTO_BY_LOCAL.
     */
    private void getFilePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL);
	}
	
    

    /**
     * Asks the camera to write a timestamp-named JPEG under the photos path. The target path is
     * committed to this activity's preferences as "imgUrl", and onActivityResult reads it back
     * from there instead of from the result intent.
     */
    private void takePhoto() {
		//启动相机程序,自定义存储图片路径
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
		 String date = sDateFormat.format(new   java.util.Date());  
		  filename = date;
		File out = new File(ResourceModule.getPhotosPath(),date+".jpg");  
		SharedPreferences sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("imgUrl", out.getAbsolutePath().toString());
		editor.commit();
        Uri uri = Uri.fromFile(out);     
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);     
        startActivityForResult(intent,MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA); 
	}
    
	/**
	 * Opens the database into the static TTMailActivityGroup.db and reads cached contacts on a
	 * worker thread. A non-empty cache becomes contratList and goes straight to AUTO_MATH_LIST; an
	 * empty or null cache posts LOAD_CONTACTS so the handler fetches contacts through a command.
	 */
	private void getContact() {
			TTMailActivityGroup.db = new TTMailDbAdapter(NewMailFromShareActivity.this);
			TTMailActivityGroup.db.open();
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<ContactVo> list = TTMailActivityGroup.db.fetchAllCacheContacts("PHONENUM", false);
					if(list!=null && !list.isEmpty()){
						contratList = list;
						handler.sendEmptyMessage(AUTO_MATH_LIST);
					}else{
						handler.sendEmptyMessage(LOAD_CONTACTS);
					}
				}
			}).start();
			super.onResume();
	}
	

	/**
	 * toggleSoftInput flips the keyboard state; focus is moved to the body first so the keyboard
	 * opens there.
	 */
	public void showSoftInput() {
		newMailContent.requestFocus();
		newMailContent.setFocusable(true);
		newMailContent.setFocusableInTouchMode(true);
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void showLoadingDialog() {
		// Cancelling the loading dialog cancels every command whose path matches "/ttmail/.*", not
		// only the current one.
		ProgressDialogUtil.showLoading(NewMailFromShareActivity.this, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
	/**
	 * 
	 *@Title: createWshiper
	 *@Description: 发送新邮件
	 *@param title
	 *@param content
	 *@param rids
	 *@param phoneNums
	 *@param priority
	 */
	protected void createWshiper(String title, String content, String rids, String[] phoneNums , int priority) {
		// Sends title, body, joined resource ids, recipient numbers, the current location and
		// priority as one sendMail command. A Success with a non-null MailVo posts
		// SEND_WHISPER_SUCCESS. A Success with a null MailVo, or a Failed result, posts
		// SEND_WHISPER_FAILED, and the handler does the UI work.
		Command command = Command.create("/ttmail/IMailModule/sendMail", title, content, rids, phoneNums, currentLocaltionVo, priority);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
				     MailVo mailVo = (MailVo)result.getResult();
					if (mailVo != null) {
						handler.sendEmptyMessage(SEND_WHISPER_SUCCESS);
					} else {
						handler.sendEmptyMessage(SEND_WHISPER_FAILED);
					}
					break;
				case Failed:
					handler.sendEmptyMessage(SEND_WHISPER_FAILED);
				default:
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
	 * Takes the MIME type from the intent and falls back to the content resolver's type for the
	 * intent's data URI.
	 */
	protected String getAttachmentType(Intent data) {
		String type = data.getType();
		if (TextUtils.isEmpty(type)) {
			type = TTMailApp.getInstance().getContentResolver().getType(data.getData());
		}
		return type;
	}
	
	/**
	 * Wraps the whole text in one WidgetDrawableSpan so a name shows as a single chip. clearNoStr
	 * and OffsetDelete find recipients through these spans.
	 */
	public  SpannableString getSpannableString(String text) {
 		SpannableString spannableString = new SpannableString(text);
 		int length = spannableString.length();
  		 String spanText = spannableString.toString();

   		WidgetDrawableSpan span = new WidgetDrawableSpan(this,spanText);

 		spannableString.setSpan(span, 0, length , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
   		return spannableString;
 	}

	@Override
	public void finish() {
		// Hides the soft keyboard before the screen closes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The adapter only exists once contacts have loaded, hence the null check.
		if(multiAdapter!=null){
			multiAdapter.recyleBitmap();
		}
		super.onDestroy();
	}
	
	// 删除点击位置所在行中被点中的联系人
	private void OffsetDelete(int x, int y, Editable editable) {
		// Turns the touch point into a recipient index. y is shifted by padding and scroll to find
		// the text line. The chips before that line give the list offset. Chip widths on the line
		// are summed to find the chip under x.
		int paddingTop = tv_multiAutoComplete.getExtendedPaddingTop();
		int offsetY = y - paddingTop;
		int scrollY = tv_multiAutoComplete.getScrollY();
		int contentY = offsetY + scrollY;
		Layout layout = tv_multiAutoComplete.getLayout();
		int line = layout.getLineForVertical(contentY);
		int start = layout.getLineStart(line);
		int end = layout.getLineEnd(line);
		int listStartIndex = 0;
		WidgetDrawableSpan[] startSpans = editable.getSpans(0, start, WidgetDrawableSpan.class);
		if (start != 0 && startSpans != null && startSpans.length > 0) {
			listStartIndex = startSpans.length;
		}
		WidgetDrawableSpan[] widgetDrawableSpans = editable.getSpans(start, end, WidgetDrawableSpan.class);
		if (widgetDrawableSpans != null) {
			int width = 0;
			for (int i = 0; i < widgetDrawableSpans.length; i++) {
				width += widgetDrawableSpans[i].getDrawable().getIntrinsicWidth();
				// Example: chip widths of 100 and 120 with x = 150. At i = 0 the range is 0 to
				// 100, which misses. At i = 1 it is 100 to 220, which hits, so that chip's text is
				// deleted and index listStartIndex + 1 is removed.
				if (x > width - widgetDrawableSpans[i].getDrawable().getIntrinsicWidth() && x < width) {
					editable.delete(editable.getSpanStart(widgetDrawableSpans[i]), editable.getSpanEnd(widgetDrawableSpans[i]));
					addContactList.remove(listStartIndex + i);
				}
			}
		}
	}
	
	/**
	 * Created during activity construction, so handleMessage runs on the main thread; worker
	 * threads and command callbacks post here instead of touching views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
 			case ALLCONTACTS_DOWNLOADED:
				ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);
				initAutoComplete();
				break;
			case ALLCONTACTS_DOWNLOAD_FAILED:
 				ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);			
				break;
			case SEND_WHISPER_SUCCESS:
 			// After a successful send, opens TTMailActivityGroup and closes this composer.
 			ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);
                Toast.makeText(NewMailFromShareActivity.this, getString(R.string.successful_release), Toast.LENGTH_LONG).show();
				Intent it = new Intent();
				it.setClass(NewMailFromShareActivity.this, TTMailActivityGroup.class);
				startActivity(it);
				finish();
				break;
			case SEND_WHISPER_FAILED:
				ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);
				Toast.makeText(NewMailFromShareActivity.this, getString(R.string.failure_of_release), Toast.LENGTH_LONG).show();
				break;
			case UPLOAD_PHOTO_SUCCESS:                                                                                                                                     
				// The upload's resource id is wrapped in a one-element array and joined by
				// JSONUtil.joinArray. phoneNums and content come from the fields publicOperate
				// filled, while the title is read again from the view.
				String rid = (String)msg.obj;
				String[] rids = new String[]{rid};
				createWshiper(newMailTitle.getText().toString(), content,JSONUtil.joinArray(rids),phoneNums , 0);
				break;
			case UPLOAD_PHOTO_FAILED:
				ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);
				Toast.makeText(NewMailFromShareActivity.this, "发送邮件失败", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_IMAGE:
				showLoadingDialog();
				Bundle data = msg.getData();
				// The bundle's "name" becomes the upload file name and "imgUrl" the local source
				// path.
				new uploadPhotoThread(data.getString("name"),data.getString("imgUrl")).start();
				break;
			case RESET_TAKEPHOTO_AND_ADDBTN:
	            // Restores the camera icon and drops the attachment, so imgBundle null now means
	            // no image for every later check.
	            ResourcesUtil.putDrawable(NewMailFromShareActivity.this, R.drawable.detail_take_photo_selector1, takePhotoImg);
	            imgBundle = null;
				resetBtnAddReplyBackground();
				break;
			case RESET_TAKEPHOTO_AND_LOCATION:
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
				localAddress.setVisibility(View.GONE);
				localAddress.setText("");
				currentLocaltionVo = null;
				resetBtnAddReplyBackground();
				break;
			case SELECT_IMG_SUCC:
				try {
					// Decodes a reduced preview from the attached path; when decoding returns null
					// the icon and button are left unchanged.
					Bitmap bit = ImageUtil.ImageCompression(imgBundle.getString("imgUrl"),2,10);
					if(bit != null){
						ResourcesUtil.putBitmap(bit, takePhotoImg);
						resetBtnAddReplyBackground();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case SHARE_IMG_SUCC:
				try {
					Bitmap bit = ImageUtil.ImageCompression(imgBundle.getString("imgUrl"),2,10);
					if(bit != null){
						ResourcesUtil.putBitmap(bit, takePhotoImg);
						resetBtnAddReplyBackground();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case LOAD_CONTACTS:
				// Reached when the local cache was empty.
				loadAllTTContacts();
				break;
			case INVALIDATE_NEWMAILCONTACT_VIEW:
				scrollView.invalidate();
				receiver_layout.bringToFront();
				receiver_layout.invalidate();
				break;
			case AUTO_MATH_LIST:
				initAutoComplete();
				ProgressDialogUtil.dismiss(NewMailFromShareActivity.this);
				break;
			case SET_ADDREPLY_BTN_BACKGROUND:
				resetBtnAddReplyBackground();
				break;
			case MSG_RESIZE:
				 int key = msg.arg1;
				// A shrinking height is the soft keyboard opening: the field being edited scrolls
				// into view.
				if (key == SMALLER) {
					scrollView.post(new Runnable() {
						public void run() {
							scrollView.scrollTo(0, scrollView.getBottom() + 100);
						}
					});
				}
				break;
			// Posted by onActivityResult with the result intent in obj.
			case ADD_ATTACHMENT_FROM_NEWMAILACTIVITY :
				Intent intent = (Intent)msg.obj;
				if(intent == null){
					Toast.makeText(NewMailFromShareActivity.this, "选择附件失败", Toast.LENGTH_SHORT).show();
					break;
				}
				String type = getAttachmentType(intent);
				if(TextUtils.isEmpty(type)){
					Toast.makeText(NewMailFromShareActivity.this, "选择附件失败,类型拿不到", Toast.LENGTH_SHORT).show();
					return;
				}
  				break;
			}
		}
	};

   
	
	
	/**
	 * Only the add-contact button routes here; isCanPressed stops a second picker launch before
	 * onResume runs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_add_contact_btn:
			clearNoStr();
			if(isCanPressed)
			addContactoperate();
			break;
		default:
			break;
		}

	}

 
	/**
	 * Fetches contacts through a command. On success the list becomes contratList, and a copy goes
	 * to DBService for caching, so the next getContact finds a non-empty cache.
	 */
	private void loadAllTTContacts() {
		Command command = Command.create("/ttmail/IMailModule/getGroupContactAndMailContact", 3, 0, 1, 0, 0);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					contratList = (List<ContactVo>)result.getResult();
					updateCacheContact(new ArrayList<ContactVo>(contratList));
					handler.sendEmptyMessage(ALLCONTACTS_DOWNLOADED);
					break;
				case Failed:
					handler.sendEmptyMessage(ALLCONTACTS_DOWNLOAD_FAILED);
					break;
				default:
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
	 * Hands the list to DBService as parcelable extras under the "insert_contacts" action; the
	 * service does the insert.
	 */
	private synchronized void updateCacheContact(ArrayList<ContactVo> list) {
		Intent intent = new Intent("com.hs.ttmail.insert_contacts");
		intent.setClass(this, DBService.class);
		intent.putParcelableArrayListExtra("com.hs.ttmail.vo.ContactVo", list);
	   startService(intent);
	
	}
 	
	/**
	 * A draft with empty trimmed title, body and recipient text and no image closes at once;
	 * anything else asks first.
	 */
	private void cancelOperate() {
		if ("".equals(newMailTitle.getText().toString().trim()) 
				&& "".equals(newMailContent.getText().toString().trim()) 
				&& "".equals(tv_multiAutoComplete.getText().toString().trim())
 				&& imgBundle == null) {
 			finish();
		} else {
			createTipDialog();
		}
	}

    /**
     * Groups the three views of the confirm dialog so createTipDialog can wire them.
     */
    public class DialogHolder  {  
        private TextView notice; 
        private Button btn_confirm;  
        private Button btn_cancle;  
    } 
    
 	/**
 	 * Confirm clears the shared-image flag and closes the composer; cancel only closes the dialog.
 	 */
 	public void createTipDialog() { 
		DialogHolder dialogHolder = new DialogHolder();  
		LayoutInflater inflater = this.getLayoutInflater();
		View view_dialog = inflater.inflate(R.layout.confirm_quit_dialog1, null);
		dialogHolder.btn_confirm = (Button) view_dialog.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button)view_dialog.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView)view_dialog.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(getString(R.string.new_mail_tip_notice));
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(view_dialog);
		dialog.show();
		
		dialogHolder.btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				TTMailApp.getInstance().image_from_share  = false;
				finish();
			}
		});
		
		dialogHolder.btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}
	
	private List<ContactVo> getSelectContact() {
		return addContactList;
	}
 
	/**
	 * Collects recipient phone numbers and then decides. With no recipients it toasts. With a
	 * title it sends right away. With no title, body or image it toasts. With no title but a body
	 * or image it asks for confirmation and then sends with the body cut to maxTextLength. With an
	 * image, sending goes through UPLOAD_IMAGE, and the upload result then calls createWshiper.
	 */
	private void publicOperate() {
		List<ContactVo> tempContactList = addContactList; 
		content = newMailContent.getText().toString().trim();
		String title= newMailTitle.getText().toString().trim();
		int num = tempContactList.size();
		phoneNums = new String[num];
		 if(num > 0 ){
			 for(int i = 0; i< num ;i++){
				phoneNums[i] = tempContactList.get(i).getPhoneNum();
			 }
		 }
		 // Example: recipients A, B and C build "A,B,", then the last comma is cut and "等3人" is
		 // appended, giving "A,B等3人".
		 if(num>=3){
			 for(int j = 0; j < 2; j++){
				 whisperName = whisperName +tempContactList.get(j).getNickName()+",";
			 }
			  whisperName = whisperName.substring(0, whisperName.lastIndexOf(","))+"等"+num+"人";
		 }else if(num==1){
			 whisperName = tempContactList.get(0).getNickName();
		 }else if(num == 2){
			 whisperName = tempContactList.get(0).getNickName()+","+tempContactList.get(1).getNickName();
		 }
		 // Longer than 19 characters keeps the first 12, an ellipsis and the last 6, which is 19
		 // in total.
		 if(whisperName.length()>19){
			 whisperName = whisperName.substring(0, 12)+"…"+whisperName.substring(whisperName.length()-6,whisperName.length());
		 }
		 if(phoneNums.length <=0){
			 Toast.makeText(NewMailFromShareActivity.this, getString(R.string.space_invite_nobody_error), Toast.LENGTH_SHORT).show();
		 }else if(title != null && !"".equals(title)){
			showDiaLoding();
			if (imgBundle == null) {
				createWshiper(newMailTitle.getText().toString(), content, "",phoneNums , 0);
			} else {
				Message msg = handler.obtainMessage();
				msg.setData(imgBundle);
				msg.what = UPLOAD_IMAGE;
				handler.sendMessage(msg);
			}
			// The global phone-to-contact map is emptied once sending has started.
			TTMailApp.getInstance().ttContactMap.clear();
		}else if("".equals(content) && imgBundle == null){
			Toast.makeText(this, "请添加主题 、正文和图片.", Toast.LENGTH_SHORT).show();
		}
	else{
		if(content.length()>maxTextLength){
			content = content.substring(0, maxTextLength);
		}

				View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog1, null);
				Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
				Button btn_cancle = (Button)view.findViewById(R.id.btn_cancle);
				TextView notice = (TextView)view.findViewById(R.id.text_notice);
				notice.setText(getString(R.string.not_title));
				final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
				dialog.setContentView(view);
				dialog.show();
				
				btn_confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showDiaLoding();
						if (imgBundle == null) {
							createWshiper(newMailTitle.getText().toString(), content, "",phoneNums , 0);
						} else {
							Message msg = handler.obtainMessage();
							msg.setData(imgBundle);
							msg.what = UPLOAD_IMAGE;
							handler.sendMessage(msg);
						}
						TTMailApp.getInstance().ttContactMap.clear();
					}
				});
				btn_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						 dialog.cancel();
					}
				});
		}}


	/**
	 * Same as showLoadingDialog: cancelling it cancels every /ttmail/ command.
	 */
	private void showDiaLoding() {
		ProgressDialogUtil.showLoading(NewMailFromShareActivity.this, new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The picker returns the full selection. The text and list are cleared and a chip is
		 // appended per contact in list order, so chip and list indices match again.
		 if (requestCode == ADD_CONTACT_FROM_NEWMAILACTIVITY && resultCode == ADD_CONTACT_FROM_NEWMAILACTIVITY) {
 			 tv_multiAutoComplete.setText("");
			 addContactList.clear();
			 List<ContactVo> list = data.getParcelableArrayListExtra("contactList");
		
			 if(list!=null && !list.isEmpty()){
			 for(int i = 0; i < list.size(); i++){
				 SpannableString spannableString =  getSpannableString(TTUtil.getMemberName(list.get(i)));
				 tv_multiAutoComplete.append(spannableString);
				 addContactList.add(list.get(i));
				 if (!TTMailApp.getInstance().ttContactMap.containsKey(list.get(i).getPhoneNum())) {
					 TTMailApp.getInstance().ttContactMap.put(list.get(i).getPhoneNum(), list.get(i));
				 }
			 }
			 }
			// Shows the bottom area again and asks the handler to redraw the recipient area.
			bottom_layout.setVisibility(View.VISIBLE);
 			indexFleg = false;
 			handler.sendEmptyMessage(INVALIDATE_NEWMAILCONTACT_VIEW);	
 		} else if (requestCode == ADD_ATTACHMENT_FROM_NEWMAILACTIVITY) {
 			if (resultCode == Activity.RESULT_OK) {
				Message msg =handler.obtainMessage();
				msg.what  = ADD_ATTACHMENT_FROM_NEWMAILACTIVITY;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		} else if(requestCode == MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL){
			// A gallery result is accepted only when its path resolves, is outside the app's data
			// directory, and names an existing non-empty file. It must also pass isAllowImage and
			// canUploadImage, and then it becomes imgBundle.
			if (data!=null) {
				String filePath = ImageUtil.getImagePath(this,data);
				if(filePath != null && !"".equals(filePath) && !isAppPrivateFile(filePath)){
					File temp = new File(filePath);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
					filename = sDateFormat.format(new   java.util.Date());  
					if (temp.exists() && temp.length() > 0) {
						if (ImageUtil.isAllowImage(filePath)) {
							TTMailApp.getInstance().topic_imagepath = filePath;
							String name = filename;
							if (ImageUtil.canUploadImage(filePath)) {
								Message msg =handler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putString("name", name);
								bundle.putString("imgUrl", TTMailApp.getInstance().topic_imagepath);
								msg.setData(bundle);
								imgBundle = bundle;
								msg.what =  SELECT_IMG_SUCC;
								handler.sendMessage(msg);
							} else {
								Toast.makeText(this, getString(R.string.select_upload_photo_oversize), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, getString(R.string.image_select_error_notice), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if(requestCode == MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA){
 			// The camera path comes from preferences. It is cleared whatever the result, so a
 			// cancelled capture leaves no old path for the next one.
 			SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);	
			String imgUrl = sharedPreferences.getString("imgUrl", "");
			if(resultCode == Activity.RESULT_OK&&(!("".equals(imgUrl))&&imgUrl!=null)){
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
				String  name = sDateFormat.format(new   java.util.Date());  
				Message msg = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("name", name);
				bundle.putString("imgUrl", imgUrl);
				msg.setData(bundle);
				imgBundle = bundle;
				msg.what =  SELECT_IMG_SUCC;
				handler.sendMessage(msg);
			}
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("imgUrl", "");
			editor.commit();
		}else if(requestCode == 39){
			if(data != null){
			// A returned location is shown and the location button is switched on.
			currentLocaltionVo = data.getParcelableExtra("LocaltionVo");
			localAddress.setText(currentLocaltionVo.getName());
			localAddress.setVisibility(View.VISIBLE);
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_on_selector));
			showSoftInput();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);	
	}

	/**
	 * Turns the image at imageCachePath into a stream and uploads it synchronously as filename +
	 * ".jpg". A returned resource id goes to the handler in UPLOAD_PHOTO_SUCCESS, and any
	 * exception posts UPLOAD_PHOTO_FAILED. The stream is closed in finally on both paths.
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

		@Override
		public void run() {
			try {
				ins = ImageUtil.imageProcessing(imageCachePath);
				 rid =   (String) CommandCenter.getInstance().executeCommand(
						 "/ttmail/IResourceModule/uploadResource", ins,
						 filename + ".jpg");
			} catch (TTException e) {
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			}catch (Exception e) {
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			}finally{
				if (ins != null) {
					try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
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
	//联系人操作
	private void addContactoperate() {
		// Cleared here and set again in onResume, so repeated taps before the picker opens start
		// only one picker.
		isCanPressed = false;
		Intent intent = new Intent(this, AddresseesSelectActivity.class);
		List<ContactVo> selectContacts = getSelectContact();
		intent.putExtra("from", "NewMailActivity");
		// The cast holds because addContactList is created as an ArrayList.
		intent.putParcelableArrayListExtra("selectContact",(ArrayList<? extends Parcelable>) selectContacts);
		startActivityForResult(intent, ADD_CONTACT_FROM_NEWMAILACTIVITY);
	}
	


	
	/**
	 * Cuts the title to Constants.NEWTITLE_MAX_LENGTH with the same watcher pattern as the body,
	 * and refreshes the publish button after every change.
	 */
	private void newMailTitleTextLengthListener() {
		newMailTitle.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private boolean isEdit = true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!isEdit){
					
					Editable etext = newMailTitle.getText();
					int pos = etext.length();
					Selection.setSelection(etext, pos);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length()>Constants.NEWTITLE_MAX_LENGTH){
					isEdit = false;
					s.delete(Constants.NEWTITLE_MAX_LENGTH,temp.length());
					newMailTitle.setText(s);
				} 
 				
				handler.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);
			}
		});
}
	
	
	/**
	 * Cuts the body to Constants.NEWCONTENT_MAX_LENGTH; it runs alongside the 5000-character
	 * watcher added in initBottomListener.
	 */
	private void newMailContentTextLengthListener() {
			newMailContent.addTextChangedListener(new TextWatcher() {
				private CharSequence temp;
				private boolean isEdit = true;
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(!isEdit){
						
						Editable etext = newMailContent.getText();
						int pos = etext.length();
						Selection.setSelection(etext, pos);
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s;
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(temp.length()>Constants.NEWCONTENT_MAX_LENGTH){
						isEdit = false;
						s.delete(Constants.NEWCONTENT_MAX_LENGTH, temp.length());
						newMailContent.setText(s);
					} 
	 				
					handler.sendEmptyMessage(SET_ADDREPLY_BTN_BACKGROUND);
				}
			});
	}
	
    /**
     * Rebuilds the recipient field from its chips alone, re-creating each chip from the span's
     * getString(), so typed characters that never became a recipient are dropped.
     */
    public void clearNoStr(){
		if(!("".equals(tv_multiAutoComplete.getText().toString()))){
			Editable e = tv_multiAutoComplete.getEditableText();
			int start = 0;
			int end = tv_multiAutoComplete.getEditableText().toString().length();
			WidgetDrawableSpan[] wdss = e.getSpans(start, end,
					WidgetDrawableSpan.class);
			tv_multiAutoComplete.setText("");
			for (int i = 0; i < wdss.length; i++) {
				tv_multiAutoComplete.append(getSpannableString(wdss[i].getString()));
			}
		 }
	}
	 
    /**
     * Inserts recognized speech at the body's cursor with every "。" removed; onEnd ignores errors.
     */
    private void showVoiceDialog() {
    	TTVoicecloudUtil ttVoicecloudUtil = new TTVoicecloudUtil();
    	ttVoicecloudUtil.showVoiceDialog(NewMailFromShareActivity.this, new TTVoicecloudUtil.VoiceRecogCallback() {
			@Override
			public void OnResult(String result) {
				if(result!=null){
					int position = newMailContent.getSelectionStart();
					newMailContent.getText().insert(position, result.replaceAll("。",""));
				}
			}

			@Override
			public void onEnd(SpeechError error) {
			}
		});
	}
    
    
    
    /**
     * Example: with one recipient, a title of only spaces, an empty body and no image, all
     * whitespace-stripped checks are empty, so the inactive selector1 is used.
     */
    private void resetBtnAddReplyBackground() {
    	String content = newMailContent.getText().toString();
    	String mailTitle = newMailTitle.getText().toString();
    	// 有收件人，且正文、主题或图片至少有一项时，使用可发表的背景
    	if(addContactList!=null && !addContactList.isEmpty() 
    			&& ((content!= null && !"".equals(content.replaceAll("\\s","")))
    		|| (mailTitle!=null && !"".equals(mailTitle.replaceAll("\\s","")))  || imgBundle != null)){
    		btnAddReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.addreply_btn_selector2));
    	}else {
    		btnAddReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.addreply_btn_selector1));
    	}
  	}
   
    /**
     * Takes the image from the ACTION_SEND stream, or else from the path isLoginIn stored
     * globally. It rejects an empty path or one inside the app's data directory with a toast, and
     * silently ignores a missing or empty file. An image that canUploadImage refuses shows a toast
     * and closes the screen; an accepted image becomes imgBundle and its preview is posted as
     * SHARE_IMG_SUCC.
     */
    private void getImageFromShareList() {
  
    		    Intent intent = getIntent();
    			Bundle extras = intent.getExtras();
    			String action = intent.getAction();
    			String filePath = "";
    			if ("android.intent.action.SEND".equals(action) 
    					&& extras.containsKey("android.intent.extra.STREAM")) {
  						Uri uri = extras.getParcelable("android.intent.extra.STREAM");
   						filePath = ImageUtil.getImagePath(this, uri);
 					}else{
   						filePath = TTMailApp.getInstance().imagepath_from_share;
 					}
   				try{
  					if(filePath == null || "".equals(filePath) || isAppPrivateFile(filePath)){
  						Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
  		 				return ;
  					}
  					File temp = new File(filePath);
  					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");    
  					filename = sDateFormat.format(new   java.util.Date());  
  					if ((!temp.exists()) || (temp.length() <= 0)) {
 							return;
 						}
 							TTMailApp.getInstance().topic_imagepath = filePath;
 							String name = filename;
 							if (ImageUtil.canUploadImage(filePath)) {
  								Message msg =handler.obtainMessage();
 								Bundle bundle = new Bundle();
 								bundle.putString("name", name);
 								bundle.putString("imgUrl", TTMailApp.getInstance().topic_imagepath);
 								msg.setData(bundle);
 								imgBundle = bundle;
 								msg.what =  SHARE_IMG_SUCC;
 								handler.sendMessage(msg);
 							} else {
 								Toast.makeText(this, getString(R.string.select_upload_photo_oversize), Toast.LENGTH_SHORT).show();
  								finish();
 							}
     			}catch(Exception e){
    				Log.e(getClass().getName(), e.toString());
    			}
    
    		
    	}  
    
    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Example: with dataDir
     * "/data/data/app", the path "/data/data/app/../app/f" resolves inside it and returns true.
     * The added separator stops a sibling such as "/data/data/app2" from matching. An IOException
     * counts as private, so the file is rejected.
     */
    private boolean isAppPrivateFile(String filePath) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String path = new File(filePath).getCanonicalPath();
			return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}
    
    /**
     * Loads the user through ModuleManager directly rather than through a command path as
     * isLoginIn does.
     */
    public UserPrivacy getUserPrivacy() {
		IUserPrivacyModule privacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
		UserPrivacyHandler userHandler = privacyModule.getUserPrivacyHandler();
		return userHandler.load();
	}
}
