/*
 * Shows a piece of text as an inline image by rendering it in the recipient_textview layout and
 * turning the result into a span drawable. The constructor inflates the layout once and sets the
 * label. Each getDrawable call measures the view, lays it out and captures it as a bitmap.
 * getString returns the text that was passed in.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hs.ttmail.R;

public class WidgetDrawableSpan extends DynamicDrawableSpan {
    /**
     * UNSPECIFIED with size 0 puts no limit on the frame, so it measures at its natural content
     * size.
     */
    private static final int measureSpec = View.MeasureSpec
            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    private final FrameLayout frameLayout;
    private final Context context;
    private final Resources resources;
    private String text;

    public WidgetDrawableSpan(final Context context, String text) {
        this.context = context;
        resources = this.context.getResources();
        this.frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.recipient_textview, null);
        TextView textView = (TextView) this.frameLayout.findViewById(R.id.textView);
        textView.setText(text);
        this.text=text;
    }

    @Override
    public Drawable getDrawable() {
        frameLayout.measure(measureSpec, measureSpec);

        int measuredWidth = frameLayout.getMeasuredWidth();
        int measuredHeight = frameLayout.getMeasuredHeight();
        // Laying out gives the frame bounds at its measured size, which the drawing cache needs
        // before it can capture the view.
        frameLayout.layout(0, 0, measuredWidth, measuredHeight);
        frameLayout.setDrawingCacheEnabled(true);
        frameLayout.buildDrawingCache(true);

        Bitmap bitmap = frameLayout.getDrawingCache();
        BitmapDrawable bmpDrawable = new BitmapDrawable(resources, bitmap);


        int bitmapWidth = bmpDrawable.getIntrinsicWidth();
        int bitmapHeight = bmpDrawable.getIntrinsicHeight();
        // Setting the bounds to the bitmap's own size makes the span take exactly the rendered
        // width and height in the line.
        bmpDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);

        return bmpDrawable;
    }
    
    public String getString(){
    	return this.text;
    }
}
