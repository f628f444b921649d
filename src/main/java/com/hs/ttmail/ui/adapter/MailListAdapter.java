/*
 * Binds a list of mail threads to list rows. getView inflates a row or reuses one and caches its
 * child views in a Holder. It then fills in the time, message count, attachment icon, shortened
 * author name, avatar, star flag, read or unread styling and a preview line. The row count is
 * listCount, set through setListCount, not the list size. Avatars live in the static iconMap keyed
 * by icon id: on a miss, downHeaderIcon asks CommandCenter to load the image and decodes the
 * result into the map. It then messages mHandler, whose notifyDataSetChanged redraws rows from the
 * cache. recyleBitmap empties that shared cache.
 */
package com.hs.ttmail.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.R;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.ui.util.WidgetDrawableSpan;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailExtVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<MailExtVo> mailExtVos;
	/**
	 * Row count reported by getCount; kept apart from mailExtVos, so the caller keeps it no larger
	 * than the list. A higher value makes getView's mailExtVos.get throw, which the outer catch
	 * turns into an unfilled row.
	 */
	private int listCount;
	public int unreadMailCount = 0;
	
	public MailListAdapter(Context context,List<MailExtVo> mailExtVos){
		this.context=context;
		this.mailExtVos=mailExtVos;
		inflater=LayoutInflater.from(context);
	}
	
	public List<MailExtVo> getMailExtVos() {
		return mailExtVos;
	}

	public void setMailExtVos(List<MailExtVo> mailExtVos) {
		this.mailExtVos = mailExtVos;
	}

	@Override
	public int getCount() {
		return listCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for a null or empty list; any other out-of-range position throws from
		// List.get.
		if (mailExtVos != null && !mailExtVos.isEmpty()) {
			return mailExtVos.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Static, so every adapter instance shares one avatar cache keyed by the author's icon id, the
	 * raw id and not the download URL.
	 */
	public static Map<String,Bitmap> iconMap = new HashMap<String,Bitmap>();
 	/**
 	 * Handler() binds to the Looper of the thread that builds the adapter, so notifyDataSetChanged
 	 * runs there whatever thread delivers the download result. LOAD_HEADER_FAILED reaches this
 	 * switch but has no case and does nothing.
 	 */
 	private Handler mHandler = new Handler(){
	       	public void handleMessage(Message msg) {
	       		switch (msg.what) {
				case LOAD_HEADER_SUCCESS:
					notifyDataSetChanged();
					break;
				}
	       	}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		try {
			if (convertView == null) {
				holder = new Holder();
				try {
					convertView = inflater.inflate(R.layout.main_mail_contentlist, null);
					holder.mail_item_rootlayout = (LinearLayout) convertView.findViewById(R.id.mail_item_rootlayout);
					holder.mail_count_image = (ImageView) convertView.findViewById(R.id.mail_count_image);
					holder.img_attachment = (ImageView) convertView.findViewById(R.id.img_attachment);
					holder.mail_title = (TextView) convertView.findViewById(R.id.mail_title);
					holder.mail_userName = (TextView) convertView.findViewById(R.id.mail_userName);
					holder.mail_updateTime = (TextView) convertView.findViewById(R.id.mail_updateTime);
					holder.new_reply = (TextView) convertView.findViewById(R.id.new_reply);
					holder.img_lastReply_header = (ImageView) convertView.findViewById(R.id.img_lastReply_header);
					holder.mail_count = (TextView) convertView.findViewById(R.id.mail_count);
					holder.starMailImg = (ImageView) convertView.findViewById(R.id.star_mail_icon);
					convertView.setTag(holder);
				} catch (Exception e) {
					// If inflating or finding the child views throws, the row goes back unfilled
					// and without a tag.
					return convertView;
				}
			} else {
				holder = (Holder) convertView.getTag();
			}
			MailExtVo VO = mailExtVos.get(position);
			if (VO != null) {
				initUpdateTimeAndName(VO, holder);
				// Cache hit: show the cached bitmap, or the default avatar if the stored value is
				// null. Miss: start a download and show the default until the handler's refresh
				// binds the row again.
				if (iconMap.containsKey(VO.getMail().getAuthor().getIcon())) {
			 		Bitmap bitmap = iconMap.get(VO.getMail().getAuthor().getIcon());
			 		if(bitmap != null) {//图片存在
			 			ResourcesUtil.putBitmap(bitmap, holder.img_lastReply_header);
			 		} else {//图片不存在
			 			ResourcesUtil.putDrawable(context, R.drawable.header_default_large,holder.img_lastReply_header);
			 		}
 				} else {//从rc下载
 					downHeaderIcon(VO.getMail().getAuthor().getIcon(), NetworkConstants.IMAGE_HOST + "/rc/geticon?rid=" + VO.getMail().getAuthor().getIcon(), iconMap);
 					ResourcesUtil.putDrawable(context, R.drawable.header_default_large, holder.img_lastReply_header);
 				}
				if (VO.getMail().isStarMail()) {
					holder.starMailImg.setVisibility(View.VISIBLE);
				} else {
					holder.starMailImg.setVisibility(View.GONE);
				}
				isHasNewMail(VO, holder);
			}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * 依据参数设置邮件最新的更新时间
	 * 
	 * @param holder
	 */
	private void initUpdateTimeAndName(MailExtVo VO, Holder holder) {
		// Fills the time, count, attachment flag and author name, and shortens the name so the
		// three fit on one line.
		String updateTime = createTime(VO.getUtime());
		int totalmailCount = VO.getMcount();
		//如太大则显示99+
		String mailCount = "";
		// Counts above 99 are capped, for example 150 gives " (99+)" and 7 gives " (7)".
		if (totalmailCount > 99) {
			mailCount = " (99+)";
		} else {
			mailCount = " (" + totalmailCount + ")";
		}
		
		holder.mail_updateTime.setText(updateTime);
		
		//判断是否有附件显示附件图标
		if (!VO.isExistAttachment()) {
			holder.img_attachment.setVisibility(View.GONE);
		} else {
			holder.img_attachment.setVisibility(View.VISIBLE);
		}
		
		//按照实际的text长度来显示
		//Name的长度=总长度 - updateTime、mailCount的长度
		String nickName = VO.getMail().getAuthor().getNickName();
		Paint nickNamePaint = holder.mail_userName.getPaint();
		holder.mail_count.setText(mailCount);
		if (VO.getMail().isAdder()) {//判断 显示加入方式图标 是否为实名制加入
			Drawable joinStyleDrawable = context.getResources().getDrawable(R.drawable.add_name_icon);
			holder.mail_count.setCompoundDrawablesWithIntrinsicBounds(joinStyleDrawable, null, null, null);
		} else {
			holder.mail_count.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Width left for the name is the screen width minus a fixed 170 minus the measured widths
		// of the time and count text. For example 720 - 170 - 60 - 40 = 450. This is measured
		// after mail_count gets its text, but the drawable set just above is not subtracted.
		int availableWidth = (int) (Constants.SCREEN_WIDTH - 170 - holder.mail_updateTime.getPaint().measureText(updateTime) - holder.mail_count.getPaint().measureText(mailCount));
		int caluteWidth = (int) nickNamePaint.measureText(nickName);
		if (caluteWidth > availableWidth) {
			// breakText counts how many leading characters fit in availableWidth. The name is cut
			// there and "..." is appended, so the ellipsis itself is drawn past that width.
			int userIndex = nickNamePaint.breakText(nickName, true, availableWidth, null);
			nickName = nickName.substring(0, userIndex) + "...";
		}
		holder.mail_userName.setText(nickName);
	}

	// 返回格式化后的时间
	private static String createTime(long time) {
		// Two new formatters on each call. If the message's month and day match today's,
		// hour:minute is shown instead. Only month and day are compared, not the year.
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
		String currentDate = df.format(new Date());
		String st2 = df.format(time);
		if (st2.equals(currentDate)) {
			st2 = df1.format(time);
		}
		// 时间 开头如果等于0则去掉0
		if (st2.startsWith("0")) {
			st2 = st2.substring(1);
		}
		return st2.replaceAll("月0", "月");
	}

	public int getListCount() {
		return listCount;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	/**
	 * Child views of one row, stored as the row's tag so a reused convertView skips the
	 * findViewById lookups.
	 */
	class Holder {
		private LinearLayout mail_item_rootlayout;
		private ImageView mail_count_image;
		private ImageView img_attachment;
		private TextView mail_title;
		private TextView mail_userName;
		private TextView mail_updateTime;
		private TextView new_reply;
		private ImageView img_lastReply_header;
		private TextView mail_count;
		private ImageView starMailImg;
	}

	/*
	 * 判断邮件是否为未读邮件 更改背景/标题/更新时间TextView颜色
	 */
	private void isHasNewMail(MailExtVo extVo, Holder holder) {
		//主题
		String title = extVo.getMail().getTitle();
		Resources res = context.getResources(); 
		// Any count of new messages of 1 or more takes the unread branch. Background, text styles
		// and the marker icon are set again on each bind because recycled rows may last have shown
		// the other state.
		if (extVo.getNewMc() >= 1) {//未读邮件
			holder.mail_item_rootlayout.setBackgroundDrawable(res.getDrawable(R.drawable.item_click_selector));
			holder.mail_userName.setTextAppearance(context, R.style.Unread_mailtitle_textcolor);
			holder.mail_title.setTextAppearance(context, R.style.Unread_mailItem_textcolor);
			holder.mail_count_image.setVisibility(View.VISIBLE);
			getMailContent(extVo, holder, true);
		} else {//已读邮件
			holder.mail_item_rootlayout.setBackgroundDrawable(res.getDrawable(R.drawable.unread_item_click_selector));
			holder.mail_count_image.setVisibility(View.GONE);
			holder.mail_userName.setTextAppearance(context, R.style.Read_mailtitle_textcolor);
			holder.mail_title.setTextAppearance(context, R.style.Read_mailItem_textcolor);
			getMailContent(extVo, holder, false);
		}

		// A null or whitespace-only title shows the no_title string; any other title is shown
		// trimmed.
		if (title == null || "".equals(title.trim())) {
			holder.mail_title.setText(context.getString(R.string.no_title));
		} else {
			holder.mail_title.setText(title.trim());
		}
	}

	/*
	 * 处理各种TextView字体样式
	 * 
	 * flag:1 斜体显示 :2 颜色为新回复的样式 :3样式为标记样式
	 */
	private SpannableString setFontType(String string, int flag) {
		SpannableString spannableString = new SpannableString(string);
		switch (flag) {
		
		case 1://斜体显示
			spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 2://新回复的颜色
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_reply_name)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		case 3://标记文字样式
			String mark = string;
			TextView textView = new TextView(context);
			textView.setTextSize(10f);
			textView.setText(mark);
			textView.setPadding(5, 1, 5, 1);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mail_mark_text_bg));
			textView.setTextColor(context.getResources().getColor(R.color.mail_mark_textcolor));
			WidgetDrawableSpan span = new WidgetDrawableSpan(context, mark);
			spannableString.setSpan(span, 0, mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			break;
		}
		return spannableString;
	}

	/**
	 * 获取邮件显示的内容
	 * 
	 * @param extVo
	 * @param holder
	 * @param isNewReply
	 *            是否为未读邮件
	 */
	private void getMailContent(MailExtVo extVo, Holder holder, boolean isNewReply) {
		// With no last reply, non-blank mail content is shown as it is. Blank or null content
		// falls back to an "upload N attachment" line built from the attachment count, or to
		// no_content.
		if (extVo.getLastReply() == null) {//没有回复的邮件
			String mailContent = extVo.getMail().getContent();
			if (mailContent != null && !"".equals(mailContent.trim())) {
				if ("".equals(mailContent)) {
					holder.new_reply.setText(context.getString(R.string.no_content));
				} else {
					holder.new_reply.setText(extVo.getMail().getContent());
				}
			} else {
				List<MailAttachmentVo> attachMentList = extVo.getMail().getAttachments();
				if (attachMentList != null && !attachMentList.isEmpty()) {
					holder.new_reply.setText(context.getString(R.string.upload) + attachMentList.size() + context.getString(R.string.attachment));
				} else {
					holder.new_reply.setText(context.getString(R.string.no_content));
				}
			}
		} else {//有回复的邮件
			String lasyReplyType = extVo.getLastReply().getType();
			String lasyPeplyContent = extVo.getLastReply().getContent();
			List<MailAttachmentVo> lasyReplyAttachMentList = extVo.getLastReply().getAttachments();
			// A "user" reply shows the replier's nickname and the reply string, then the content
			// with newlines turned into spaces. Empty content with attachments shows the
			// attachment count instead.
			if ("user".equals(lasyReplyType)) {//普通用户回复的新邮件
				if (lasyPeplyContent != null && !"".equals(lasyPeplyContent)) {
					try {
						holder.new_reply.setText(extVo.getLastReply().getAuthor().getNickName() + " " + context.getString(R.string.reply));
						holder.new_reply.append(extVo.getLastReply().getContent().replaceAll("\n", " "));
					} catch (Exception e) {
					}
				} else {//截取有附件的回复
					if (lasyReplyAttachMentList != null && !lasyReplyAttachMentList.isEmpty()) {
						holder.new_reply.setText(extVo.getLastReply().getAuthor().getNickName() + " " + context.getString(R.string.reply));
						holder.new_reply.append(context.getString(R.string.upload) + lasyReplyAttachMentList.size() + context.getString(R.string.attachment));
					}
				}
			} else if ("system".equals(lasyReplyType)) {//系统消息
				// A "system" reply shows its content flattened to one line; any other type leaves
				// new_reply as it was.
				holder.new_reply.setText(lasyPeplyContent.replaceAll("\n", " "));
			}
		}
	}

	private final static  int HEADER_ICON_WIDTH = 48;
	private final static int LOAD_HEADER_SUCCESS = 101;
	private final static int LOAD_HEADER_FAILED = 102;
	/**
	 * Requests a 48x48 copy of the icon through the command path. On success the result is a local
	 * file path, which is decoded. Only a non-null bitmap is cached and followed by a refresh, so
	 * a failed decode leaves no entry and a later getView asks again.
	 */
	private void downHeaderIcon(final String rId,String iconUrl,final Map<String,Bitmap> map) {
		Command command =  Command.create("/ttmail/IResourceModule/loadImage", iconUrl,HEADER_ICON_WIDTH,HEADER_ICON_WIDTH);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {			
			@Override
			public void onCommandResult(CommandResult result) {
				switch (result.getResultType()) {
					case Success:
						String localFile = (String) result.getResult();
						Bitmap bitmap = BitmapFactory.decodeFile(localFile);
						if (bitmap != null) {
							map.put(rId, bitmap);
							mHandler.sendEmptyMessage(LOAD_HEADER_SUCCESS);
						}
					break;
					case Failed:
						// 头像下载失败
						mHandler.sendEmptyMessage(LOAD_HEADER_FAILED);
						break;
					}
			}
		});
		try {
			// If sending throws TTException the trace is printed and the row keeps the default
			// avatar; nothing is cached.
			CommandCenter.getInstance().sendCommand(command);// 发送命令
		} catch (TTException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 释放Bitmap
	 */
	public static void recyleBitmap() {
		// Removes every entry from the shared map for all adapter instances, without calling
		// recycle on the bitmaps. The next getView for each author starts a new download.
		if (iconMap != null && !iconMap.isEmpty()) {
			iconMap.clear();
		}
	}
}
