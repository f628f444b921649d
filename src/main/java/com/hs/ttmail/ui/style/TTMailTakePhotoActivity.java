/*
 * Lets the user replace their avatar with a gallery image or a new camera photo, then returns the
 * downloaded icon's local path. onCreate shows a bottom dialog. A gallery pick goes through an
 * ImageViewerActivity preview before upload; a camera shot is uploaded at once. Each upload runs
 * on a uploadPhotoThread and reports to the handler, which chains the steps: updatePhotoUrl
 * registers the returned rid, the handler saves it in UserPrivacy, and initIcon downloads the
 * icon. Steps share the filename and imgPath fields, the "imgUrl" preference and TTMailApp's
 * topic_imagepath.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.net.impl.ResourceModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.MobileUIConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

public class TTMailTakePhotoActivity extends Activity{
	
	/**
	 * The handler's message codes: RID codes report the updateUserIcon step, ICON codes the icon
	 * download, and the plain UPLOAD_PHOTO codes the raw upload.
	 */
	private static final int UPLOAD_PHOTO_RID_SUCCESS=6;
	
	private static final int UPLOAD_PHOTO_RID_FAILED=7;
	
	private static final int FINISH_ACTIVITY=8;
	
	private static final int UPLOAD_PHOTO_FAILED=16;
	private static final int UPLOAD_PHOTO_SUCCESS=15;
	
	private static final int DOWN_ICON_SUCCESS=1101;
	
	private static final int DOWN_ICON_FAILED=1102;
	
	/**
	 * Timestamp name set by takePhoto and the gallery result, then read as the upload name when
	 * the preview result arrives.
	 */
	private String filename;
	
	/**
	 * Written by initIcon's listener just before DOWN_ICON_SUCCESS is posted, so the handler can
	 * read it when building the result intent.
	 */
	private String imgPath;
	
	/**
	 * Passed to loadImage as both the width and the height of the requested icon.
	 */
	private int ICON_WIDTH=200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.take_photo_activity);
		// The picker is a dialog shown over the activity's layout; initView is not called here.
		createTakeDialog();
	}
	
	/**图片上传*/
	class uploadPhotoThread extends Thread{
		/**
		 * Stays null unless the upload command returns; run posts a success message only when it
		 * is non-null.
		 */
		String rid=null;
		InputStream ins = null;
		InputStream is = null;
		private String imageCachePath=null;
		private String filename=null;
		/**
		 * The name is given without an extension; run appends ".jpg" when uploading.
		 */
		uploadPhotoThread(String filename, String path) {
			this.filename = filename;
			imageCachePath = path;
		}

		@Override
		public void run() {
			try {
				
				// Loads the image at the cached path through ImageUtil's processing and uploads
				// the resulting stream rather than the raw file.
				ins = ImageUtil.imageProcessing(imageCachePath);
				//调用命令上传图片
				rid=(String)CommandCenter.getInstance().executeCommand("/ttmail/IResourceModule/uploadIcon", "member", ins, filename+".jpg");
			} catch (TTException e1) {
				// Any failure posts UPLOAD_PHOTO_FAILED, which dismisses the loading dialog and
				// finishes the activity; rid stays null, so no success is posted as well.
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			} catch (Exception e) {
				handler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
			} finally {
				// Streams are closed in finally, so this runs on both the success and the failure
				// path.
				try {
					if (ins != null) {
						ins.close();
					}
					if (is != null) {
						is.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(rid!=null){
				// The rid travels in obj to the handler's UPLOAD_PHOTO_SUCCESS case, which passes
				// it on to updatePhotoUrl.
				Message msg=new Message();
				msg.obj=rid;
				msg.what=UPLOAD_PHOTO_SUCCESS;
				handler.sendMessage(msg);
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		switch (requestCode) {
			case MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL://本地相册获取图片
				// Null data means the picker was backed out of, so the activity finishes.
				if(data != null)
				{
					String filePath = ImageUtil.getImagePath(this, data);
					// An unresolved path shows a toast and leaves the activity open without
					// uploading.
					if(filePath == null || "".equals(filePath))
					{
						Toast.makeText(this, getString(R.string.upload_pic_failed), Toast.LENGTH_SHORT).show();
						break;
					}
					File temp = new File(filePath);
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
					// Kept in a field because the upload starts in a later callback, the SHOWBIG
					// case.
					filename = sDateFormat.format(new java.util.Date());							
					// A missing or empty file falls through silently, with no preview and no
					// upload.
					if(temp.exists() && temp.length() > 0)
					{				
						// Stored app-wide so the SHOWBIG case can read the same path back after
						// the preview closes.
						TTMailApp.getInstance().topic_imagepath = filePath;
						Intent intent = new Intent();
						intent.putExtra("imagePath", TTMailApp.getInstance().topic_imagepath);
						intent.putExtra("type", "fromActivity");
						intent.setClass(this, ImageViewerActivity.class);
						startActivityForResult(intent, MobileUIConstant.REQUESTCODE_TAKEPHOTO_SHOWBIG);
					}
				}else
				{
					handler.sendEmptyMessage(FINISH_ACTIVITY);
				}
			break;
		case MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA:	//相机获取图片上传	
				// Reads the target path that takePhoto saved; unlike a field, a preference value
				// survives if the activity is recreated while the camera is in front.
				SharedPreferences sharedPreferences=getPreferences(MODE_PRIVATE);
				String imgUrl=sharedPreferences.getString("imgUrl", "");
				// Any result other than RESULT_OK, such as a cancelled camera, finishes the
				// activity.
				if(resultCode==RESULT_OK){
					if(imgUrl!=null&&!"".equals(imgUrl)){
						
						// The upload name is a fresh timestamp, not the filename field set in
						// takePhoto.
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
						String name = sDateFormat.format(new java.util.Date());
						
						showLoadingDialog();
						new uploadPhotoThread(name, imgUrl).start();
					}	
				}else{
					handler.sendEmptyMessage(FINISH_ACTIVITY);
				}
				
				// Cleared in both branches so a stale path is not picked up by a later camera
				// result.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("imgUrl", "");
				editor.commit();
			break;
        case MobileUIConstant.REQUESTCODE_TAKEPHOTO_SHOWBIG:
			if(data != null) {
				// The preview returns "flag"; true means upload the image, false means discard it.
				Boolean flag = data.getExtras().getBoolean("flag");
				TTMailApp.getInstance().topic_from_iv_show = true;
				if(flag) {//上传保存
					showLoadingDialog();
					new uploadPhotoThread(filename, TTMailApp.getInstance().topic_imagepath).start();
				} else {
					// Declining clears the stored path but does not finish the activity.
					TTMailApp.getInstance().topic_imagepath = null;
				}
			} else {
				handler.sendEmptyMessage(FINISH_ACTIVITY);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initIcon(final String fileName){		
		// Asks for a 200x200 image from IMAGE_HOST + "/rc/geticon?rid=" + the given rid; the
		// command's result is used as a local path string.
		Command command=Command.create("/ttmail/IResourceModule/loadImage", NetworkConstants.IMAGE_HOST+"/rc/geticon?rid="+fileName,ICON_WIDTH, ICON_WIDTH);
		command.addOnCommandResultListener(new Command.OnCommandResultListener(){
			public void onCommandResult(CommandResult commandResult) {
	    		CommandResult.ResultType resultType=commandResult.getResultType();
	    		switch(resultType){
	    			
	    			case Success:
	    				// Set before the message is sent, so DOWN_ICON_SUCCESS sees the new value.
	    				imgPath=(String)commandResult.getResult();
		    				handler.sendEmptyMessage(DOWN_ICON_SUCCESS);
	    			break;
	    			
	    			case Failed:
	    				handler.sendEmptyMessage(DOWN_ICON_FAILED);
	    			break;
	    			// Any result type other than Success is handled the same way as Failed.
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
	
	/**
	 * Built during construction on the main thread, so messages from the upload thread and from
	 * command listeners are handled there, where dialogs, toasts and finish() may be called.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_PHOTO_SUCCESS:
				updatePhotoUrl((String) msg.obj);
				break;
			// Second step of the chain: the server accepted the rid, so it is saved as the photo
			// URL and the icon is fetched.
			case UPLOAD_PHOTO_RID_SUCCESS:
				String newUrl=(String) msg.obj;
				// A null or empty rid skips saving and just finishes.
				if(newUrl!=null&&!"".equals(newUrl)){
					UserPrivacyHandler dbHandler=TTMailApp.getInstance().getUserPrivacyHandler();
	    			UserPrivacy userPrivacy=dbHandler.load();   			 
	    			userPrivacy.setPhotoUrl(newUrl);
	   			 	dbHandler.save(userPrivacy);
	   			 
	   			 	initIcon(userPrivacy.getPhotoUrl());
					// The break inside the if skips finish(), leaving the activity open until
					// initIcon reports back.
					break;
				}
				TTMailTakePhotoActivity.this.finish();
				break;
			case DOWN_ICON_SUCCESS:
				ProgressDialogUtil.dismiss(TTMailTakePhotoActivity.this);
				Intent intent2 = new Intent();
				intent2.putExtra("imgPath", imgPath);
				// Hands the caller result code 10 with the local icon path in "imgPath".
				TTMailTakePhotoActivity.this.setResult(10,intent2);
				TTMailTakePhotoActivity.this.finish();
				break;
			case UPLOAD_PHOTO_RID_FAILED:
				ProgressDialogUtil.dismiss(TTMailTakePhotoActivity.this);
				Toast.makeText(TTMailTakePhotoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
				TTMailTakePhotoActivity.this.finish();
				break;
			case DOWN_ICON_FAILED:
				ProgressDialogUtil.dismiss(TTMailTakePhotoActivity.this);
				Toast.makeText(TTMailTakePhotoActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
				TTMailTakePhotoActivity.this.finish();
				break;
			// Unlike the other failures, a failed raw upload finishes without a toast.
			case UPLOAD_PHOTO_FAILED:
				ProgressDialogUtil.dismiss(TTMailTakePhotoActivity.this);
				TTMailTakePhotoActivity.this.finish();
				break;
			case FINISH_ACTIVITY:
				TTMailTakePhotoActivity.this.finish();
				break;
			}			
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Registers the uploaded rid as the user's icon; on Success it forwards the same rid as
	 * UPLOAD_PHOTO_RID_SUCCESS.
	 */
	protected void updatePhotoUrl(final String rid) {
		Command command=Command.create("/ttmail/IUserModule/updateUserIcon", rid);
		command.addOnCommandResultListener(new Command.OnCommandResultListener(){
			public void onCommandResult(CommandResult commandResult) {
	    		CommandResult.ResultType resultType=commandResult.getResultType();
	    		switch(resultType){
	    			case Success:
		    			Message msg=new Message();
		    			msg.obj=rid;
		    			msg.what=UPLOAD_PHOTO_RID_SUCCESS;
		    			handler.sendMessage(msg);
	    			break;
	    			
	    			case Failed:
	    				handler.sendEmptyMessage(UPLOAD_PHOTO_RID_FAILED);
	    			break;
	    			// Result types other than Success and Failed post nothing.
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
	 * Cancelling the dialog cancels every command whose path matches the "/ttmail/.*" pattern, and
	 * the upload, update and load commands all match it.
	 */
	protected void showLoadingDialog() {
		ProgressDialogUtil.showLoading(this, 
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						CommandCenter.getInstance().cancelCommand("/ttmail/.*");
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; for example, 2500 bytes arrive
	 * as 1024, 1024 and 452. Both streams are closed before returning.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }
	/**
	 * Shows the choice dialog anchored to the bottom; the custom layout is set on the window after
	 * show() so it replaces the layout AlertDialog installs when first shown.
	 */
	private void createTakeDialog(){
		
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.modify_icon_dialog,null);
		final Button pick_local_picture = (Button) view.findViewById(R.id.pick_local_picture_text);
		final Button take_photo = (Button) view.findViewById(R.id.take_photo_text);						
		final Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
		
		final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		Window window=dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.takephoto_dialog_style);
		window.setContentView(view);
		
		pick_local_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog is dismissed; the activity stays open to receive the picker's
				// result.
				getFilePhoto();			
				dialog.dismiss();
			}
		});
		
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dialog.dismiss();
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				TTMailTakePhotoActivity.this.finish();
			}
		});
		
		// Back finishes the activity; returning false still lets the dialog handle the key and
		// close itself.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK){					
					TTMailTakePhotoActivity.this.finish();
				}
				return false;
			}
			
		});

	}
	
	/**
	 * Wires the same three actions to buttons in the activity's own layout, without a dialog.
	 */
	private void initView(){
		RelativeLayout view = (RelativeLayout) findViewById(R.id.take_photo_layout);
		final Button pick_local_picture = (Button) view.findViewById(R.id.pick_local_picture_text);
		final Button take_photo = (Button) view.findViewById(R.id.take_photo_text);						
		final Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
												
		pick_local_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFilePhoto();				
			}
		});
		
		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TTMailTakePhotoActivity.this.finish();
			}
		});

	}
	/**
	 * 本地相册获取图片
	 * 
	 */
	private void getFilePhoto(){
		// Opens the system picker over external images; its result arrives as
		// REQUESTCODE_TAKEPHOTO_BY_LOCAL.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL);
	}
	/**
	 * 相机获取图片
	 * 
	 */
	private void takePhoto(){
		// The camera writes the full image to the file given in EXTRA_OUTPUT,
		// ResourceModule.getPhotosPath()/<timestamp>.jpg, rather than returning it in the result
		// intent.
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
		filename = sDateFormat.format(new java.util.Date());
		
	    File out =new File(ResourceModule.getPhotosPath(), filename + ".jpg");	            
	    
	    SharedPreferences sharedPreferences=getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("imgUrl", out.getAbsolutePath().toString());
		// commit writes synchronously, so the path is saved before the camera starts and can be
		// read back in onActivityResult.
		editor.commit();
		
	    Uri uri = Uri.fromFile(out);
	    it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    startActivityForResult(it, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA); 
		
	}
	
}
