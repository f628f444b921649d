/*
 * Shows one attachment row for a mail being composed. The constructor inflates the row layout into
 * this view and fills in the name and a size in kilobytes. It also makes the row focusable, so
 * that when the row gains focus it passes focus on to its delete button. Callers attach the delete
 * action afterwards through addDeleteListener.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.ttmail.R;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 邮件撰写 附件展示的ListItem
 *
 */
public class AttachmentComposeView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private final MailAttachmentVo mAttachment;
    private final String mFilename;
    private final long mSize;

    private final Button mDeleteButton;

    public AttachmentComposeView(Context context, MailAttachmentVo vo) {
        super(context);
        mAttachment = vo;
        mFilename = mAttachment.getName();
        mSize = 100L;
        LayoutInflater.from(getContext()).inflate(R.layout.local_attachment_layout, this);
        setFocusable(true);
        setOnFocusChangeListener(this);
        // The button is looked up after inflation because it lives inside the inflated layout;
        // populateAttachmentData depends on the inflated views in the same way.
        mDeleteButton = (Button)findViewById(R.id.attachment_delete_btn);
        populateAttachmentData(context);
    }



    /**
     * Update the views with the attachment name and formatted size.
     * If the attachment has no size, the size of the local file is used.
     *
     * @param context a Context for getting resources, etc.
     */
    private void populateAttachmentData(Context context) {
        TextView nameView = (TextView) findViewById(R.id.attachment_name);
        nameView.setText(mAttachment.getName());

        TextView sizeView = (TextView) findViewById(R.id.attachment_size);
        try{
	        double size = mAttachment.getSize();
	        // A size of zero or less falls back to the length of the file at the attachment's url;
	        // if that file does not exist, the original value is kept and formatted as is.
	        if(size <= 0){
    		   
        	   File file = new File(mAttachment.getUrl());
        	   if(file.exists()){
        		   size = file.length();
        	   }
           	   
            }
	        DecimalFormat   fnum  =   new  DecimalFormat("0.0");   
	        // Example: 2560 bytes gives 2560 / 1024 = 2.5, which is shown as "2.5KB".
	        sizeView.setText(fnum.format(size/1024)+"KB");
        }catch(Exception e){
        	sizeView.setText("0.0KB");
        }

    }

    public void addDeleteListener(OnClickListener listener) {
        mDeleteButton.setOnClickListener(listener);
        mDeleteButton.setFocusable(true);
    }

    public final void onClick(View view) {
        view.getId();
    }

    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Focus that lands on the row is handed to the delete button, so keyboard navigation
            // reaches the button directly.
            mDeleteButton.requestFocus();
        }
    }
}
