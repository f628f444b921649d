/*
 * Toggles a sliding panel. Each push() call either slides container1 to the right by
 * Constants.SLIDING_PERCENT of the parent width, uncovering the menu in container2, or slides it
 * back. isPushed carries the state between calls. The slide-out leaves the content shifted by
 * setting margins once its animation ends. The slide-back resets the margins first and then
 * animates from the shifted position to zero.
 */
package com.hs.ttmail.ui.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hs.ttmail.constants.Constants;

public class PushLayout {
	public boolean isPushed = false;
	private int animationTime = 300;// 动画时间

	private RelativeLayout container1;// 移动容器
	private LinearLayout container2;// 菜单容器
	private RelativeLayout relativeLayout;
	private int screenWidth;

	public PushLayout(int screenWidth, RelativeLayout relativeLayout, RelativeLayout container1, LinearLayout container2) {
		this.container1 = container1;
		this.container2 = container2;
		this.relativeLayout = relativeLayout;
		this.screenWidth = screenWidth;
	}

	// 向右推出或移回push layout
	public void push() {
		if (!isPushed) {
			isPushed = true;
			// Raises the content above the menu so that it slides over the menu rather than under
			// it.
			relativeLayout.bringChildToFront(container1);
			// 向右推出动画
			TranslateAnimation pushRightOutAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT,
					Constants.SLIDING_PERCENT,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			pushRightOutAnimation.setDuration(animationTime);
			// 动画监听器
			pushRightOutAnimation
					.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// 动画结束时，设置控件的位置
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.FILL_PARENT,
									RelativeLayout.LayoutParams.FILL_PARENT);
							// The pixel margins repeat the animation's fractional offset, so the
							// view stays where the animation left it. For example, with
							// screenWidth 1000 and a fraction of 0.5, the left margin is 500 and
							// the right margin is -500, which keeps the full width.
							params.setMargins(
									(int) (screenWidth * Constants.SLIDING_PERCENT),
									0,
									-(int) (screenWidth * Constants.SLIDING_PERCENT),
									0);
							container1.setLayoutParams(params);
							container1.requestLayout();
							// Clears the fill-after translation. If it stayed, it would be added
							// on top of the new margins and double the offset.
							container1.clearAnimation();
						}
					});
			// 动画结束时保持状态
			pushRightOutAnimation.setFillAfter(true);
			container1.setAnimation(pushRightOutAnimation);
			// The menu is shown as soon as sliding starts, so it is visible behind the moving
			// content.
			container2.setVisibility(View.VISIBLE);
		} else if (isPushed) {
			isPushed = false;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			// The margins are reset before animating. The animation then supplies the visual
			// offset back from the pushed position.
			params.setMargins(0, 0, 0, 0);
			container1.setLayoutParams(params);
			container1.setVisibility(View.VISIBLE); // reset content to visible
			// 向左移动，回复原地
			TranslateAnimation pushRightInAnimation = new TranslateAnimation(
					screenWidth * Constants.SLIDING_PERCENT, 0.0f, 0.0f, 0.0f);
			pushRightInAnimation.setDuration(animationTime);
			container1.setAnimation(pushRightInAnimation);
			// 动画监听
			pushRightInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					container1.setClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The menu is hidden only after the content has finished covering it again.
					container2.setVisibility(View.GONE);
				}
			});
		}

	}
}
