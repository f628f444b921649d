/*
 * Shows one image full screen in one of two modes, chosen by the "type" extra. With "fromActivity"
 * it loads a local file, rejects files with the wrong extension or an oversize file, shrinks the
 * image to screen width and offers an OK button that returns RESULT_OK to the caller. Otherwise a
 * worker thread downloads the image from "iconUrl" through a CommandCenter command, and ivHandler
 * passes the resulting file path to the UI thread. The user can then rotate the image, zoom it in
 * steps and save it as PNG to external storage. bmp keeps the unscaled source, and each zoomed
 * view is rebuilt from it into temBmp using the cumulative scale fields.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.util.ImageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewerActivity extends Activity implements OnClickListener {
	private ImageView iv_image;
	private LinearLayout ivImageContainer;
	private RelativeLayout iv_bottom_layout;
	private RelativeLayout iv_title_layout;
	private ImageButton iv_round_btn, iv_bigger_btn, iv_smaller_btn;
	private Button iv_save_btn, iv_back_btn;
	private static final String tag = "ImageViewerActivity";
	private String iv_url = null;
	private String iv_name = null;

	/**
	 * Unscaled source image. Rotation replaces it, and zooming never changes it, so repeated zooms
	 * don't lose quality.
	 */
	private Bitmap bmp = null;
	/**
	 * Scaled copy of bmp that the current zoomed ImageView shows.
	 */
	private Bitmap temBmp = null;
	/**
	 * Message codes that the download listener posts to ivHandler.
	 */
	public static final int GETICON_SUCCESS = 0;
	public static final int GETICON_FAILED = 1;
	/**
	 * File path of the downloaded image. It is written on the download thread and read, then
	 * cleared, on the UI thread.
	 */
	private String bmpStr = null;
	/**
	 * Cumulative zoom factor applied to bmp. Each bigger press multiplies it by 1.25 and each
	 * smaller press by 0.8, so one press of each returns it to 1.0.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	/**
	 * Id of the ImageView that currently shows the image. Zero means the layout's own iv_image is
	 * still in place.
	 */
	private int id = 0;
	/**
	 * Net zoom steps: plus one per bigger press, minus one per smaller press.
	 */
	private int num = 0;
	/**
	 * Set once any zoom has happened, so that rotate knows whether to redraw iv_image or the
	 * zoomed replacement view.
	 */
	private Boolean zoomFlag = false;
	/**
	 * True means the next tap on the image shows the title and bottom bars; false means it hides
	 * them.
	 */
	private Boolean ivClickFlag = true;
	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageviewer);

		// Only the exact value "fromActivity" selects the local-file mode; any other value, or a
		// missing one, selects the download mode.
		String type = getIntent().getExtras().getString("type");
		if (type != null && type.equals("fromActivity")) {
			initSeleDate();
		} else {
			initDate();
		}
	}

	@Override
	protected void onDestroy() {
		// Both bitmaps are recycled only if they still exist and aren't already recycled.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		if (temBmp != null && !temBmp.isRecycled()) {
			temBmp.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Sets up local-file mode: the bottom bar is shown, the save button becomes an OK button, and
	 * no zoom or rotate controls are wired.
	 */
	private void initSeleDate() {
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_save_btn = (Button) findViewById(R.id.iv_save_btn);
		iv_back_btn = (Button) findViewById(R.id.iv_back_btn);
		iv_bottom_layout = (RelativeLayout)findViewById(R.id.iv_bottom_layout);
		
		iv_bottom_layout.setVisibility(View.VISIBLE);
		
		iv_save_btn.setText(getString(R.string.image_ok_btn));
		iv_save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("flag", true);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		iv_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing these app-wide paths before closing tells the rest of the app that no
				// image was chosen.
				TTMailApp.getInstance().topic_imagepath = null;
				TTMailApp.getInstance().group_info_edit_imagepath = null;
				finish();
			}
		});

		Bundle extras = getIntent().getExtras();
		String imagePath = extras.getString("imagePath");
		if (imagePath != null) {
			// The extension check ignores case, so "PHOTO.JPG" passes; any other extension shows a
			// notice and closes the screen.
			if (imagePath.toLowerCase().endsWith(".jpg")
					|| imagePath.toLowerCase().endsWith(".png")
					|| imagePath.toLowerCase().endsWith(".gif")
					|| imagePath.toLowerCase().endsWith(".jpeg")
					|| imagePath.toLowerCase().endsWith(".bmp")) {
				FileInputStream inStream = null;
				long imageSize = 0;
				// Measure the file size by reading it through
				try {
					inStream = new FileInputStream(imagePath);
					byte[] buff = new byte[1024];
					int rc = 0;
					// The size is the number of bytes read. If opening or reading fails, only the
					// bytes counted so far are kept (0 if open fails), so the file still passes
					// the limit check below.
					while ((rc = inStream.read(buff, 0, 1024)) > 0) {
						imageSize += rc;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Log.d("imageSize", "imageSize=====" + imageSize);

				final int IMAGE_MAX_SIZE = 3145728;

				Boolean flag = false;

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Files over IMAGE_MAX_SIZE bytes get a toast and close the screen without being
				// decoded.
				if (imageSize > IMAGE_MAX_SIZE) {
					flag = true;
				}
				if (flag) {
					Toast.makeText(this,
							getString(R.string.select_upload_photo_oversize),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					bmp=ImageUtil.imageShowProcessing(imagePath);
					// If no bitmap comes back, the view is left empty and the screen stays open.
					if (bmp != null) {
						bmp=CompressBmp(bmp);
						Log.d("imageSize", "aftercompress imageSize  heigtht==="
								+ bmp.getHeight() + "width===" + bmp.getWidth());
						iv_image.setImageBitmap(bmp);
					}
				}
			} else {
				Toast.makeText(this,
						getString(R.string.image_select_error_notice),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Sets up download mode: all controls route to onClick, and the screen size is read and passed
	 * to the download command.
	 */
	private void initDate() {
		iv_round_btn = (ImageButton) findViewById(R.id.iv_round_btn);
		iv_smaller_btn = (ImageButton) findViewById(R.id.iv_smaller_btn);
		iv_bigger_btn = (ImageButton) findViewById(R.id.iv_bigger_button);
		iv_save_btn = (Button) findViewById(R.id.iv_save_btn);
		iv_back_btn = (Button) findViewById(R.id.iv_back_btn);

		iv_round_btn.setOnClickListener(this);
		iv_smaller_btn.setOnClickListener(this);
		iv_bigger_btn.setOnClickListener(this);
		iv_save_btn.setOnClickListener(this);
		iv_back_btn.setOnClickListener(this);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		ivImageContainer = (LinearLayout) findViewById(R.id.iv_image_container);
		iv_bottom_layout = (RelativeLayout) findViewById(R.id.iv_bottom_layout);
		iv_title_layout = (RelativeLayout) findViewById(R.id.iv_title_layout);

		ivImageContainer.setOnClickListener(this);
		
		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		Log.d(tag, "screenWidth==="+screenWidth);
		Log.d(tag, "screenHeight==="+screenHeight);

		iv_url = (String) getIntent().getExtras().get("iconUrl");
		iv_name = (String) getIntent().getExtras().get("imageName");
		// Without an "iconUrl" extra nothing loads, and every button except back does nothing,
		// because bmp stays null.
		if (iv_url != null) {
			// Cancelling the dialog only dismisses it; the download thread keeps running and may
			// still post its result.
			ProgressDialogUtil.showLoading(this,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			downloadIcon(iv_url);
		}
	}

	/**
	 * Enlarges the image by one step. Example: from scale 1.0 and num 0, three presses give scales
	 * 1.25, 1.5625 and about 1.953. At num 3 the bigger button stops taking clicks.
	 */
	private void big() {
		zoomFlag = true;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		scaleWidth = (float) (scaleWidth * 1.25);
		scaleHeight = (float) (scaleHeight * 1.25);
		Log.d(tag, "biger bmp.getWidth()=" + bmp.getWidth());
		Log.d(tag, "biger bmp.bmpHeight()=" + bmp.getHeight());
		Log.d(tag, "after biger scaleWidth=" + scaleWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		// The first zoom removes the layout's iv_image. Each later zoom finds the previous
		// replacement by its numeric id and swaps in a fresh ImageView with the next id.
		if (id == 0) {
			ivImageContainer.removeViewInLayout(iv_image);
		} else {
			ImageView old = (ImageView) findViewById(id);
			ivImageContainer.removeViewInLayout(old);
		}
		id++;
		ImageView newIv = new ImageView(this);
		newIv.setId(id);
		newIv.setImageBitmap(temBmp);
		ivImageContainer.addView(newIv);

		num++;
		Log.d(tag, "bigger num=" + num);
		if(num>2){
			iv_bigger_btn.setClickable(false);
		}
		iv_smaller_btn.setClickable(true);
	}

	/**
	 * Shrinks the image by one step. It mirrors big: three presses from 1.0 give 0.8, 0.64 and
	 * 0.512, and at num -3 the smaller button stops taking clicks.
	 */
	private void small() {
		zoomFlag = true;
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		scaleWidth = (float) (scaleWidth * 0.8);
		scaleHeight = (float) (scaleHeight * 0.8);
		Log.d(tag, "smaller bmp.getWidth()=" + bmp.getWidth());
		Log.d(tag, "smaller bmp.bmpHeight()=" + bmp.getHeight());
		Log.d(tag, "after smaller scaleWidth=" + scaleWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		if (id == 0) {
			ivImageContainer.removeViewInLayout(iv_image);
		} else {
			ImageView old = (ImageView) findViewById(id);
			ivImageContainer.removeViewInLayout(old);
		}
		id++;
		ImageView newIv = new ImageView(this);
		newIv.setId(id);
		newIv.setImageBitmap(temBmp);
		ivImageContainer.addView(newIv);

		num--;
		Log.d(tag, "smaller num=" + num);
		if(num<-2){
			iv_smaller_btn.setClickable(false);
		}
		iv_bigger_btn.setClickable(true);
	}

	/**
	 * Rotates the source bitmap. Before any zoom, the rotated image goes straight into iv_image;
	 * after a zoom, the current zoomed view is rebuilt at the same scale.
	 */
	private void rotate() {
		bmp = ImageUtil.rotateBitmap(bmp);
		if (!zoomFlag) {
			iv_image.setImageBitmap(bmp);
		} else {
			getTheSizeBeforPress();
		}
	}

	/**
	 * Redraws the rotated source at the current scale. It keeps the same id, so the next zoom
	 * still finds this view.
	 */
	private void getTheSizeBeforPress() {

		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Log.d(tag, "afterRound bmp.getWidth()=" + bmp.getWidth());
		Log.d(tag, "afterRound bmp.bmpHeight()=" + bmp.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		temBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		ImageView old = (ImageView) findViewById(id);
		ivImageContainer.removeViewInLayout(old);

		ImageView newIv = new ImageView(this);
		newIv.setId(id);
		newIv.setImageBitmap(temBmp);
		ivImageContainer.addView(newIv);
	}

	@Override
	public void onClick(View v) {
		// Rotate, zoom and save wait for the image.
		if (v == iv_round_btn && bmp != null) {
			rotate();
		}
		if (v == iv_smaller_btn && bmp != null) {
			small();
		}
		if (v == iv_bigger_btn && bmp != null) {
			big();
		}
		// The success toast appears only when the bitmap was actually written; failures show their
		// own toasts in saveBitmap or getSDPath.
		if (v == iv_save_btn && bmp != null && saveBitmap(iv_name, bmp)) {
			Toast.makeText(
					this,
					getString(R.string.image_save_succeed) + "("
							+ getSDPath().toString() + "/" + iv_name + ")",
					Toast.LENGTH_SHORT).show();

		}
		if (v == iv_back_btn) {
			finish();
		}
		// Tapping the image area toggles the title and bottom bars together.
		if(v == ivImageContainer){
			if(ivClickFlag){
				iv_bottom_layout.setVisibility(View.VISIBLE);
				iv_title_layout.setVisibility(View.VISIBLE);
				ivClickFlag = false;
			}else{
				iv_bottom_layout.setVisibility(View.GONE);
				iv_title_layout.setVisibility(View.GONE);
				ivClickFlag = true;
			}
			
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back event clears the shared image state, cancels every
		// command whose path matches "/ttmail/.*" and closes the screen. The event still goes on
		// to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TTMailApp.getInstance().topic_from_iv_show = false;
			TTMailApp.getInstance().topic_imagepath = null;
			TTMailApp.getInstance().group_info_edit_imagepath = null;
			CommandCenter.getInstance().cancelCommand("/ttmail/.*");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shrinks only images wider than the screen. Example: 2000x1500 on a 1080-wide screen gives
	 * scaleX 0.54 and a 1080x810 result. The input bitmap is recycled when replaced, so callers
	 * must use only the returned one.
	 */
	private Bitmap CompressBmp(Bitmap tempBmp) {
		int bw = tempBmp.getWidth();
		int bh = tempBmp.getHeight();

		WindowManager windowManager = this.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		display.getHeight();

		// Scale down to the screen width, keeping the aspect ratio
		float scaleX = 1;
		if (bw > screenWidth) {
			scaleX = (float) screenWidth / bw;
			bw = screenWidth;
			bh = (int) (bh * scaleX);
			Bitmap bm = Bitmap.createScaledBitmap(tempBmp, bw, bh, true);
			tempBmp.recycle();
			tempBmp = bm;
		}

		return tempBmp;
	}

	/**
	 * Runs the loadImage command off the UI thread, sending the screen size with the URL so the
	 * image can be sized for it.
	 */
	private void downloadIcon(final String photoUrl) {
		new Thread(new Runnable() {
			public void run() {
				Command cmd = Command.create(
						"/ttmail/IResourceModule/loadImage",
						photoUrl + "&needcut=false", screenWidth, screenHeight);
				cmd.addOnCommandResultListener(new Command.OnCommandResultListener() {

					@Override
					public void onCommandResult(CommandResult result) {
						switch (result.getResultType()) {
						case Success:
							// On success the result is a file path; it is stored in the field
							// before the message is posted, so the handler can read it.
							bmpStr = (String) result.getResult();
							ivHandler.sendEmptyMessage(GETICON_SUCCESS);
							break;
						case Failed:
							ivHandler.sendEmptyMessage(GETICON_FAILED);
							break;
						}
					}

				});
				try {
					CommandCenter.getInstance().sendCommand(cmd);
				} catch (TTException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and can
	 * touch views.
	 */
	private Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETICON_SUCCESS:
				ProgressDialogUtil.dismiss(ImageViewerActivity.this);
				if (bmpStr != null) {
					File f = new File(bmpStr);
					try {
						// If the file is missing, bmp keeps its previous value, null on the first
						// load, and the view shows that.
						bmp = BitmapFactory.decodeStream(new FileInputStream(f));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					bmpStr = null;
					iv_image.setImageBitmap(bmp);
				}
				break;
			case GETICON_FAILED:
				ProgressDialogUtil.dismiss(ImageViewerActivity.this);
				Toast.makeText(ImageViewerActivity.this,
						getString(R.string.image_load_failed),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean saveBitmap(String bitName, Bitmap mBitmap) {
		// Only the last path component is kept, so the file is written directly under the external
		// storage root. A name without a dot has no suffix. The result tells whether the file was
		// written.
		bitName = new File(bitName).getName();
		int point = bitName.lastIndexOf(".");
		String suffixal = point < 0 ? "" : (String) bitName.subSequence(point, bitName.length());
		if (!".jpg".equals(suffixal)) {
			bitName.replace(suffixal, ".png");
		}
		File sdDir = getSDPath();
		if (sdDir == null) {
			return false;
		}
		File f = new File(sdDir.toString() + "/" + bitName);
		boolean saved = false;
		FileOutputStream fOut = null;
		try {
			try {
				fOut = new FileOutputStream(f);
				if (fOut != null) {
					// Always written as PNG, whatever the name's suffix; the quality 100 has no
					// effect on PNG output. The result is compress's return value.
					saved = mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} else {
					Toast.makeText(this, getString(R.string.image_save_failed),
							Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.image_save_failed),
						Toast.LENGTH_SHORT).show();
			}

		} finally {
			// Flush and close run even when opening failed, guarded by the null check, and their
			// errors are only logged.
			if (fOut != null) {
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;
	}

	/**
	 * Returns the external storage root when it is mounted. Otherwise it shows a toast and returns
	 * null, which makes saveBitmap return false.
	 */
	private File getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		} else {
			Toast.makeText(this, getString(R.string.image_sdcard_notice),
					Toast.LENGTH_SHORT).show();
		}
		return sdDir;
	}
}
