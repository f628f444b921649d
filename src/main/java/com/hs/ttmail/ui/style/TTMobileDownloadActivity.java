/*
 * Downloads an APK named by the "Url" intent extra into the external storage folder
 * tt/ttmail/download/ and opens the package installer when the file is complete. onCreate first
 * asks the server for the content length. If a file of exactly that size is already saved, it
 * installs at once. Otherwise it starts a downloadTask, unless the app-wide isDownLoading flag
 * shows a download is already running in this process. downloadTask splits the file into byte
 * ranges for TTMobileDownloadThread workers, adds up their counts once a second and posts the
 * percentage to TTMailApp's handler. This screen's text is updated from "updateDownloadProgress"
 * broadcasts passed through its own handler.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TTMobileDownloadActivity extends Activity {
	
	private static final String TAG = "TTMobileDownloadActivity";
	 
	/**
	 * Rebuilt on every polling pass: it starts from the remainder bytes that no worker requests,
	 * and each worker's count is then added to it.
	 */
	private int downloadedSize = 0;
	/**
	 * Set from Content-Length in onCreate, then set again inside downloadTask; HttpURLConnection
	 * reports -1 when the length is unknown.
	 */
	private int fileSize = 0;
	/**
	 * After the split loop this holds the last worker started, and its isFinished alone decides
	 * whether downloadTask opens the installer.
	 */
	private TTMobileDownloadThread downloadThread = new TTMobileDownloadThread();
	private boolean finished = false;
	private TextView progressMessage;
	/**
	 * Cleared in onPause, so a 100% message that arrives after the screen has left the foreground
	 * does not launch the installer.
	 */
	private boolean autoInstall = true; //the app status change to unresumeable
	private HttpURLConnection conn;    //file connection
	String fileName;
	private TTMobileDownloadThread[] downloadThreads;
	static final int DIALOG_CANCEL_DOWNLOAD = 1;

	// Handle the progress
	Handler handler = new Handler() {
		// msg.what carries the percentage; only exactly 100 switches the text to the finished
		// message and may start the install.
		public void handleMessage(Message msg) {
			int progress = msg.what;
			if (progress == 100) {
				progressMessage.setText(getString(R.string.update_download_finish));
				if (autoInstall) {
					// After download complete, start install
					String fileUri = getAbsolutePath() + fileName;
					Intent appIntent = new Intent(Intent.ACTION_VIEW);  
					appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					appIntent.setDataAndType(Uri.fromFile(new File(fileUri)),  
											 "application/vnd.android.package-archive");  
					startActivity(appIntent);  
				}
			} else {
					progressMessage.setText(getString(R.string.update_download_progress) +progress+"%");
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//广播接收数据
		BroadcastReceiver mReceiver = new BroadcastReceiver() {
             @Override
             public void onReceive(Context context, Intent intent) {
                     // The percentage comes from the "progress" extra and defaults to 0; the
                     // receiver is registered before setContentView, so progressMessage can still
                     // be null and such broadcasts are dropped.
                     if("updateDownloadProgress".equals(intent.getAction())) {
                    	if(progressMessage != null){
                         //handler 接收数据
                             Message msg = handler.obtainMessage();
                             msg.what = intent.getIntExtra("progress", 0);
                             handler.sendMessage(msg);
                    	}
                     }
             }
     };
     IntentFilter intentFilter = new IntentFilter("updateDownloadProgress");
     registerReceiver(mReceiver, intentFilter);
		
	    // Requires the Url extra; getFileName calls substring on getUrl(), so a missing extra
	    // throws here.
	    fileName = getFileName();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download);
		 
		ImageView imageView = (ImageView)findViewById(R.id.download_imageView);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.download);
		imageView.startAnimation(animation);
		
		progressMessage = (TextView)findViewById(R.id.progressMessage);
		// Shows the last percentage stored on the application object, which matters when this
		// screen reopens during a running download.
		progressMessage.setText(getString(R.string.update_download_progress)+TTMailApp.getInstance().downLoadProgress+"%");
		 
		String fileName = getFileName();
		String url_ = getUrl();
		// This local shadows the conn field and is used only to read the length; getContentLength
		// makes the connection itself.
		HttpURLConnection conn ;
		try {
			URL url = new URL(url_);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			fileSize = conn.getContentLength();
		} catch (Exception e) {
			Intent intent = new Intent();  
			intent.putExtra("result", getString(R.string.update_download_error)); 
			setResult(Activity.RESULT_OK, intent); 
			TTMobileDownloadActivity.this.finish();
			print(e.toString());
			return;
		}
		
		File file = new File(getAbsolutePath() + fileName);
		// A saved file whose length equals the server's is treated as a finished download, so the
		// installer opens and the process ends without any new transfer.
		if(file.exists() && file.length() == fileSize )
		{
			// After download complete, start install
			String fileUri = getAbsolutePath() + fileName;
			Intent appIntent = new Intent(Intent.ACTION_VIEW);  
			appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			appIntent.setDataAndType(Uri.fromFile(new File(fileUri)),  
									 "application/vnd.android.package-archive");  
			startActivity(appIntent); 
			android.os.Process.killProcess(android.os.Process.myPid()); 
			return;
		}
		
		 // if the app is downloading do nothing
		if( TTMailApp.getInstance().isDownLoading){
		}
		else{
			try {
				// A partial file of the wrong size is replaced by an empty one, so the range
				// writes start on a zero-length file.
				if(file.exists() && file.length() != fileSize)
				{
					file.delete();
					file.createNewFile();
				}
				download();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Creates the folder on each call if it is missing; the path ends with '/', so callers append
	 * the file name directly.
	 */
	public String getAbsolutePath(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		path += "/tt/ttmail/download/";
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path;
	}
	
	public void download(){
		String url = this.getUrl();
		// With no URL the error result is set and finish() is requested, but execution continues
		// to the task below.
		if(url == null){
		 	Intent intent = new Intent();  
			intent.putExtra("result", getString(R.string.update_download_error));
			setResult(Activity.RESULT_OK, intent);
			TTMobileDownloadActivity.this.finish();
		}
		String dowloadDir = getAbsolutePath();
		String filename = getFileName();
		// A thread count of 1 means the whole file is fetched as a single range.
		downloadTask download = new downloadTask(url,1,dowloadDir + filename);
		download.start();
	}
		 
	@Override
	protected void onResume() {
		super.onResume();
	}
	 
	/**
	 * Used by the showDialog mechanism; only DIALOG_CANCEL_DOWNLOAD builds a dialog, and every
	 * other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_CANCEL_DOWNLOAD:
				dialog = createCancelDialog();
				break;
		}
		return dialog;
	}
	
	// When the ExitButton is clicked "exit download" the Alert Dialog show
	private Dialog createCancelDialog() {
		 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.alert_dialog_update_quit_msg));
		builder.setTitle(getString(R.string.alert_dialog_update_quit_title));
		 
		builder.setPositiveButton(getString(R.string.alert_dialog_update_quit_confirm_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
								// Killing the process also stops the download threads, so any
								// partial file stays on disk until the next run resizes it.
								setResult(RESULT_CANCELED);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
		builder.setNegativeButton(getString(R.string.alert_dialog_update_quit_cancel_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
								// whichButton    The button that was clicked (ex. BUTTON1) or the position of the item clicked
							}
						});
						return builder.create();
					}
	 
	/**
	 * Consumes every key, Back included, so keys cannot close this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 return true;
	}
	
	
	public String getUrl(){
		return getIntent().getStringExtra("Url");
	}
	
	@Override
	protected void onPause() {
		// Runs before super.onPause so that no later progress message can start an install.
		autoInstall = false;
		super.onPause();
	}
	
	public String getFileName(){
		String fileName = getUrl().substring(getUrl().lastIndexOf('/') + 1);
		return fileName;
	}
	
	
	
	
	
    public class downloadTask extends Thread {
		private int threadNum = 0;
		private int downloadSizeMore;    // for over file size parted, download the Remainder 
		private int blockSize;      
		String threadNo;
		String fileName;
		String urlStr;
			
		public downloadTask(String urlStr,int threadNum,String fileName){
			this.urlStr = urlStr;
			this.threadNum = threadNum;
			this.fileName = fileName;
		}
		public void run() {
			// The array is sized by threadNum and published through the outer downloadThreads
			// field.
			downloadThreads = new TTMobileDownloadThread[threadNum];
            try {
            	// Setting this flag makes a new instance of the screen skip starting a second
            	// download.
            	TTMailApp.getInstance().isDownLoading = true;
            	TTMailApp.getInstance().downLoadProgress = 0;
				URL url = new URL(urlStr);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5 * 1000);
	            fileSize = conn.getContentLength();
	            // Both an unknown length (-1) and an empty body (0) end in the catch block below,
	            // which reports the error.
	            if(fileSize <=0){
	                throw new RuntimeException("Unkown file size ");
	            }
	             
	            // Example: fileSize 1000 and 3 threads give blockSize 333 and remainder 1. The
	            // ranges are 0-332, 333-665 and 666-998. With one thread the single range is 0 to
	            // fileSize-1.
	            blockSize = fileSize/threadNum;
	            downloadSizeMore = (fileSize%threadNum);
            	File file = new File(fileName);
            	// Make the TTMobileDownloadThread run individual
            	for(int i=0; i < threadNum; i++){
            		downloadThread = new TTMobileDownloadThread(url,file,blockSize*i,(i+1)*blockSize-1);
            		downloadThread.setName("Thread"+i);
            		downloadThread.start();
            		downloadThreads[i] = downloadThread;
            	}
                finished = false;
                while(!finished){    
                	// if the app was destroyed,this process hasn't finished yet, 
                	// so the downloadedSize wouldn't add blockSize
                	downloadedSize = downloadSizeMore;
                	// The pass assumes the download is done, and any worker that has not finished
                	// resets this to false.
                	finished=true;
                	for (int i=0; i < downloadThreads.length; i++){
                		downloadedSize += downloadThreads[i].getDownloadSize();
                		if(!downloadThreads[i].isFinished()){
                			finished = false;  
                		}
                    }
            		// Example: 512 of 1024 bytes gives 50.0, truncated to 50.
            		int progress = Double.valueOf(downloadedSize*1.0/fileSize*100).intValue();
            		Message msg = TTMailApp.getInstance().handler.obtainMessage();
            		// The app handler receives what 0 with the percentage in arg1, which differs
            		// from this screen's handler, where what itself is the percentage.
            		msg.what = 0;
            		msg.arg1 = progress;
            		TTMailApp.getInstance().handler.sendMessage(msg);
            		// Polls once per second; the loop ends only when every worker reports
            		// finished.
            		sleep(1*1000);
                }
                TTMailApp.getInstance().isDownLoading = false;
                TTMailApp.getInstance().downLoadProgress = 0;
    			if(downloadThread.isFinished()){
    				String fileName = getFileName();
    				String fileUri = getAbsolutePath() + fileName;
    				Intent appIntent = new Intent(Intent.ACTION_VIEW);  
    				appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    				appIntent.setDataAndType(Uri.fromFile(new File(fileUri)),  
    										 "application/vnd.android.package-archive");  
    				startActivity(appIntent);
    				android.os.Process.killProcess(android.os.Process.myPid());
    			}
            } catch (Exception e) {
            	// The flags are cleared on failure as well, so a later screen can start a fresh
            	// download.
            	TTMailApp.getInstance().isDownLoading = false;
            	TTMailApp.getInstance().downLoadProgress = 0;
    			Intent intent = new Intent();  
    			intent.putExtra("result", getString(R.string.update_download_error)); 
    			setResult(Activity.RESULT_OK, intent); 
    			TTMobileDownloadActivity.this.finish();
    			print(e.toString());
            }
		}
	}
	
	
	
	/**
	 * The body is empty, so the messages passed in are discarded.
	 */
	private static void print(String msg) {
	}
}
