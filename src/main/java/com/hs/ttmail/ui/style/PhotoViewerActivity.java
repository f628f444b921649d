/*
 * Full-screen viewer for mail attachment images. onCreate stores the attachment list from the
 * intent in the static list field and reads the start index. It passes that index and this
 * activity to MysecondsurfaceView, and wires the rotate, zoom, save and back buttons to the view's
 * methods. Every touch goes to both a GestureDetector and the surface view. A single tap or the
 * MENU key shows or hides the title and bottom bars together, tracked by ivClickFlag_s. finish
 * always lets the surface view finish before the activity does.
 */
package com.hs.ttmail.ui.style;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hs.ttmail.R;
import com.hs.ttmail.ui.surfaceView.MysecondsurfaceView;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.util.List;

public class PhotoViewerActivity extends Activity {
	private MysecondsurfaceView sView;
	public GestureDetector mGestureDetector = new GestureDetector(
			new guestliston());
	private LinearLayout layout;
	/**
	 * Static, so it is shared by all instances of this screen and outlives any one of them; each
	 * onCreate overwrites it with the list from its own intent.
	 */
	public static List<MailAttachmentVo> list;

	// 图片查看器上按钮
	// 左 旋转
	private ImageButton iv_round_btn_s_l;
	// 右 旋转

	private ImageButton iv_round_btn_s_r;
	// 缩小

	private ImageButton iv_smaller_btn_s;
	// 放大

	private ImageButton iv_bigger_btn_s;
	// 返回

	private Button iv_back_btn_s;
	// 保存

	private Button iv_save_btn_s;

	// 标志是否全屏
	private boolean ivClickFlag_s = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		list = getIntent().getParcelableArrayListExtra("mailAttachmentList");
		// The extras must hold an int "index"; getExtras returns null when the intent carries no
		// extras.
		int curIndex = getIntent().getExtras().getInt("index");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageviewer_s);
		sView = (MysecondsurfaceView) findViewById(R.id.iv_image_s);
		sView.set(curIndex, this);

		// 左旋转
		iv_round_btn_s_l = (ImageButton) findViewById(R.id.iv_round_btn_s_l);
		iv_round_btn_s_l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sView.rotatol();
			}
		});

		// 右 旋转
		iv_round_btn_s_r = (ImageButton) findViewById(R.id.iv_round_btn_s_r);
		iv_round_btn_s_r.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sView.rotator();
			}
		});

		// 缩小
		iv_smaller_btn_s = (ImageButton) findViewById(R.id.iv_smaller_btn_s);
		iv_smaller_btn_s.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sView.smaller();
			}
		});

		// 放大
		iv_bigger_btn_s = (ImageButton) findViewById(R.id.iv_bigger_button_s);
		iv_bigger_btn_s.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sView.bigger();
			}
		});

		// 保存
		iv_save_btn_s = (Button) findViewById(R.id.iv_save_btn_s);
		iv_save_btn_s.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sView.save();
			}
		});

		// 返回

		iv_back_btn_s = (Button) findViewById(R.id.iv_back_btn_s);
		iv_back_btn_s.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// These bars are shown and hidden by both the MENU key and the single-tap handler, so both
		// need onCreate to have run first.
		iv_bottom_layout_s = (RelativeLayout) findViewById(R.id.iv_bottom_layout_s);
		iv_title_layout_s = (RelativeLayout) findViewById(R.id.iv_title_layout_s);
		super.onCreate(savedInstanceState);
	}

	private RelativeLayout iv_bottom_layout_s;// 图片底部布局
	private RelativeLayout iv_title_layout_s;// 标题布局

	@Override   
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// When ivClickFlag_s is true, MENU makes both bars visible and sets the flag false; the
		// next press hides them and sets it true again. The key event is always passed on to the
		// default handler afterwards.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (ivClickFlag_s) {
				iv_bottom_layout_s.setVisibility(View.VISIBLE);
				iv_title_layout_s.setVisibility(View.VISIBLE);
				ivClickFlag_s = false;
			} else {
				iv_bottom_layout_s.setVisibility(View.GONE);
				iv_title_layout_s.setVisibility(View.GONE);
				ivClickFlag_s = true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each event goes first to the gesture detector, for tap detection, and then to the
		// surface view. Both results are ignored, and the default handler's value is returned.
		mGestureDetector.onTouchEvent(event);
		sView.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Only onSingleTapUp acts. The other callbacks consume the gesture by returning true, or do
	 * nothing.
	 */
	class guestliston extends SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Same toggle as the MENU key and on the same ivClickFlag_s, so taps and key presses
			// stay in step; for example, a tap after one MENU press hides the bars.
			if (ivClickFlag_s) {
				iv_bottom_layout_s.setVisibility(View.VISIBLE);
				iv_title_layout_s.setVisibility(View.VISIBLE);
				ivClickFlag_s = false;
			} else {
				iv_bottom_layout_s.setVisibility(View.GONE);
				iv_title_layout_s.setVisibility(View.GONE);
				ivClickFlag_s = true;
			}
			return true;
		}
	}

	@Override
	public void finish() {
		// sView.finish runs first whether finish comes from the back button or from any other
		// caller.
		sView.finish();
		super.finish();
	}

}
