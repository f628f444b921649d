/*
 * A DynamicDrawableSpan whose getDrawable returns null, so it supplies no image of its own. Its
 * constructors only pass the optional vertical alignment to the superclass and build a zero-size
 * UNSPECIFIED measure spec.
 */
package com.hs.ttmail.ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.FrameLayout;

public class LBSWidgetDrawableSpan extends DynamicDrawableSpan {
    private Context context;
    private String text;
    private FrameLayout frameLayout;

    private int measureSpec;
    private Resources rec;

    public LBSWidgetDrawableSpan() {
        super();
        measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    public LBSWidgetDrawableSpan(int verticalAlignment) {
        super(verticalAlignment);
        measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public Drawable getDrawable() {
        return null;
    }
}
