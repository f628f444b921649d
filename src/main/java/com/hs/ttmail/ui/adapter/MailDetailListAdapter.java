/*
 * Backs an expandable mail-detail list where each group row is one mail and its child rows are
 * that mail's attachments. Group rows show either a system notice or a user message with avatar,
 * time, text or an attachment count, and an upload-failed marker. Child rows are either an image
 * or file attachment, or a location address. Image bytes come from CommandCenter "loadImage"
 * commands whose callbacks fill imageMap or BitmapCache and then send HEAD_ICON_DOWNLOADED to the
 * handler, so that the rows are bound again. Group and child counts come only from setGroupCount
 * and setChildCountList, which must be called before the list shows anything.
 */
package com.hs.ttmail.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.util.BitmapCache;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: MailDetailListAdapter
 * @Description: 信件详情列表适配器
 */
public class MailDetailListAdapter extends BaseExpandableListAdapter{

	/**
	 * Mails, indexed by groupPosition; getGroupView reads it directly, so it must hold at least
	 * groupCount entries.
	 */
	private List<MailVo> group = new ArrayList<MailVo>();			//用户信件信息列表
	/**
	 * Attachments per mail, parallel to group: child.get(g) holds the rows of group g, and its
	 * last index decides where the bottom divider is drawn.
	 */
	private List<List<MailAttachmentVo>> child = new ArrayList<List<MailAttachmentVo>>();		//信件详情列表数据
	
	/**
	 * Width and height, in pixels, requested for author avatars.
	 */
	private final int HEAD_ICON_SIZE = 43;
	private static final int DEFAULT_IMG_WIDTH = 200;
	
	/**
	 * Decoded avatars keyed by the author's icon rid, filled by getHeadIcon callbacks and emptied
	 * and set to null by recycleBitmap.
	 */
	private Map<String,Bitmap> imageMap = new HashMap<String,Bitmap>();//存储下载的图片

	
	/**
	 * Receives the attachment or location a child row was tapped on; when it is null, taps do
	 * nothing.
	 */
	public onCustomChildItemClickListener onCustomChildItemClickListener;
	
	//自定义click listener
	public interface onCustomChildItemClickListener{
		public void childItemClick(MailAttachmentVo childvo);
	}
	public void setOnCustomChildItemClickListener(
			onCustomChildItemClickListener onCustomChildItemClickListener) {
		this.onCustomChildItemClickListener = onCustomChildItemClickListener;
	}

	/**
	 * Receives HEAD_ICON_DOWNLOADED after an image arrives and REPEAT_UPLOAD_MAIL when the
	 * upload-failed icon is tapped.
	 */
	private Handler mHandler;
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Child view types: TYPE_1 is the attachment layout and TYPE_2 is the location layout; their
	 * values must stay within 0..getChildTypeCount()-1.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	
	/**
	 * Returned as is by getGroupCount; it stays 0 until setGroupCount is called.
	 */
	private int groupCount;					//概述分组数
	/**
	 * Entry g is the child count for group g; a null or empty list makes every group report zero
	 * children.
	 */
	private List<Integer> childCountList;	//记录各分组下的子项数
	private int unReadCount;				//未读数
	
