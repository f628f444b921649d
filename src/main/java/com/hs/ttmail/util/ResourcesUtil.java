package com.hs.ttmail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ResourcesUtil {

	/**
	 * set drawable to background
	 * 
	 * @param context
	 * @param resourceId
	 * @param imageView
	 */
	public static void putDrawable(Context context, int resourceId,  ImageView imageView) {
		// The resource is decoded into a full bitmap and set as the view background, not as its
		// image content.
		Bitmap bm = BitmapFactory.decodeResource(
				context.getResources(), resourceId);
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
		imageView.setBackgroundDrawable(bd);
	}
	
	/**
	 * set bitmap to background
	 * 
	 * @param bmp
	 * @param imageView
	 */
	public static void putBitmap(Bitmap bmp, ImageView imageView) {
		// Unlike putDrawable, no Resources are passed to the drawable.
		BitmapDrawable bd = new BitmapDrawable(bmp);
		imageView.setBackgroundDrawable(bd);
	}

}
