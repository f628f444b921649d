/*
 * Stacks one MailDetailAttachmentComposeView per added attachment. addAttachment records each
 * attachment in mAttachments, builds its row and connects a click on that row to the caller's
 * AttachmentOnClickListener, passing that row's attachment. The listener is read at click time, so
 * it may be set before or after rows are added. setmAttachments replaces the list but leaves the
 * existing child views in place.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.hs.ttmail.vo.MailAttachmentVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件详情附件展示listview
 *
 */
public class MailDetailAttachmentsView extends LinearLayout {

    private List<MailAttachmentVo> mAttachments = new ArrayList<MailAttachmentVo>();
    
    private AttachmentOnClickListener attachmentOnClickListener;

    public MailDetailAttachmentsView(Context context) {
        this(context, null);
    }

    public MailDetailAttachmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加新附件项
     *
     * @param newAttachment File attachment
     */
    public void addAttachment(MailAttachmentVo newAttachment) {
    	// The list may be null after setmAttachments(null), so it is recreated here before adding.
    	if (mAttachments == null) mAttachments = new ArrayList<MailAttachmentVo>();
    	mAttachments.add(newAttachment);
        Context context = getContext();
        final MailDetailAttachmentComposeView tmpView = new MailDetailAttachmentComposeView(context, newAttachment);
        // The tag is the list size after adding, so the first row of a fresh list gets 1.
        tmpView.setTag(mAttachments.size());
        
        final CustomOnclickListener customOnclickListener = new CustomOnclickListener(tmpView,newAttachment);
        
        tmpView.addOnClickListener(customOnclickListener);
        
        // Each row fills the available width and wraps its content height.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        addView(tmpView, lp);
        updateAttachmentViews();
    }

    /**
     * 获取附件数量
     */
    public int getTotalAttachmentsSize() {
        // A null or empty list both count as zero attachments.
        if (mAttachments == null || mAttachments.isEmpty()) {
            return 0;
        }
        return mAttachments.size();
    }

    private void updateAttachmentViews() {
    }
    
    /**
     * Ties a row to its attachment so that a click reports which attachment was chosen.
     */
    private class CustomOnclickListener implements OnClickListener{
    	private MailAttachmentVo selectVo;
    	private MailDetailAttachmentComposeView selectView;
    	
    	
    	public CustomOnclickListener(MailDetailAttachmentComposeView selectView, MailAttachmentVo selectVo) {
			super();
			this.selectVo = selectVo;
			this.selectView = selectView;
		}

		public void onClick(View view) {
    		// With no listener set, clicks are ignored.
    		if(attachmentOnClickListener !=null){
    			attachmentOnClickListener.onClicked(selectVo);
    		}
    		
    	}
    }
    
    public interface AttachmentOnClickListener{
    	void onClicked(MailAttachmentVo selectVo);
    	
    }

	public void setAttachmentOnClickListener(
			AttachmentOnClickListener attachmentOnClickListener) {
		this.attachmentOnClickListener = attachmentOnClickListener;
	}

	/**
	 * Returns the list held by this view, so changes the caller makes to it are seen here too.
	 */
	public List<MailAttachmentVo> getmAttachments() {
		return mAttachments;
	}

	public void setmAttachments(List<MailAttachmentVo> mAttachments) {
		this.mAttachments = mAttachments;
	}
	
	

}
