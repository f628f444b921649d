/*
 * Holds one menu entry: a label and a click listener, plus either a Drawable icon or an ImageView,
 * depending on which constructor built it.
 */
package com.hs.ttmail.ui.anim;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Action item, displayed as menu with icon and name
 */
public class ActionItem {
    private Drawable icon;
    private ImageView imageView;
	private String actionName;
	private View.OnClickListener onClickListener;
	
	/**
	 * The ImageView field stays null when this constructor is used.
	 */
	public ActionItem(Drawable img,String name,View.OnClickListener onClickListener) {
	    icon = img;
        actionName = name;
        this.onClickListener = onClickListener;
	}
	
	/**
	 * The Drawable icon stays null when this constructor is used.
	 */
	public ActionItem(ImageView img,String name,View.OnClickListener onClickListener) {
        imageView = img;
        actionName = name;
        this.onClickListener = onClickListener;
    }

    public Drawable getIcon() {
        return icon;
    }
    
    public ImageView getImageView() {
        return imageView;
    }
    
    public String getActionName() {
        return actionName;
    }
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