	/**
	 * Neither counts nor child sizes are set here, so the list shows no rows until setGroupCount
	 * and setChildCountList are called.
	 */
	public MailDetailListAdapter(Context context, Handler mHandler, List<MailVo> group, List<List<MailAttachmentVo>> child, int unReadCount) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		this.group = group;
		this.child = child;
		this.mHandler = mHandler;
		this.unReadCount = unReadCount;
	}
	
	// 跟getChildType共同保证ListView的Item Cache机制有效, 即复用的View与它将要显示的内容的类型一致
	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// 根据view的类型来复用convertView
		int type = TYPE_2;
		// Type "100" marks a location entry and gets TYPE_2; any other type gets TYPE_1. Any
		// exception, such as an index out of range, also yields TYPE_2.
		try {
			if (child != null && child.get(groupPosition) != null && child.get(groupPosition).get(childPosition) != null) {
				type = "100".equals(child.get(groupPosition).get(childPosition).getType()) ? TYPE_2
						: TYPE_1;

			}
			return type;
		} catch (Exception e) {
			return TYPE_2;
		}

	}
	
	
	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count comes from childCountList and not from child, so the two must agree or
		// getChildView will index past the attachment list.
		return null == childCountList || childCountList.isEmpty() ? 0 : childCountList.get(groupPosition);
	}

	@Override
	public MailVo getGroup(int groupPosition) {
		return null == group || group.isEmpty() ? null : group.get(groupPosition);
	}

	@Override
	public MailAttachmentVo getChild(int groupPosition, int childPosition) {
		// A null or empty attachment list for the group gives null rather than an exception.
		return null == child || null == child.get(groupPosition) || child.get(groupPosition).isEmpty() ? null : child.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the positions themselves: the child id repeats in every group, and the group id
		// is just its index.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		final GroupItemHolder holder;
		// New views are inflated only when the list has none to recycle; the holder is stored as
		// the tag, so later binds skip the findViewById calls.
		if (convertView == null) {
			holder = new GroupItemHolder();
			convertView = mInflater.inflate(R.layout.ttmail_detail_group_item,
					null);
			//整个每个item布局（user文本信息+文本内容+附件信息）
			holder.user_layout = (LinearLayout) convertView
					.findViewById(R.id.group_user_layout);
			//系统布局layout
			holder.system_layout = (LinearLayout) convertView
					.findViewById(R.id.group_system_layout);
			// 整个item布局
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout01);
			// item 用户信息
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			//system item信息
			holder.systemText = (TextView) convertView
					.findViewById(R.id.system_tip);
			holder.systemTime = (TextView) convertView
					.findViewById(R.id.system_time);

			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.default_icon);
			holder.upload_failed_icon = (ImageView) convertView
					.findViewById(R.id.upload_failIcon);
			holder.user_group_bottom = (ImageView) convertView
					.findViewById(R.id.user_group_bottom);
			convertView.setTag(holder);
		} else {
			holder = (GroupItemHolder) convertView.getTag();
		}
	
		// The group is read without bounds or null checks, so groupCount must not exceed
		// group.size().
		MailVo mailVo = group.get(groupPosition);
	
		//type = system 为系统语言，否则为用户语言
		if("system".equals(mailVo.getType())){//为系统消息
			holder.system_layout.setVisibility(View.VISIBLE);
			holder.user_layout.setVisibility(View.GONE);
			//赋值
			holder.systemText.setText(mailVo.getContent());
			//设置时间
			holder.systemTime.setText(createName(mailVo.getCtime()));
		}else{//为面对面交流
			holder.system_layout.setVisibility(View.GONE);
			holder.user_layout.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			//获取头像
			if (imageMap.containsKey(mailVo.getAuthor().getIcon())) {
				Bitmap bitmap = imageMap.get(mailVo.getAuthor().getIcon());
				if (null != bitmap) {
					ResourcesUtil.putBitmap(bitmap, holder.icon);
				}
			} else {
				//下载头像，先显示默认头像
				getHeadIcon(
						mailVo.getAuthor().getIcon(),
						NetworkConstants.IMAGE_HOST
								+ "/rc/geticon?rid="
								+ mailVo.getAuthor().getIcon(),
						HEAD_ICON_SIZE, HEAD_ICON_SIZE,
						imageMap);
				ResourcesUtil.putDrawable(context, R.drawable.head_def_small,holder.icon);
			}
			//时间
			holder.time.setText(createName(mailVo.getCtime()));
			holder.time.setVisibility(View.VISIBLE);
			//user昵称
			holder.name.setText(mailVo.getAuthor().getNickName());
			
			boolean isUploadFailed = mailVo.isUploadFailed();
			if (isUploadFailed) {//该项信件上传失败
				holder.upload_failed_icon.setVisibility(View.VISIBLE);
			}else{//该项信件上传成功
				holder.upload_failed_icon.setVisibility(View.INVISIBLE);
			}
			// A new listener is set on every bind, because a recycled view may belong to another
			// mail and the tap must report the mail shown now.
			holder.upload_failed_icon.setOnClickListener(new UploadIconOnclickListener(mailVo));
			//user 内容
			if (mailVo.getContent() != null && !"".equals(mailVo.getContent().trim())) {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(mailVo.getContent());
			} else {
				holder.content.setVisibility(View.GONE);
			}
			//内容为空时显示"上传了N个附件"，最后一项为lbs位置时不计入
			if (mailVo.getContent() == null
					|| "".equals(mailVo.getContent().replaceAll("\\s", ""))) {
				holder.content.setVisibility(View.VISIBLE);
				if (group!=null && group.get(groupPosition)!=null && 
						group.get(groupPosition).getAttachments()!=null 
						&& !group.get(groupPosition).getAttachments().isEmpty()) {
					// The last attachment is the one checked for a location. For example, three
					// attachments with a location last give "上传了2个附件"; a location alone gives an
					// empty text.
					MailAttachmentVo attachmentVo = group.get(groupPosition).getAttachments().get(group.get(groupPosition).getAttachments().size() - 1);
					if (attachmentVo.getLocaltion()!=null) {
						if (group.get(groupPosition).getAttachments().size()>1) {
							holder.content.setText("上传了"+ (group.get(groupPosition).getAttachments().size()-1)+"个附件");
						}else{
							holder.content.setText("");
						}
					}else {
						holder.content.setText("上传了"+ group.get(groupPosition).getAttachments().size()+"个附件");
					}
				}else{
					holder.content.setText("");
				}
				
			}
			//下边的细线
			if (groupPosition == group.size()-1 && (group.get(group.size()-1).getAttachments() ==null || 
					group.get(group.size()-1).getAttachments().isEmpty())) {
				holder.user_group_bottom.setVisibility(View.VISIBLE);
			}else{
				holder.user_group_bottom.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildItemHolder childHolder = null;
		ChildItemHolder1 childItemHolder1=null;
		// The type is computed the same way the list computed it to pick convertView, so a
		// recycled view always carries the matching holder class.
		int type = getChildType(groupPosition, childPosition);
		if (convertView == null) {
			if(TYPE_1 == type){
				childHolder = new ChildItemHolder();
				convertView = mInflater.inflate(
						R.layout.ttmail_detail_list_item, null);
				//显示附件布局
				childHolder.resImg = (ImageView) convertView
						.findViewById(R.id.image_res);
				//附件布局
				childHolder.fujianlayout = (LinearLayout) convertView
						.findViewById(R.id.fujianlayout);
				//附件布局里图标
				childHolder.fileIcon = (ImageView) convertView
						.findViewById(R.id.image);
				//非图片附件布局
				childHolder.document_layout = (RelativeLayout) convertView
						.findViewById(R.id.document_layout);
				//图片附件布局
				childHolder.img_layout = (LinearLayout) convertView
						.findViewById(R.id.img_layout);
				childHolder.layoutProgress = (LinearLayout) convertView
						.findViewById(R.id.layoutprogress);
				childHolder.fileBar = (ProgressBar) convertView
						.findViewById(R.id.probar);
				childHolder.progressValue = (TextView) convertView
						.findViewById(R.id.probarvalue);
				childHolder.fileName = (TextView) convertView
						.findViewById(R.id.file_name);
				childHolder.fileSize = (TextView) convertView
						.findViewById(R.id.file_size);
				childHolder.fileDown = (ImageView) convertView
						.findViewById(R.id.imagebutton);
				childHolder.downloadedImg = (ImageView) convertView
						.findViewById(R.id.downloadedImag);
				//每个分组最后一子项是否添加底部细分割线
				childHolder.item_img_div = (ImageView) convertView
						.findViewById(R.id.child_div_bottom);
				
				convertView.setTag(childHolder);
			}else {
				childItemHolder1 = new ChildItemHolder1();
				convertView = mInflater.inflate(
						R.layout.lbs_detail_item, null);
				//lbs localaddress
				childItemHolder1.localAddress = (TextView) convertView
						.findViewById(R.id.localtion_name);
				childItemHolder1.child_div2 = (ImageView) convertView
						.findViewById(R.id.lbs_child_div_bottom);
				convertView.setTag(childItemHolder1);
			}
		} else {
			Object obj = convertView.getTag();
			if (TYPE_1 == type) {
				childHolder = (ChildItemHolder) obj;
			}else {
				childItemHolder1 = (ChildItemHolder1)obj;
			}
		}
		
		if (type == TYPE_1) {
			// The binding is skipped when the group has no attachment list; the divider check
			// below also sits inside this guard.
			if (child!=null && child.get(groupPosition)!=null && !child.get(groupPosition).isEmpty()) {
				MailAttachmentVo vo = child.get(groupPosition).get(childPosition);
				if (null != vo) {
					String type1 = vo.getType();
					// 按文件类型区分图片附件与非图片附件
					if ("jpg".equalsIgnoreCase(type1)
							|| "gif".equalsIgnoreCase(type1)
							|| "png".equalsIgnoreCase(type1)
							|| "bmp".equalsIgnoreCase(type1)
							|| "jpeg".equalsIgnoreCase(type1)) {//图片附件
						
						childHolder.img_layout.setVisibility(View.VISIBLE);
						childHolder.document_layout.setVisibility(View.GONE);
						// 加载资源图片
						String imgRid = vo.getRid();
						// The resource id is the cache key, whether it is a local path or a server
						// rid.
						Bitmap bitmap = BitmapCache.getInstance().getBitmap(imgRid);
						if (bitmap != null) {//缓存处理
							childHolder.resImg.setImageBitmap(bitmap);
						}else{//imgRid为sdcard地址压缩展示
							// A path containing "/sdcard/" is read from local storage, scaled to
							// fit within CASH_IMG_WIDTH on each side, and cached under the same
							// path. If scaling gives no bitmap, the cache lookup stays null and
							// the loading background is shown.
							if (imgRid.contains("/sdcard/")) {
								BitmapCache.getInstance()
										.addCacheBitmap(ImageUtil.compressImgWithWH(imgRid, Constants.CASH_IMG_WIDTH, Constants.CASH_IMG_WIDTH),
												imgRid);
								Bitmap bitmap1 = BitmapCache.getInstance().getBitmap(imgRid);
								if(bitmap1==null){
									childHolder.resImg.setImageBitmap(BitmapFactory
											.decodeResource(context.getResources(), R.drawable.album_loading_bg));
								}else{
									childHolder.resImg.setImageBitmap(bitmap1);
								}

							} else {//从网络请求下载
								// The placeholder stays until the download callback sends
								// HEAD_ICON_DOWNLOADED and the row is bound again.
								downLoadImage(imgRid,DEFAULT_IMG_WIDTH,DEFAULT_IMG_WIDTH);
								childHolder.resImg.setImageBitmap(BitmapFactory
										.decodeResource(context.getResources(), R.drawable.album_loading_bg));
							}
						}	
						// 添加点击事件
						childHolder.img_layout
								.setOnClickListener(new ChildOnclickListener(vo));
					} else { //非图片附件
						// The generic attachment icon is set before unImageFile, so a recycled row
						// never keeps an image from its last use.
						childHolder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attachment_icon));
						//显示文件布局
						unImageFile(childHolder,vo,groupPosition,childPosition);
						// 添加文件点击事件
						childHolder.document_layout
								.setOnClickListener(new ChildOnclickListener(vo));

					}
				}
				
				//判断当前是分组的最后一个子项
				if (groupPosition == child.size()-1 && childPosition==child.get(groupPosition).size()-1) {
					childHolder.item_img_div.setVisibility(View.VISIBLE);
				}else{
					childHolder.item_img_div.setVisibility(View.GONE);
				}
			}
			
		} else {
			// Location rows need getLocaltion() to be non-null; getChildType sends only type "100"
			// entries here.
			MailAttachmentVo vo = child.get(groupPosition).get(childPosition);
			//为追加TextApperance 为detail_LBS_localName
			childItemHolder1.localAddress.setTextAppearance(context, R.style.detail_LBS_localName);
			//显示lbs文字
			childItemHolder1.localAddress.setText(vo.getLocaltion().getAddress());
			//最后一组，分组显示底部下划线
			if (groupPosition == child.size()-1) {
				childItemHolder1.child_div2.setVisibility(View.VISIBLE);
			}else{
				childItemHolder1.child_div2.setVisibility(View.GONE);
			}
			//lbs bind onclick
			childItemHolder1.localAddress.setOnClickListener(new ChildOnclickListener(vo));
		}
		
		return convertView;
	}
	
	//非图片附件 显示文件信息
	public void unImageFile(ChildItemHolder childHolder, MailAttachmentVo vo,int groupPosition,int childPosition) {
		childHolder.document_layout.setVisibility(View.VISIBLE);
		childHolder.img_layout.setVisibility(View.GONE);
		childHolder.fileName.setText(vo.getName());

		// The downloading flag is checked before progress, so a file still marked downloading at
		// 100 shows the bar, not the done state.
		if (vo.isDownLoading()) {//vo文件正在下载
			childHolder.layoutProgress.setVisibility(View.VISIBLE);
			childHolder.fileSize.setVisibility(View.GONE);
			childHolder.fileDown.setVisibility(View.GONE);
			childHolder.downloadedImg.setVisibility(View.GONE);
			childHolder.fileBar.setProgress(vo.getProgress());
			childHolder.progressValue.setText(vo.getProgress()+"%");
		} else if (100 == vo.getProgress()) {//vo文件下载成功
			childHolder.layoutProgress.setVisibility(View.GONE);
			childHolder.fileSize.setVisibility(View.VISIBLE);
			childHolder.fileDown.setVisibility(View.GONE);
			childHolder.downloadedImg.setVisibility(View.VISIBLE);
			DecimalFormat df = new DecimalFormat("0.0");
			childHolder.fileSize.setText(df.format(vo.getSize() / 1024.0) + "KB");
			childHolder.fileIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.attachment_icon));

		} else {//vo文件未下载或下载中断
			childHolder.layoutProgress.setVisibility(View.GONE);
			childHolder.fileSize.setVisibility(View.VISIBLE);
			childHolder.fileDown.setVisibility(View.VISIBLE);
			childHolder.downloadedImg.setVisibility(View.GONE);
			DecimalFormat df = new DecimalFormat("0.0");
			childHolder.fileSize.setText(df.format(vo.getSize() / 1024.0) + "KB");
		}
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	// 今天显示时分，否则显示月日
	private String createName(long dateTaken) {
		// A zero timestamp means no time is known and shows " ...".
		if (0 == dateTaken) {
			return " ...";
		}

		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat formatterHM = new SimpleDateFormat("HH:mm");

		// Today is found by comparing month-day strings, so a date with the same month and day in
		// another year also counts as today.
		String nows = formatter.format(new Date());
		String endDate = formatter.format(dateTaken);
		String result = "";

		if (endDate.equals(nows)) {
			result = formatterHM.format(dateTaken);
		} else {
			result = endDate;
		}
		// A leading zero is dropped from hour or month, and "月0" drops the day's leading zero. For
		// example "09:05" becomes "9:05" and "03月07日" becomes "3月7日".
		if (result.startsWith("0")) {
			result = result.substring(1);
		}

		return result.replaceAll("月0", "月");
	}

	public List<MailVo> getGroup() {
		return group;
	}

	/**
	 * Replacing the data does not change groupCount or childCountList; those must be updated to
	 * match before the list is redrawn.
	 */
	public void setGroup(List<MailVo> group) {
		this.group = group;
	}

	public List<List<MailAttachmentVo>> getChild() {
		return child;
	}

	public void setChild(List<List<MailAttachmentVo>> child) {
		this.child = child;
	}

	public List<Integer> getChildCountList() {
		return childCountList;
	}

	public void setChildCountList(List<Integer> childCountList) {
		this.childCountList = childCountList;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	// 下载图片
	public void downLoadImage(final String iconUrl, int preferedWidth,
			int preferedHeight) {
		Command command = Command.create("/ttmail/IResourceModule/loadImage",
				iconUrl, preferedWidth, preferedHeight);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {

			@Override
			public void onCommandResult(final CommandResult result) {
				switch (result.getResultType()) {
				case Success: {
					// 本地的图片地址，放入缓存中
					String localFile = (String) result.getResult();

					BitmapCache.getInstance().getBitmap(iconUrl,
							localFile);
					// 通知handler刷新
					mHandler.sendEmptyMessage(TTMailDetailActivity.HEAD_ICON_DOWNLOADED);
				}
					break;
				case Failed:

					break;
				}
			}
		});

		// If sending fails, the exception is only printed and no callback runs, so the row keeps
		// its placeholder.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}

	}
	
	// 加载头像图片
	public void getHeadIcon(final String rId, final String iconUrl,
			int preferedWidth, int preferedHeight, final Map<String, Bitmap> map) {
		Command command = Command.create("/ttmail/IResourceModule/loadImage",
				iconUrl, preferedWidth, preferedHeight);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(final CommandResult result) {
				switch (result.getResultType()) {
				case Success: {
					// 本地的图片地址，解码后放入map
					String localFile = (String) result.getResult();
					Bitmap bmg = BitmapFactory.decodeFile(localFile);
					if (null != bmg) {
						map.put(rId, bmg);
						// 通知handler刷新
						mHandler.sendEmptyMessage(TTMailDetailActivity.HEAD_ICON_DOWNLOADED);
					}
				}
					break;
				case Failed:
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	
	/**
	 * Recycles every stored avatar and sets the map to null; getGroupView calls containsKey on it,
	 * so user group rows must not be bound after this.
	 */
	public void recycleBitmap() {
		if (null != imageMap && !imageMap.isEmpty()) {
			for (String key : imageMap.keySet()) {
				imageMap.get(key).recycle();
			}
			imageMap.clear();
			imageMap = null;
		}
	}

	// group item holder
	class GroupItemHolder {
		// 用户布局user
		public LinearLayout user_layout;
		// 系统布局system
		public LinearLayout system_layout;

		// 整个item布局
		public LinearLayout layout;
		// user 名称
		public TextView name;
		// user 时间
		public TextView time;
		// user 内容
		public TextView content;

		// 系统 content
		public TextView systemText;

		// 系统 时间
		public TextView systemTime;

		/**
		 * Author avatar, filled from imageMap or with the default picture.
		 */
		public ImageView icon;

		// 发送失败了要显示
		public ImageView upload_failed_icon;

		// item-user 底部底部间距线
		public ImageView user_group_bottom;
	}

	// child item holder
	class ChildItemHolder {
		// 文件的图片布局
		public LinearLayout img_layout;
		// 文件的图片
		public ImageView resImg;

		// 文件布局
		public LinearLayout fujianlayout;
		// 文件布局图片
		public ImageView fileIcon;

		// 文件详情（file名称、图标、文件大小）
		public RelativeLayout document_layout;
		public ImageView downloadedImg; // 下载成功显示的图片
		/**
		 * Download button, visible only when the file is neither downloading nor finished.
		 */
		public ImageView fileDown;
		/**
		 * Progress bar and its percentage text, visible only while the file is downloading.
		 */
		public LinearLayout layoutProgress;
		public ProgressBar fileBar;
		public TextView progressValue; // 0%
		public TextView fileName;
		public TextView fileSize; // 文件大小

		// 每组下子项的分开线（最后一子项底部）
		public ImageView item_img_div;

	}
	
	// child item holder
	class ChildItemHolder1 {
		/**
		 * lbs 显示地址
		 */
		public TextView localAddress;

		/**
		 * Bottom divider, shown on every location row of the last group.
		 */
		public ImageView child_div2;
	}
	
	/**
	 * Captures the attachment at bind time, so a tap reports the entry the row showed when tapped,
	 * even after the view has been recycled.
	 */
	class ChildOnclickListener implements View.OnClickListener {
		private MailAttachmentVo vo;

		public ChildOnclickListener(MailAttachmentVo vo) {
			this.vo = vo;
		}

		@Override
		public void onClick(View v) {
			// The listener field is read at click time, so one set after binding still receives
			// the tap.
			if (onCustomChildItemClickListener != null) {
				onCustomChildItemClickListener.childItemClick(vo);
			}
		}
	}

	/**
	 * Sends the failed mail to the handler for another upload attempt; the message comes from
	 * obtainMessage, so it is drawn from the handler's message pool.
	 */
	class UploadIconOnclickListener implements View.OnClickListener {
		private MailVo vo;

		public UploadIconOnclickListener(MailVo vo) {
			this.vo = vo;
		}

		@Override
		public void onClick(View v) {
			Message uploadMsg = mHandler.obtainMessage();
			uploadMsg.obj = vo ;
			// The handler receives REPEAT_UPLOAD_MAIL with the failed MailVo in obj.
			uploadMsg.what = TTMailDetailActivity.REPEAT_UPLOAD_MAIL;
			mHandler.sendMessage(uploadMsg);
		}
		
	}
}
