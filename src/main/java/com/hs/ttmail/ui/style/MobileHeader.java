/*
 * Builds a title bar as a LinearLayout that inflates the mobile_header layout into itself and
 * exposes a title TextView and left and right Buttons. Button texts and background resource ids
 * are kept in fields, and setHeaderType applies them together with each button's visibility. Text
 * setters update the button straight away, but background setters only store the id, so a new
 * background shows up only on the next setHeaderType call. For this reason callers configure text,
 * background and listeners first and call setHeaderType last, as both password screens do.
 */
package com.hs.ttmail.ui.style;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.util.TextViewUtils;

/**
 * 移动标题栏自定义控件
 */
public class MobileHeader extends LinearLayout {
    /**
     * The four values below are the only types setHeaderType acts on; any other value is stored
     * but changes nothing.
     */
    public static final int ONLYSHOWLEFT = 1;
    public static final int ONLYSHOWRIGHT = 2;
    public static final int SHOWLEFTRIGHT = 3;
    public static final int SHOWNONE = 4;

    private CharSequence titleText;
    private CharSequence leftText;
    private CharSequence rightText;
    private int leftResId;
    private int rightResId;
    private TextView title;
    private Button btnLeft;
    private Button btnRight;

    private int type;

    public MobileHeader(Context context) {
        super(context);

        // Default backgrounds are used until a caller supplies its own id and then calls
        // setHeaderType.
        this.leftResId = R.drawable.title_back_selector;
        this.rightResId = R.drawable.title_button_selector;
        this.type = SHOWLEFTRIGHT;

        inflate();
    }

    public MobileHeader(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        this.leftResId = R.drawable.title_back_selector;
        this.rightResId = R.drawable.title_button_selector;
        this.type = SHOWLEFTRIGHT;

        inflate();
    }

    /**
     * 初始化
     */
    private void inflate() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the layout root is returned and added below with
        // explicit FILL_PARENT parameters.
        View v = inflater.inflate(R.layout.mobile_header, this, false);

        btnLeft = (Button) v.findViewById(R.id.btn_left);
        title = (TextView) v.findViewById(R.id.title);
        btnRight = (Button) v.findViewById(R.id.btn_right);

        // Setting the type here applies the default backgrounds and makes both buttons visible
        // right after inflation, whichever constructor ran.
        this.type = SHOWLEFTRIGHT;
        setHeaderType(type);

        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(v, params);
    }

    /**
     * 设置标题栏显示格式
     */
    public void setHeaderType(int type) {
        this.type = type;
        // 根据类型设置左右按钮的显示
        switch (type) {

            // The right button is only made INVISIBLE, so it still takes up its space and the
            // title keeps the same position as in SHOWLEFTRIGHT.
            case ONLYSHOWLEFT:
                // 左侧按钮
                btnLeft.setText(leftText);
                btnLeft.setBackgroundResource(leftResId);
                btnLeft.setVisibility(View.VISIBLE);

                // 右侧按钮
                btnRight.setText(rightText);
                btnRight.setBackgroundResource(rightResId);
                btnRight.setVisibility(View.INVISIBLE);
                break;

            // Nothing is applied to the hidden left button; its earlier text and background stay
            // as they were.
            case ONLYSHOWRIGHT:
                // 左侧按钮
                btnLeft.setVisibility(View.INVISIBLE);

                // 右侧按钮
                btnRight.setText(rightText);
                btnRight.setBackgroundResource(rightResId);
                btnRight.setVisibility(View.VISIBLE);
                break;

            case SHOWLEFTRIGHT:
                // 左侧按钮
                btnLeft.setText(leftText);
                btnLeft.setBackgroundResource(leftResId);
                btnLeft.setVisibility(View.VISIBLE);

                // 右侧按钮
                btnRight.setText(rightText);
                btnRight.setBackgroundResource(rightResId);
                btnRight.setVisibility(View.VISIBLE);
                break;

            // Both buttons keep their space while hidden, and their text and backgrounds are left
            // unchanged.
            case SHOWNONE:
                // 左侧按钮
                btnLeft.setVisibility(View.INVISIBLE);

                // 右侧按钮
                btnRight.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * 设置左侧按钮的背景
     */
    public void setLeftButtonImageBackgroundResource(int rid) {
        // Only stores the id; for example, Step1 sets child_title_back_selector here, and
        // ONLYSHOWLEFT then applies it.
        leftResId = rid;
    }

    /**
     * 设置左侧按钮的点击事件
     */
    public void setLeftButtonOnClickListener(OnClickListener onclicklistener) {
        btnLeft.setOnClickListener(onclicklistener);
    }

    /**
     * 设置左侧按钮的文字
     */
    public void setLeftButtonText(CharSequence charsequence) {
        // The text is stored as well as applied, so the setText calls in setHeaderType set the
        // same text again.
        leftText = charsequence;
        TextViewUtils.setBoldText(btnLeft, leftText);
    }

    /**
     * 设置右侧按钮的背景
     */
    public void setRightButtonImageBackgroundResource(int rid) {
        rightResId = rid;
    }
    
    public void setRightButtonPadding(int left,int top, int right, int bottom){
        // Looks up right_btn_layout inside this header's inflated layout and changes its padding,
        // not the button's own padding.
        LinearLayout btnRightLayout = (LinearLayout) this.findViewById(R.id.right_btn_layout);
        btnRightLayout.setPadding(left, top, right, bottom);
    }

    public void setLeftButtonMarging(int left, int top, int right, int bottom){
        LinearLayout btnLeftLayout = (LinearLayout) this.findViewById(R.id.left_btn_layout);
        // Sets padding, not margins, on the left_btn_layout container, in the same way the
        // right-side method does.
        btnLeftLayout.setPadding(left, top, right, bottom);
    }
    
    public Button getBtnRight() {
        return btnRight;
    }

    public void setBtnRight(Button btnRight) {
        // Replaces only the field; the button in the inflated layout stays, and later calls such
        // as setHeaderType act on the new reference.
        this.btnRight = btnRight;
    }

    /**
     * 设置右侧按钮的点击事件
     */
    public void setRightButtonOnClickListener(OnClickListener onclicklistener) {
        btnRight.setOnClickListener(onclicklistener);
    }

    /**
     * 设置右侧按钮的文字
     */
    public void setRightButtonText(CharSequence charsequence) {
        rightText = charsequence;
        TextViewUtils.setBoldText(btnRight, rightText);
    }

    /**
     * 设置标题栏的点击事件
     */
    public void setTitleOnClickListener(OnClickListener clickListener) {
        title.setOnClickListener(clickListener);
    }

    /**
     * 设置标题栏显示内容
     */
    public void setTitleText(CharSequence charsequence) {
        titleText = charsequence;
        title.setText(titleText);
    }

    /**
     * 获取标题栏控件
     */
    public TextView getTitle() {
        return title;
    }

    /**
     * 设置标题栏控件
     */
    public void setTitle(TextView title) {
        // Replaces only the field reference; setTitleText and setTitleOnClickListener afterwards
        // act on the given view, not the inflated one.
        this.title = title;
    }

}
