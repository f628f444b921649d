/*
 * Shows one attachment of a received mail. Image types (jpg, gif, png or bmp, ignoring case) get a
 * preview that is loaded asynchronously by sending a loadImage command through CommandCenter.
 * Every other type gets a document row with its name, its size and its download state. The
 * constructor inflates the layout, and populateAttachmentData then binds the child views into a
 * ChildItemHolder and picks the branch. The command callback in getHeadIcon uses the same holder
 * to show the decoded bitmap and stores it in the per-view map.
 */
package com.hs.ttmail.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.vo.MailAttachmentVo;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class MailDetailAttachmentComposeView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener{
	private ChildItemHolder holder;
	/**
	 * Bitmaps keyed by attachment rid: the getHeadIcon callback fills this map, and it is checked
	 * before a new load is requested.
	 */
	private Map<String, Bitmap> attchmatImageMap = new HashMap<String, Bitmap>();
	private Context context;
	private final MailAttachmentVo mAttachment;
	
	public MailDetailAttachmentComposeView(Context context,MailAttachmentVo vo) {
		super(context);
		this.context = context;
		mAttachment = vo;
		vo.getName();
		// Inflation must come before populateAttachmentData, which finds every child view by id in
		// this layout.
		LayoutInflater.from(getContext()).inflate(R.layout.ttmail_attachment_item, this);
		setFocusable(true);
		setOnFocusChangeListener(this);
		populateAttachmentData(context);
	}
	private void populateAttachmentData(Context context) {
		holder = new ChildItemHolder();
		//图片类型
		holder.resImg = (ImageView) findViewById(R.id.image_res);
		holder.fujianlayout = (FrameLayout) findViewById(R.id.fujianlayout);
		//普通类型，包括word xls ppt
		holder.fileIcon = (ImageView) findViewById(R.id.image);
		holder.document_layout = (RelativeLayout) findViewById(R.id.document_layout);
		holder.img_layout = (LinearLayout)findViewById(R.id.img_layout);
		holder.layoutProgress =(LinearLayout)findViewById(R.id.layoutprogress);
		holder.fileBar = (ProgressBar)findViewById(R.id.probar);
		holder.progressValue = (TextView)findViewById(R.id.probarvalue);
		holder.fileName = (TextView)findViewById(R.id.file_name);
		holder.fileSize = (TextView)findViewById(R.id.file_size);
		holder.fileDown = (ImageView)findViewById(R.id.imagebutton);
		holder.downloadedImg = (ImageView)findViewById(R.id.downloadedImag);
		
		if(mAttachment !=null){
			String type = mAttachment.getType();
			// The type is compared ignoring case, so "JPG" also takes the image branch; any other
			// type, including null, goes to the document branch.
			if("jpg".equalsIgnoreCase(type) || //如果是图片类型
			   "gif".equalsIgnoreCase(type) ||
			   "png".equalsIgnoreCase(type) ||
			   "bmp".equalsIgnoreCase(type)){
				holder.img_layout.setVisibility(View.VISIBLE);
				holder.document_layout.setVisibility(View.GONE);
				if(attchmatImageMap.containsKey(mAttachment.getRid())){
					Bitmap bitmap = attchmatImageMap.get(mAttachment.getRid());
					holder.resImg.setImageBitmap(bitmap);
				}else{
					// The rid serves both as the cache key and as the image address passed to the
					// load command, with 200 by 200 as the preferred size.
					getHeadIcon(mAttachment.getRid(),
							    mAttachment.getRid(),
							    200,
							    200,
							    attchmatImageMap);
				}
			}else{
				//如果是普通文件类型
				holder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attachment_icon));
				unImageFile(holder,mAttachment);
			}
			
		}
	}
	
	public void addOnClickListener(OnClickListener listener){
		setOnClickListener(listener);
		this.setFocusable(true);
	}
	
	/**
	 * 更新view
	 *
	 * @param holder
	 * @param vo
	 */
	public void unImageFile(ChildItemHolder holder,
					     		  MailAttachmentVo vo) {
		// The row has three states: while downloading it shows the progress bar and percentage;
		// when not downloading with progress 100 it shows the size and the downloaded marker;
		// otherwise it shows the size and the download icon.
		holder.document_layout.setVisibility(View.VISIBLE);
		holder.img_layout.setVisibility(View.GONE);
		holder.fileName.setText(vo.getName());
		
		if (vo.isDownLoading()) {
			holder.layoutProgress.setVisibility(View.VISIBLE);
			holder.fileSize.setVisibility(View.GONE);
			holder.fileDown.setVisibility(View.GONE);
			holder.downloadedImg.setVisibility(View.GONE);
			holder.fileBar.setProgress(vo.getProgress());
			// Example: a progress of 42 sets the bar to 42 and the label to "42%".
			holder.progressValue.setText(vo.getProgress()+"%");
			
		} else{
			
			// Only exactly 100 counts as finished, and this check is reached only when
			// isDownLoading is false.
			if(100 == vo.getProgress()){
				holder.layoutProgress.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.VISIBLE);
				holder.fileDown.setVisibility(View.GONE);
				holder.downloadedImg.setVisibility(View.VISIBLE);
				DecimalFormat   fnum  =   new  DecimalFormat("0.0");
				// Dividing by 1024.0 keeps the fraction: 1536 bytes shows as "1.5KB".
				holder.fileSize.setText(fnum.format(vo.getSize()/1024.0) +"KB");	
				holder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attachment_icon));
			}else{
				//普通状态
				holder.layoutProgress.setVisibility(View.GONE);
				holder.fileSize.setVisibility(View.VISIBLE);
				
				holder.fileDown.setVisibility(View.VISIBLE);
				holder.downloadedImg.setVisibility(View.GONE);
		         
				DecimalFormat   fnum  =   new  DecimalFormat("0.0");
				holder.fileSize.setText(fnum.format(vo.getSize()/1024.0) +"KB");	
			}
			
		}
	}
	
	public final void onClick(View view) {
		view.getId();
	}
	
	public final void onFocusChange(View view, boolean hasFocus) {
	}
	
	public void getHeadIcon(String rId,String iconUrl,int preferedWidth,int preferedHeight,final Map<String, Bitmap> map){
		// The path names the image-loading handler, and the url and preferred size follow as
		// arguments; the result comes back through the listener added below.
		Command command = Command.create("/ttmail/IResourceModule/loadImage", iconUrl, preferedWidth, preferedHeight);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			public void onCommandResult(CommandResult commandResult) {
				CommandResult.ResultType type = commandResult.getResultType();
				switch (type) {
				case Success:
					// On success the result is treated as a path to a local image file.
					String filePath = (String) commandResult.getResult();
					Bitmap  bmg = BitmapFactory.decodeFile(filePath);
					// decodeFile yields null when the file cannot be decoded; in that case nothing
					// is cached or shown, and any result other than Success is ignored the same
					// way.
					if(bmg != null){
						map.put(rId, bmg);
						holder.resImg.setImageBitmap(bmg);
					}
					break;
				default:
					break;
				}
				
			}
		});
		
		try {
			// A TTException while sending is only printed, so the image area stays without a
			// preview.
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the child views found in the inflated layout, so that populateAttachmentData,
	 * unImageFile and the image callback all work on the same views.
	 */
	class ChildItemHolder {
		public ImageView resImg;
		public RelativeLayout document_layout ;//普通附件
		public ImageView fileIcon;      //普通图标，包括word xls ppt txt等
		
		public FrameLayout fujianlayout; //点击有阴影效果的layout
		public LinearLayout layoutProgress; //进度条所在的layout
		public ProgressBar fileBar; //上传下载进度条
		public TextView progressValue; //进度百分比值
		public TextView fileName;   //文件名
		public TextView fileSize;   //文件大小
		public ImageView fileDown;  //文件下载图标
		public ImageView downloadedImg; //已经下载的文件显示
		public LinearLayout img_layout; //图片
	}

}
