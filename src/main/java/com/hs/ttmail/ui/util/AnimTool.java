/*
 * Slides views horizontally with TranslateAnimation, measuring distances in parent widths, either
 * to swap two views or to slide one view in. flipperAnimation picks an outgoing and an incoming
 * animation from the direction and starts them together. animate starts only the incoming one. The
 * four private builders each return a new animation with the given duration and an
 * AccelerateInterpolator. flipperAnimation then replaces that interpolator with a
 * SineInterpolator, while animate keeps it.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimTool {
	
	/**
	 * Default duration in milliseconds, as passed to Animation.setDuration, used by the overloads
	 * that take no duration.
	 */
	public static final int ANIMATION_DURATION = 1000;
	
	/**
	 * FORWARD brings the incoming view in from the right and pushes the outgoing view out to the
	 * left; GOBACK mirrors both.
	 */
	public enum AnimationDirection {
		FORWARD, GOBACK
	}

	/**
	 * Same as flipperAnimation with ANIMATION_DURATION.
	 */
	public static void fliperAnimation(Context cxt,
			AnimationDirection direction, View inView, View outView) {
		flipperAnimation(cxt, direction, inView, outView, ANIMATION_DURATION);
	}
	
	public static void flipperAnimation(Context cxt,
			AnimationDirection direction, View inView, View outView, int animationDuration) {
		Animation outAnim = null;
		Animation inAnim = null;
		// A null direction throws NullPointerException here, because switching on an enum
		// dereferences it.
		switch (direction) {
		case FORWARD:
			outAnim = outToLeftAnimation(animationDuration);
			// Overrides the AccelerateInterpolator set by the builder, so both halves of the flip
			// ease with the same sine curve.
			outAnim.setInterpolator(new SineInterpolator());
			inAnim = inFromRightAnimation(animationDuration);
			inAnim.setInterpolator(new SineInterpolator());
			break;
		case GOBACK:
			outAnim = outToRightAnimation(animationDuration);
			outAnim.setInterpolator(new SineInterpolator());
			inAnim = inFromLeftAnimation(animationDuration);
			inAnim.setInterpolator(new SineInterpolator());
			break;
		}
		// Neither animation starts unless both views are non-null.
		if (outView != null && inView != null) {
			outView.startAnimation(outAnim);
			inView.startAnimation(inAnim);
		}
	}

	public static void animate(AnimationDirection direction, View view) {
		animate(direction, view, ANIMATION_DURATION);
	}
	
	/**
	 * Slides in only the given view and keeps the builder's AccelerateInterpolator; a null view is
	 * ignored.
	 */
	public static void animate(AnimationDirection direction, View view, int animationDuration) {
		Animation inAnim = null;
		switch (direction) {
		case FORWARD:
			inAnim = inFromRightAnimation(animationDuration);
			break;
		case GOBACK:
			inAnim = inFromLeftAnimation(animationDuration);
			break;
		}
		if (view != null) {
			view.startAnimation(inAnim);
		}
	}

	/**
	 * Starts one parent width to the right (x = +1.0) and ends at the view's own position (0.0);
	 * both y values are 0, so the move is purely horizontal.
	 */
	private static Animation inFromRightAnimation(int animationDuration) {
        Animation inFromRight = new TranslateAnimation(
        		Animation.RELATIVE_TO_PARENT,  +1.0f,
        		Animation.RELATIVE_TO_PARENT,   0.0f,
        		Animation.RELATIVE_TO_PARENT,   0.0f,
        		Animation.RELATIVE_TO_PARENT,   0.0f
        );
        inFromRight.setDuration(animationDuration);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }
    
    /**
     * Moves from the view's own position (0.0) to one parent width to the right (+1.0).
     */
    private static Animation outToRightAnimation(int animationDuration) {
        Animation outtoRight = new TranslateAnimation(
    		Animation.RELATIVE_TO_PARENT,  0.0f,
    		Animation.RELATIVE_TO_PARENT, +1.0f,
    		Animation.RELATIVE_TO_PARENT,  0.0f, 
    		Animation.RELATIVE_TO_PARENT,  0.0f
        );
        outtoRight.setDuration(animationDuration);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }
    
    /**
     * Moves from the view's own position to one parent width to the left (-1.0).
     */
    private static Animation outToLeftAnimation(int animationDuration) {
    	Animation outtoLeft = new TranslateAnimation(
    		Animation.RELATIVE_TO_PARENT,   0.0f, 
    		Animation.RELATIVE_TO_PARENT, -1.0f,
    		Animation.RELATIVE_TO_PARENT,   0.0f,
    		Animation.RELATIVE_TO_PARENT,  0.0f
    	);
        outtoLeft.setDuration(animationDuration);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }
    
    /**
     * Starts one parent width to the left (-1.0) and ends at the view's own position.
     */
    private static Animation inFromLeftAnimation(int animationDuration) {
    	Animation inFromLeft = new TranslateAnimation(
    		Animation.RELATIVE_TO_PARENT,  -1.0f, 
    		Animation.RELATIVE_TO_PARENT,   0.0f,
    		Animation.RELATIVE_TO_PARENT,   0.0f,
    		Animation.RELATIVE_TO_PARENT,   0.0f
    	);
    	inFromLeft.setDuration(animationDuration);
    	inFromLeft.setInterpolator(new AccelerateInterpolator());
    	return inFromLeft;
    }
	
}
