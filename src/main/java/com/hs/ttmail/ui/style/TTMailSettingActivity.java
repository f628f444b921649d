/*
 * Shows the signed-in user's settings screen: nickname, account, avatar and app version, with
 * entries for editing the name, avatar and password, checking for updates and logging out. Each
 * network step is a Command sent through CommandCenter. Its result listener turns the outcome into
 * a Message for the activity's handler, which updates the views and the stored UserPrivacy on the
 * UI thread. Startup runs as a chain: a progress dialog is shown and user info is requested; that
 * result starts an icon download; the icon result closes the dialog.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.util.MobileUIConstant;
import com.hs.ttmail.vo.UserBaseVo;
import com.hs.ttmail.vo.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TTMailSettingActivity extends BaseActivity {

	/**
	 * Codes the handler switches on in msg.what; the command listeners and onActivityResult below
	 * send the header-check, version and icon codes.
	 */
	private static final int UPLOAD_PHOTO_RID_SUCCESS = 6;
	private static final int UPLOAD_PHOTO_RID_FAILED = 7;
	private static final int CHECK_HEADERURL_SUCCESS = 8;
	private static final int CHECK_HEADERURL_FAILED = 9;
	private static final int CHECK_VERSION_SUCC = 11;
	private static final int CHECK_VERSION_FAILED = 12;
	private static final int UPLOAD_PHOTO_FAILED = 16;
	private static final int UPLOAD_PHOTO_SUCCESS = 15;
	private static final int DOWN_ICON_SUCCESS = 1101;
	private static final int DOWN_ICON_FAILED = 1102;

	/**
	 * Static, so it is shared by every instance; the back key clears it, and logout finishes its
	 * first entry before clearing it.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Request code for TTMailTakePhotoActivity, whose result carries the new image path in the
	 * "imgPath" extra.
	 */
	public static final int TAKE_PHOTO_ACTIVITY = 10;
	private Bitmap bitmap;
	private ImageView icon_img;
	private TextView name_text;
	private TextView phone_text;
	private RelativeLayout modifyNameLayout;
	private RelativeLayout modifyIconLayout;
	private RelativeLayout modifyPassWordLayout;
	private RelativeLayout checkVersionLayout;
	private TextView currentVersionInfoTextview;
	private Button logoutBTN;
	private String filename;

	/**
	 * Used as the request code when starting TTMailEditNameActivity; onActivityResult reloads the
	 * nickname for it.
	 */
	public static final int EDIT_NAME_RESULT_CODE = 1201;

	/**
	 * Local file of the current avatar, written by the icon download listener or the photo
	 * activity result and read by the DOWN_ICON_SUCCESS case.
	 */
	private String imgPath;	

	private TextView user_name;

	private UserPrivacy userPrivacy;

	/**
	 * Passed as both width and height to loadImage, so the avatar is requested at 101 by 101.
	 */
	private int ICON_WIDTH = 101;



	/**
	 * Created while the activity is constructed, so it runs on the main looper; every command
	 * listener posts here rather than touching views itself.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_PHOTO_RID_SUCCESS:{
				String newUrl = (String) msg.obj;
				// Only a non-empty URL is saved to the privacy store, and the avatar is then
				// downloaded again from it.
				if(newUrl!=null && !"".equals(newUrl)){	
					UserPrivacyHandler userPrivacyHandler = TTMailApp.getInstance().getUserPrivacyHandler();
					UserPrivacy userInfo = userPrivacyHandler.load();
					userInfo.setPhotoUrl(newUrl);
					userPrivacyHandler.save(userInfo);
					initIcon(userInfo.getPhotoUrl());
				}				
			}
			break;
			case UPLOAD_PHOTO_RID_FAILED:
				ProgressDialogUtil.dismiss(TTMailSettingActivity.this);
				Toast.makeText(TTMailSettingActivity.this,"上传头像失败", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_PHOTO_FAILED:					
				ProgressDialogUtil.dismiss(TTMailSettingActivity.this);
				break;

			// Merges the server's user info with the locally stored record, preferring the
			// server's nickname and icon when they are present.
			case CHECK_HEADERURL_SUCCESS:{
				UserPrivacy user = getUserPrivacy();
				UserBaseVo newUser = (UserBaseVo) msg.obj;
				String userNameStr = user.getNickName();
				String phoneNum = user.getUserName();
				String iconUrl = user.getPhotoUrl();
				if(newUser != null){	
					String newName = newUser.getNickName();
					if(newName != null){
						if(userNameStr != null && userNameStr != newName){
							name_text.setText(newName);
							user.setNickName(newName);
						}else{
							name_text.setText(userNameStr);
						}
					}else{
						name_text.setText(userNameStr);
					}
					if(phoneNum != null){ 
						phone_text.setText(phoneNum);
					}
					if(newUser.getIcon()!= null && iconUrl != newUser.getIcon()){
						initIcon(newUser.getIcon());
						user.setPhotoUrl(newUser.getIcon());
					}else{
						if(iconUrl != null){
							initIcon(iconUrl);
						}
					}							
					// Reloads the record and stores the server's icon and nickname exactly as
					// returned; the setters on user above change only the copy returned by
					// getUserPrivacy, which is not saved here.
					UserPrivacyHandler userPrivacyHandler = TTMailApp.getInstance().getUserPrivacyHandler();
					UserPrivacy userInfo = userPrivacyHandler.load();
					userInfo.setPhotoUrl(newUser.getIcon());
					userInfo.setNickName(newUser.getNickName());
					userPrivacyHandler.save(userInfo);					
				}else{
					name_text.setText(userNameStr);
					phone_text.setText(phoneNum);
					initIcon(iconUrl);
				}
			}
			break;
			case CHECK_HEADERURL_FAILED:
				// Uses the userPrivacy field loaded in initView and puts getRegisteAccount in the
				// phone field, as initView does.
				name_text.setText(userPrivacy.getNickName());
				phone_text.setText(userPrivacy.getRegisteAccount());
				initIcon(userPrivacy.getPhotoUrl());				
				break;
			case CHECK_VERSION_SUCC:
				Version ver = (Version) msg.obj;				
				String newVersion = null;	
				if(ver != null){
					newVersion = ver.getVersion();
				}
				// Example: current "1.2.3" gives 1002003 and server "1.3" gives 1003000; the
				// larger server value opens DialogActivity with the Version in the "version"
				// extra.
				int verInt = getVerInt(currentVersion);
				int newVerInt = getVerInt(newVersion);						
				if(newVersion != null && currentVersion != null && newVerInt > verInt){							
					Intent intent=new Intent();		
					intent.putExtra("version", ver);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
					intent.setClass(TTMailSettingActivity.this, DialogActivity.class);
					startActivity(intent);							
				}else{
					Toast.makeText(TTMailSettingActivity.this, 
							getResources().getString(R.string.check_version_islates), Toast.LENGTH_LONG).show();
				}
				
				break;
			case CHECK_VERSION_FAILED:
				Toast.makeText(TTMailSettingActivity.this, 
						getResources().getString(R.string.check_version_islates), Toast.LENGTH_LONG).show();
				break;
			case DOWN_ICON_SUCCESS:
				// If the download succeeded but gave no path, the default head drawable is shown
				// instead.
				if(imgPath!=null){
					File file = new File(imgPath);
					try {
						bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
						ResourcesUtil.putBitmap(bitmap, icon_img);
						//发送自定义广播通知更新图标
						Intent intent=new Intent("com.hs.ttmail.changedUserInfo");
						intent.putExtra("user_icon_url",imgPath);
						sendBroadcast(intent);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}					
				}else{
					ResourcesUtil.putBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mail_detail_head_def), icon_img);
				}
				// Both icon cases close the progress dialog, which ends the loading chain started
				// in initView.
				ProgressDialogUtil.dismiss(TTMailSettingActivity.this);
				break;				
			case DOWN_ICON_FAILED:
				ResourcesUtil.putBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mail_detail_head_def), icon_img);
				ProgressDialogUtil.dismiss(TTMailSettingActivity.this);
				break;
			}
			super.handleMessage(msg);
		}
	};
	private String currentVersion;
	private RelativeLayout container1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {							
		super.onCreate(savedInstanceState);		
		// Must come before setContentView, because Android rejects window features once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.ttmail_setting_activity);
		container1 = (RelativeLayout)findViewById(R.id.container1);
		initHeader();
		// Runs before initListener, because the listeners are attached to the views that initView
		// looks up.
		initView();
		initListener();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {				
		// Only requestCode and the presence of data are checked; resultCode is not read.
		switch(requestCode){		
		case TAKE_PHOTO_ACTIVITY:
			if(data!=null){
				// The photo activity's path goes through DOWN_ICON_SUCCESS, so it is decoded,
				// shown and broadcast the same way as a downloaded icon.
				imgPath = data.getStringExtra("imgPath");			
				handler.sendEmptyMessage(DOWN_ICON_SUCCESS);						
			}
			break;
	
		// picked from the gallery
		case MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL:
			if(data!=null){
				String filePath = null;
				Uri selectedImage = data.getData();
				String[] proj = {MediaStore.Images.Media.DATA}; 
				// Resolves the picked content Uri to a file path through the DATA column;
				// moveToNext moves the fresh cursor onto its first row.
				Cursor cursor = managedQuery(selectedImage, proj, null, null, null); 
				if(cursor!=null){
					int column_index = cursor.getColumnIndexOrThrow(proj[0]); 
					cursor.moveToNext();
					filePath = cursor.getString(column_index);
				}

				if(filePath!=null && !"".equals(filePath)){
					File temp = new File(filePath);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
					filename = sDateFormat.format(new Date());
					// Only an existing, non-empty file is opened in ImageViewerActivity; its path
					// is also kept in the app-wide topic_imagepath.
					if (temp.exists() && temp.length() > 0) {
						TTMailApp.getInstance().topic_imagepath = filePath;
						Intent intent = new Intent();
						intent.putExtra("imagePath", TTMailApp.getInstance().topic_imagepath);
						intent.putExtra("type", "fromActivity");
						intent.setClass(TTMailSettingActivity.this, ImageViewerActivity.class);
						startActivityForResult(intent, MobileUIConstant.REQUESTCODE_TAKEPHOTO_SHOWBIG);
					} 
				}else{
					Toast.makeText(TTMailSettingActivity.this, getString(R.string.upload_pic_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;	
		case EDIT_NAME_RESULT_CODE:
			// Reloads the stored record whatever the editor returned, so the label matches what
			// the editor saved.
			UserPrivacy privacy = getUserPrivacy();
			name_text.setText(privacy.getNickName());

			break;
		default:
			break;
		}					
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void showLoadingDialog() {
		// Cancelling the dialog cancels pending commands matching "/ttmail/.*", the prefix shared
		// by every command this screen sends.
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand(
						"/ttmail/.*");
				dialog.dismiss();
			}
		});

	}

	private void initListener() {
		modifyNameLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();
				intent.setClass(TTMailSettingActivity.this, TTMailEditNameActivity.class);
				startActivityForResult(intent, EDIT_NAME_RESULT_CODE);			
			}
		});

				
		modifyIconLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				Intent intent = new Intent();
				intent.setClass(TTMailSettingActivity.this, TTMailTakePhotoActivity.class);				
				startActivityForResult(intent, TAKE_PHOTO_ACTIVITY);				
			}
		});
		
		modifyPassWordLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent();				
				intent.setClass(TTMailSettingActivity.this, TTMailEditPasswordActivity.class);
				startActivity(intent);				
			}
		});
		
		logoutBTN.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				Dialog dialog = createLogoutDialog();
				dialog.show();				
			}
		});
		
		// The check runs only when the app's version name could be read; otherwise tapping does
		// nothing.
		checkVersionLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				if(currentVersion != null){
					Toast.makeText(TTMailSettingActivity.this, 
							getResources().getString(R.string.check_version_tip), Toast.LENGTH_SHORT).show();
					checkVersion(currentVersion);				
				}								
			}
		});
		
		
	}

	private void initView() {				
		modifyNameLayout = (RelativeLayout)findViewById(R.id.modify_name_layout);		
		modifyIconLayout = (RelativeLayout)findViewById(R.id.modify_icon_layout);	
		modifyPassWordLayout = (RelativeLayout)findViewById(R.id.modify_password_layout);		
		
		checkVersionLayout = (RelativeLayout)findViewById(R.id.check_version_layout);
		currentVersionInfoTextview = (TextView)findViewById(R.id.current_version_info);		
		logoutBTN = (Button)findViewById(R.id.logout_button);	
		
		currentVersion = TTMailApp.getAppVersionName(this);
		// Appends the version after the label text already set in the layout.
		currentVersionInfoTextview.append(" " + 
	    currentVersion); 
		
		name_text = (TextView) findViewById(R.id.name_text);

		phone_text = (TextView) findViewById(R.id.phonenum_text);

		icon_img = (ImageView) findViewById(R.id.icon_img);		
		userPrivacy = getUserPrivacy();				
		name_text.setText(userPrivacy.getNickName());
		phone_text.setText(userPrivacy.getRegisteAccount());

		// Shown before the request starts; the handler closes it once the icon step finishes, on
		// success or failure.
		showLoadingDialog();	
		checkHeaderURL(userPrivacy);		

	}

	/**
	 * Fetches the user's profile by uid. Success posts the UserBaseVo; Failed and every other
	 * result type post CHECK_HEADERURL_FAILED.
	 */
	private void checkHeaderURL(UserPrivacy user) {
		Command command = Command.create(
				"/ttmail/IUserModule/getUserInfoByUid",
				user.getUid());   
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success: {	
					UserBaseVo userBase = (UserBaseVo) result.getResult();
					Message msg = handler.obtainMessage();
					msg.what = CHECK_HEADERURL_SUCCESS;
					msg.obj = userBase;
					handler.sendMessage(msg);
				}
				break;
				case Failed:
					handler.sendEmptyMessage(CHECK_HEADERURL_FAILED);
					break;
				default:		
					handler.sendEmptyMessage(CHECK_HEADERURL_FAILED);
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
	 * Creates the privacy module through ModuleManager on each call and returns a freshly loaded
	 * record.
	 */
	public UserPrivacy getUserPrivacy(){
		IUserPrivacyModule userPrivacyModule = ModuleManager.getInstance().newModule(
				IUserPrivacyModule.class);
		UserPrivacyHandler handler = userPrivacyModule.getUserPrivacyHandler();
		UserPrivacy privacy = handler.load();
		return privacy;	

	}

	/**
	 * Sends url as the rid query value to the image host's geticon endpoint. Success yields a
	 * local file path in imgPath, and every other result posts DOWN_ICON_FAILED.
	 */
	private void initIcon(String url) {
		Command command = Command.create(
				"/ttmail/IResourceModule/loadImage",
				NetworkConstants.IMAGE_HOST + "/rc/geticon?rid=" + url,
				ICON_WIDTH, ICON_WIDTH);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:					
					imgPath = (String) result.getResult();
					handler.sendEmptyMessage(DOWN_ICON_SUCCESS);					
					break;
				case Failed:
					handler.sendEmptyMessage(DOWN_ICON_FAILED);
					break;
				default:
					handler.sendEmptyMessage(DOWN_ICON_FAILED);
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



	private void initHeader() {
		MobileHeader header = (MobileHeader) this
				.findViewById(R.id.mobile_header);
		header.setTitleText(this.getResources().getString(R.string.setting_title));
		header.setLeftButtonImageBackgroundResource(R.drawable.title_back_selector);
		header.setLeftButtonText("菜单");
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button slides out the menu held by the static TTMailActivityGroup.group
				// instead of closing this screen.
				TTMailActivityGroup.group.pushSlideBar();

			}
		});
		header.setHeaderType(MobileHeader.ONLYSHOWLEFT);		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared activity list, then the key still goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityList.clear();
		}
		return super.onKeyDown(keyCode, event);
	}	


	private Dialog createLogoutDialog() {
		final DialogHolder dialogHolder = new DialogHolder();
		final View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog1, null);
		dialogHolder.btn_confirm = (Button)view.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button)view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView)view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(getString(R.string.alert_dialog_logout_app_msg));

		// Uses the myDialogTheme style with the inflated confirm layout as its whole content.
		final Dialog dialog = new Dialog(this,R.style.myDialogTheme);

		dialog.setContentView(view);

		dialogHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Any exception from logout is swallowed, so the dialog is still dismissed.
				try{	
					logout();			
				}catch(Exception e){
				}
				dialog.dismiss();
			}
		});

		dialogHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and leaves the session untouched.
				dialog.cancel();
			}
		});

		return dialog;
	}

	/**
	 * Holds the confirm dialog's two buttons and its message view while createLogoutDialog wires
	 * them.
	 */
	public class DialogHolder {
		private  Button btn_confirm;
		private  Button btn_cancle;
		private  TextView notice;
	}
	
	private void checkVersion(String currentVersion) {
		// Sends the current version name and expects a Version back; only Success and Failed post
		// to the handler.
		Command command = Command.create("/ttmail/IUpdateModule/getAppUpInfo", currentVersion);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult commandResult) {
				CommandResult.ResultType resultType = commandResult.getResultType();					
				switch (resultType) {
				case Success:
					Version ver = (Version) commandResult.getResult();
					Message msg = handler.obtainMessage();
					msg.what = CHECK_VERSION_SUCC;
					msg.obj = ver;
					handler.sendMessage(msg);
					break;
				case Failed:
					handler.sendEmptyMessage(CHECK_VERSION_FAILED);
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
	 * Turns a dotted version into one integer, three parts of three digits each, e.g. "1.2.3"
	 * becomes 1002003 and "1.10" 1010000. A part's leading digits count; a null version counts as 0.
	 */
	private int getVerInt(String verStr){
		int verInt = 0;
		if(verStr != null){
			String[] parts = verStr.split("\\.");
			for (int i = 0; i < 3; i++) {
				String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
				verInt = verInt * 1000 + (digits.length() == 0 ? 0 : Integer.parseInt(digits));
			}
		}		
		return verInt;
	}
	
	/**
	 * Clears caches, app state and the group's history first, then removes the stored user record
	 * before going to the login screen.
	 */
	private void logout() {
		clearCacheData();		
		clearApp();		
		clearTTMailApp();
		TTMailActivityGroup.group.history.clear();
		
		UserPrivacyHandler handler = null;

		try {
			// The handler is fetched through the command center; if that throws, handler stays
			// null and the stored record is left in place.
			handler = (UserPrivacyHandler) CommandCenter
					.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");		
		} catch (TTException e) {
			e.printStackTrace();
		}

		if (handler != null) {
			handler.remove();		
		}			

		Intent i = new Intent();
		i.setClass(TTMailSettingActivity.this, MobileLoginActivity.class);
		startActivity(i);
		
		// Finishes the first tracked activity and empties the list, then closes the activity group
		// that hosts this screen.
		if(activityList != null && !activityList.isEmpty()){
			activityList.get(0).finish();
			activityList.clear();
		}	
		
		TTMailActivityGroup.group.finish();
		
	}
	private void getFilePhoto(){

		// Opens the system gallery for images; the pick comes back in onActivityResult under
		// REQUESTCODE_TAKEPHOTO_BY_LOCAL.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL);
		
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();		
	}	
}
