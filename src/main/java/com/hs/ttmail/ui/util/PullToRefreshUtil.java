/*
 * Lays out a header bar above a list child and slides both down as the user drags from the top of
 * the list, so that pulling far enough and releasing starts a refresh callback. Touches enter
 * through dispatchTouchEvent, which feeds a GestureDetector. Its onScroll turns half the drag
 * distance into Offset, calls move to reposition the bar and the list, and switches moveState
 * between PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release the view either enters
 * STATE_REFRESHING and calls the UpdateHandle, or slides back closed. Callers end a refresh with
 * onRefreshComplete.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ParseException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshUtil extends AbsoluteLayout implements GestureDetector.OnGestureListener, Animation.AnimationListener {
	/**
	 * moveState holds one of these values. STATE_NO_REFRSH_AND_UP is passed to move, which slides
	 * the bar away and then sets STATE_CLOSE.
	 */
	private static final int STATE_CLOSE = 0x1;
	private static final int PULL_TO_REFRESH = 0x2;
	private static final int RELEASE_TO_REFRESH = 0x3;
	public static final int STATE_REFRESHING = 0x4;
	private static final int STATE_NO_REFRSH_AND_UP = 0x5;
	public int moveState = STATE_CLOSE;
	private float y1;
	private float y2;
	private GestureDetector mDetector;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private LinearLayout mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private TextView mRefreshViewLastUpdated;
	private AdapterView list;
	/**
	 * Static, so every instance shares the values written by the most recent initScreenWH call.
	 */
	private static int SCREEN_WIDTH;
	private static int SCREEN_HEIGHT;
	private String currentActivityName;
	private int mRefreshViewHeight = 0;
	private Context context;
	private ProgressBar mRefreshViewProgress;
	/**
	 * flag and pullTookMove stay true after a dispatch only when a move event was swallowed while
	 * the view was pulled down. Every other path resets them to false before the event reaches the
	 * children.
	 */
	public boolean pullTookMove;
	public boolean flag;
	private UpdateHandle mUpdateHandle;
	/**
	 * Cleared by onLongPress. While it is false, the next event skips all pull handling and only
	 * sets it back to true.
	 */
	private boolean isdis = true;
	/**
	 * Half the vertical drag since the touch went down, in pixels. It is positive when dragging
	 * down.
	 */
	private int Offset;
	/**
	 * Set by addUpdateBar so the bar is inflated and added only once.
	 */
	public boolean frist;

	public PullToRefreshUtil(Context context) {
		super(context);
		this.context = context;
		mDetector = new GestureDetector(this);
		initAnimation();
		initScreenWH();
		moveState = STATE_CLOSE;
		addUpdateBar();

	}

	public PullToRefreshUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mDetector = new GestureDetector(this);
		moveState = STATE_CLOSE;
		initScreenWH();
		addUpdateBar();
		initAnimation();

	}

	public interface UpdateHandle {
		void onUpdate();
	}

	public void setmUpdateHandle(UpdateHandle updateHandle) {
		this.mUpdateHandle = updateHandle;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isdis) {
			if (list == null) {
				// The bar is added in the constructor before any inflated children, so the list is
				// taken as child index 1.
				list = (AdapterView) getChildAt(1);
			}
			// The detector runs first so that onScroll can update Offset and moveState before the
			// checks below read them.
			mDetector.onTouchEvent(ev);
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				setLastUpdated(TTMailApp.getInstance().getUpdateTime(currentActivityName));
			}

			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				flag = true;
				pullTookMove = true;

				// While the list is at its top and pulled down, the move is consumed here and
				// never reaches the list, so the list does not scroll during the pull.
				if (Offset > 0 && list.getCount() > 0 && list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0 && list.getChildAt(0).getTop() >= 0) {
					return true;
				}
			}

			if (ev.getAction() == MotionEvent.ACTION_UP) {
				flag = false;
				// move places the bar's top at Offset minus its height, so a top above 0 means the
				// pull went past the bar's full height. For example, with a bar 60 high, a 140 px
				// drag gives Offset 70 and top 10, which starts a refresh.
				if (moveState != STATE_REFRESHING && mRefreshView.getTop() > 0 && list.getCount() > 0 && list.getChildAt(0).getTop() >= 0 && list.getFirstVisiblePosition() == 0) {
					moveState = STATE_REFRESHING;
					prepareForRefresh();
					move(0, moveState);
					// An UpdateHandle must be set with setmUpdateHandle before a release can reach
					// this call.
					mUpdateHandle.onUpdate();
					Offset = 0;
					return super.dispatchTouchEvent(ev);
				} else if (moveState == PULL_TO_REFRESH || moveState == RELEASE_TO_REFRESH) {
					moveState = STATE_NO_REFRSH_AND_UP;
					move(0, moveState);
					return super.dispatchTouchEvent(ev);
				}
			}
			flag = false;
			pullTookMove = false;
		} else {
			isdis = true;
		}
		boolean b = false;
		try {
			b = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			b = super.dispatchTouchEvent(ev);
		}
		return b;
	}

	public void resetLayoutParama() {
		// Parks the bar just above the visible area at -height and gives the list the screen
		// height minus the bar and a margin. For example, a 1920 px screen with a 60 px bar gives
		// a list 1845 high, or 1782 for AddresseesSelectActivity.
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(SCREEN_WIDTH, mRefreshViewHeight, 0, -mRefreshViewHeight);
		mRefreshView.setLayoutParams(param);
		if (list == null && getChildCount() == 2) {
			list = (AdapterView) getChildAt(1);
		}
		if ("AddresseesSelectActivity".equals(currentActivityName)) {
			param = new AbsoluteLayout.LayoutParams(SCREEN_WIDTH, (SCREEN_HEIGHT - mRefreshViewHeight - 78), 0, 0);
		} else {
			param = new AbsoluteLayout.LayoutParams(SCREEN_WIDTH, (SCREEN_HEIGHT - mRefreshViewHeight - 15), 0, 0);
		}
		list.setLayoutParams(param);
	}

	/**
	 * Pins the list at the top with the given height. It expects the list child to be present
	 * already.
	 */
	public void reseetListLayout(int h) {
		if (list == null && getChildCount() == 2) {
			list = (AdapterView) getChildAt(1);
		}
		AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(SCREEN_WIDTH, h, 0, 0);
		list.setLayoutParams(param);
	}

	public void move(int offset, int state) {
		switch (state) {
		case PULL_TO_REFRESH:
		case RELEASE_TO_REFRESH:
			// Keeps the bar's bottom edge at the list's top. For example, with height 60 and
			// offset 30, the bar top is -30 and the list top is 30.
			AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(mRefreshView.getWidth(), mRefreshView.getHeight(), 0, (offset - mRefreshView.getHeight()));
			mRefreshView.setLayoutParams(param);
			param = new AbsoluteLayout.LayoutParams(list.getWidth(), list.getMeasuredHeight(), 0, offset);
			list.setLayoutParams(param);
			break;
		case STATE_REFRESHING:
			// While refreshing, the bar sits fully shown at 0 and the list starts just below it.
			param = new AbsoluteLayout.LayoutParams(mRefreshView.getWidth(), mRefreshView.getHeight(), 0, (0));
			mRefreshView.setLayoutParams(param);
			param = new AbsoluteLayout.LayoutParams(list.getWidth(), list.getMeasuredHeight(), 0, mRefreshView.getHeight());
			list.setLayoutParams(param);
			break;
		case STATE_NO_REFRSH_AND_UP:
			param = new AbsoluteLayout.LayoutParams(mRefreshView.getWidth(), mRefreshView.getHeight(), 0, -mRefreshView.getHeight());
			mRefreshView.setLayoutParams(param);
			param = new AbsoluteLayout.LayoutParams(list.getWidth(), list.getMeasuredHeight(), 0, 0);
			list.setLayoutParams(param);
			// After sliding back, the state becomes STATE_CLOSE, so a later call to move with that
			// state does nothing.
			list.setBackgroundColor(Color.WHITE);
			moveState = STATE_CLOSE;
			break;
		case STATE_CLOSE:

		}

	}

	public void addUpdateBar() {
		if (!frist) {
			mRefreshView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.vw_update_bar, null);
			// Stays invisible until onScroll shows it on the first pull.
			mRefreshView.setVisibility(View.INVISIBLE);
			mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
			mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
			mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
			mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
			mRefreshViewImage.setImageResource(R.drawable.arrow_down);
			frist = true;
			// The bar height comes from a dimension resource. move and the release check depend on
			// it.
			mRefreshViewHeight = getResources().getDimensionPixelOffset(R.dimen.updatebar_height);
			addView(mRefreshView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, mRefreshViewHeight));
		}
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		// A null time hides the label instead of showing empty text.
		if (lastUpdated != null) {
			mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
			mRefreshViewLastUpdated.setText(lastUpdated);
		} else {
			mRefreshViewLastUpdated.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化屏幕高度
	 */
	public void initScreenWH() {
		// Reads the full default display metrics and stores them in the shared static fields.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		PullToRefreshUtil.SCREEN_HEIGHT = dm.heightPixels;
		PullToRefreshUtil.SCREEN_WIDTH = dm.widthPixels;
	}

	private void resetHeader() {

		// Clearing the animation drops the fill-after rotation so the arrow does not keep a
		// flipped angle.
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.GONE);
	}

	public void prepareForRefresh() {

		mRefreshViewImage.setVisibility(View.GONE);
		// The arrow image is cleared here. onScroll sets arrow_down again on the next pull.
		mRefreshViewImage.setImageDrawable(null);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
	}

	public void initAnimation() {
		// Two 250 ms half-turn rotations about the arrow's centre. fillAfter keeps the end angle,
		// so the flip goes with RELEASE_TO_REFRESH and the reverse flip goes back to
		// PULL_TO_REFRESH.
		mFlipAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

	}

	public void onAnimationEnd(Animation animation) {
		if (moveState == RELEASE_TO_REFRESH) {
			mRefreshViewImage.setImageResource(R.drawable.arrow_down);
		}
		if (moveState == PULL_TO_REFRESH) {
			mRefreshViewImage.setImageResource(R.drawable.arrow_up);
		}
	}

	public void onAnimationRepeat(Animation animation) {

	}

	public void onAnimationStart(Animation animation) {

	}

	public void onRefreshComplete() {
		resetHeader();
		setLastUpdated(TTMailApp.getInstance().getUpdateTime(currentActivityName));
		// Closes the bar only if a refresh is in progress, so an extra call leaves a closed or
		// half-pulled view unchanged.
		if (moveState == STATE_REFRESHING) {
			moveState = STATE_NO_REFRSH_AND_UP;
			move(0, moveState);

		}

	}

	public String getStringDate(long date, String st) throws ParseException {
		String strTime = "";
		// A zero time gives an empty string. Any other value is read as epoch milliseconds and
		// formatted with the pattern st.
		if (date == 0) {
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(st);
			Date curDate = new Date(date);
			strTime = formatter.format(curDate);
		}
		return strTime;
	}

	public boolean onDown(MotionEvent e) {
		// Returning true makes the detector keep following the gesture, so onScroll is delivered.
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		flag = false;
		isdis = false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// e1 is the down event, so Offset measures the whole drag since touch-down, halved. For
		// example, a 100 px drag gives 50.
		y1 = e1.getY();
		float y = e2.getY();
		Offset = (int) ((y - y1) * 0.5);
		try {
			if (list != null) {
				if (list.getCount() > 0) {
					if (list.getFirstVisiblePosition() == 0) {
						// Pulling acts only when the first row is fully visible at the top of the
						// list.
						if (list.getChildAt(0).getTop() >= 0) {
							if (Offset > 0 && moveState != STATE_REFRESHING) {
								move(Offset, moveState);
								mRefreshViewImage.setVisibility(View.VISIBLE);
								mRefreshView.setVisibility(View.VISIBLE);
								mRefreshViewImage.setImageResource(R.drawable.arrow_down);
								// The switch to release happens above the bar height, but the
								// switch back needs Offset below height minus 10. With a bar 60
								// high, release starts above 60 and pull returns only below 50,
								// which stops the state from flickering at the edge.
								if (Offset > mRefreshView.getHeight() && moveState != RELEASE_TO_REFRESH && mRefreshView.getHeight() > 0) {
									moveState = RELEASE_TO_REFRESH;
									mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
									mRefreshViewImage.clearAnimation();
									mRefreshViewImage.startAnimation(mFlipAnimation);
								} else if (Offset < mRefreshView.getHeight() - 10 && moveState != PULL_TO_REFRESH) {
									mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
									// On the first entry from STATE_CLOSE the arrow is not
									// animated, because it has not been flipped yet.
									if (moveState != STATE_CLOSE) {
										mRefreshViewImage.clearAnimation();
										mRefreshViewImage.startAnimation(mReverseFlipAnimation);
									}
									moveState = PULL_TO_REFRESH;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return false;

	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public String getCurrentActivityName() {
		return currentActivityName;
	}

	public void setCurrentActivityName(String currentActivityName) {
		this.currentActivityName = currentActivityName;
	}

}
