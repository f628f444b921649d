/*
 * Turns a TextView into an inline image inside spanned text. The constructor wraps the view in a
 * padded FrameLayout. getDrawable measures that layout at its natural size, lays it out and copies
 * its drawing cache into a BitmapDrawable bounded to that size. getString returns the text
 * captured at construction, while the drawable shows the view as it is when getDrawable runs.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MailTagWidgetDrawableSpan extends DynamicDrawableSpan {
    private final Context context;
    private String text;
    private final FrameLayout frameLayout;

    /**
     * An UNSPECIFIED spec with size 0 lets the layout take whatever width and height its content
     * asks for.
     */
    private static final int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private final Resources rec;

    public MailTagWidgetDrawableSpan(Context context, View view) {
        this.context = context;
        this.rec = this.context.getResources();
        frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        frameLayout.setPadding(5, 1, 0, 1);
        frameLayout.addView(view);
        frameLayout.setDrawingCacheEnabled(true);
        // The view must be a TextView, or this cast throws ClassCastException.
        text = ((TextView) view).getText().toString();
    }
    @Override
    public Drawable getDrawable() {

        frameLayout.measure(measureSpec, measureSpec);
        int measuredWidth = frameLayout.getMeasuredWidth();
        int measuredHeight = frameLayout.getMeasuredHeight();
        frameLayout.layout(0, 0, measuredWidth, measuredHeight);
        frameLayout.buildDrawingCache(true);
        Bitmap drawingCache = frameLayout.getDrawingCache();
        BitmapDrawable drawable = new BitmapDrawable(rec, drawingCache);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Bounds equal to the bitmap's own size make the span exactly as wide and tall as the
        // rendered tag.
        drawable.setBounds(0, 0, width, height);

        return drawable;

    }
    public String getString() {
    	return text;
    }

}
