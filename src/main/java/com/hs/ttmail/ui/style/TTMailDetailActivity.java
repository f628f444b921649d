/*
 * Shows one mail thread, chosen by the "Pmid" extra, as an expandable list whose groups are
 * messages and whose children are their attachments, held in the parallel lists group and child.
 * Server calls go through CommandCenter, and each result listener posts a code to mHandler, where
 * the lists, header buttons and reply queue change. getData loads the newest page, loadMore loads
 * older pages on scrolling to the top, and reFresh loads newer ones after a reply or an addressee
 * change. Composed replies appear at once as local MailVo items at the list's tail and are sent
 * one at a time from uploadList.
 */
package com.hs.ttmail.ui.style;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.Command.OnCommandResultListener;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.command.CommandResult.ResultType;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.R;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.TTMailMainActivity;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.impl.DownloadModule;
import com.hs.ttmail.net.impl.ResourceModule;
import com.hs.ttmail.net.intercepter.AutoLoginIntercepter;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.adapter.ImageAdapter;
import com.hs.ttmail.ui.adapter.MailDetailListAdapter;
import com.hs.ttmail.ui.adapter.MailDetailListAdapter.onCustomChildItemClickListener;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.view.CustomHorizontalListView;
import com.hs.ttmail.ui.view.ExpandListviewLayout;
import com.hs.ttmail.ui.view.ExpandListviewLayout.OnSingleTapUpistener;
import com.hs.ttmail.util.BitmapCache;
import com.hs.ttmail.util.ImageUtil;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.util.SpaceComparator;
import com.hs.ttmail.util.TTVoicecloudUtil;
import com.hs.ttmail.util.TTVoicecloudUtil.VoiceRecogCallback;
import com.hs.ttmail.util.MobileUIConstant;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.LocaltionVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailVo;
import com.iflytek.speech.SpeechError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The private int codes below are Message.what values handled in one switch in mHandler, together
 * with Constants.DOWNLOAD_PROGRESS_INDEX, Constants.DOWNLOAD_ATTACH_FAILED and
 * ImageAdapter.LOAD_HEADER_SUCCESS. Java rejects duplicate case values, so a new code must differ
 * from all of them. ADD_CONTACT_RESULT_CODE and START_LBS_SEARCH_ACTIVITY_FOR_RESULT are instead
 * request codes for startActivityForResult, matched in onActivityResult.
 */
public class TTMailDetailActivity extends BaseActivity {

	/**
	 *   获取数据成功
	 */
	private static final int GET_DATA_SUCC = 1;
	
	/**
	 *  获取数据失败
	 */
	private static final int GET_DATA_FAIL = 2;
	
	/**
	 *  添加收藏成功
	 */
	private static final int ADD_STAR_SUCC = 3;
	
	/**
	 *  添加收藏失败
	 */
	private static final int ADD_STAR_FAIL = 4;
	
	/**
	 *  加载更多数据成功
	 */
	private static final int LOAD_MORE_DATA_SUCCESS = 5;
	
	/**
	 *  头像下载成功
	 */
	public static final int HEAD_ICON_DOWNLOADED = 6;
	
	/**
	 *  删除邮件项成功,移除到垃圾箱
	 */
	private static final int DELETE_MAIL_ITEM_SUCC = 7;
	
	/**
	 *  删除邮件项失败
	 */
	private static final int DELETE_MAIL_ITEM_FAIL = 8;
	
	/**
	 *  邮件项从垃圾箱移除除成功
	 */
	private static final int REMOVETRASH_MAIL_ITEM_SUCC = 9;
	
	/**
	 *  邮件项从垃圾箱移除除失败
	 */
	private static final int REMOVETRASH_MAIL_ITEM_FAIL = 10;
	
	/**
	 *  图片上传完成,添加图片回复
	 */
	private static final int ADDREPLY_OF_PHONTO = 12;
	
	/**
	 *  添加文本回复
	 */
	private static final int ADDREPLY_OF_TEXT = 13;
	
	/**
	 *  添加新回复刷新数据
	 */
	private static final int REFRESH_AFTER_ADDREPLY = 14;
	
	/**
	 * 图片上传到服务器成功
	 */
	private static final int UPLOAD_PHOTO_SUCCESS = 15;
	
	/**
	 * 图片上传到服务器失败
	 */
	private static final int UPLOAD_PHOTO_FAILED = 16;
	
	
	/**
	 *  加载更多数据过程中发生异常
	 */
	private static final int LOAD_MORE_DATA_FAILED = 17;
	
	/**
	 *  刷新数据成功
	 */
	private static final int REFRESH_DATA_SUCCESS = 18;
	
	/**
	 *  刷新数据失败 
	 */
	private static final int REFRESH_DATA_FAILED = 19;
	
	/** 
	 *  通知MainActivity并刷新Rtime
	 */
	private static final int SEND_BROADCASTRECEIVER_TO_MAINACTIVITY = 20;
	
	/** 
	 *  添加reply成功
	 */
	private static final int ADD_REPLY_SUCCESS = 21;
	
	/** 
	 *  添加reply失败
	 */
	private static final int ADD_REPLY_FAILLED = 22;
	
	/** 
	 *  输入法退出
	 */
	private static final int INPUT_SOLF_HIDDEN = 23;
	
	/** 
	 *  回到当前底部
	 */
	private static final int RETURN_TO_BOTTOM = 24;
	
	/** 
	 *  notifyDataSetChanged 通知数据变化
	 */
	private static final int NOTIFY_LIST_CHANGED = 25;
	
	
	/** 
	 *  获取follower成功
	 */
	private static final int GET_MAILFOLLOWER_SUCC = 26;
	
	/** 
	 *  获取follower失败
	 */
	private static final int GET_MAILFOLLOWER_FAILED = 27;
	
	/** 
	 *  取消加星成功
	 */
	private static final int REMOVESTAR_MAIL_ITEM_SUCC = 30;
	
	/** 
	 *  取消加星失败
	 */
	private static final int REMOVESTAR_MAIL_ITEM_FAIL = 31;
	
	/** 
	 *  上传图片
	 */
	private static final int UPLOAD_IMAGE = 33;
	
	
	/** 
	 *  选取图片成功
	 */
	private static final int SELECT_IMG_SUCC = 36;
	
	private static final int NOTIFY_REMOVE_FOOTVIEW = 35;
	
	/** 
	 *  reset takePhoto按钮背景图片以及当前已选图片
	 */
	private static final int RESET_TAKEPHOTO_AND_ADDBTN = 37;
	
	/** 
	 *  add AddressEe
	 */
	public static final int ADD_CONTACT_RESULT_CODE = 1999;
	
	/** 
	 *  激活位置选择
	 */
	public static final int START_LBS_SEARCH_ACTIVITY_FOR_RESULT = 39;
	
	/** 
	 *  closePopWindow
	 */
	private static final int NOTIFY_CLOSE_POPWINDOW = 38;
	
	/** 
	 *  reset 当前位置以及lbs按钮背景
	 */
	private static final int RESET_TAKEPHOTO_AND_LOCATION = 40;
	
	/** 
	 *  开始上传信息
	 */
	private static final int START_UPLOAD_MESSAGE = 41;
	
	/** 
	 *  上传信息成功 continueUpLoadVo
	 */
	private static final int UPLOAD_MESSAGE_SUCC = 42;
	
	/** 
	 *  上传信息失败 continueUpLoadVo
	 */
	private static final int UPLOAD_MESSAGE_FAILED = 43;
	
	/** 
	 *  重复上传vo
	 */
	public static final int REPEAT_UPLOAD_MAIL = 44;
	
	
	private RelativeLayout header;
	private TextView title;
	private Button bactBTN;
	private Button starBTN;//添加收藏
	private Button trashBTN;//删除
	private ExpandableListView expandableListView;
	private MailDetailListAdapter adapter;
	/**
	 * Messages of the thread. loadMore anchors on group.get(0) and prepends older pages, reFresh
	 * anchors on the newest server message and inserts before any queued replies, and queued
	 * replies sit at the tail. getData replaces this list object, which is why setAdapterList
	 * hands the current reference to the adapter each time.
	 */
	private List<MailVo> group=new ArrayList<MailVo>();
	/**
	 * Attachment lists parallel to group: entry i belongs to message i, and every add or remove in
	 * this class touches both lists at the same index. An entry is null when its message has no
	 * attachment list.
	 */
	private List<List<MailAttachmentVo>> child=new ArrayList<List<MailAttachmentVo>>();
	/**
	 * Thread id, read from the intent at the start of getData; every Command in this class passes
	 * it.
	 */
	private String pmid;
	private String tagName;
	private String title_string;
	/**
	 * Number of messages the thread is expected to hold; while group.size() is below it, older
	 * pages remain, the load-more header stays and scrolling to the top calls loadMore.
	 */
	private int mailCount=0;//主题信息量数目
	private int unReadCount=0;//未读邮件数目
	/**
	 * Size of the last page fetched by loadMore or reFresh, 0 for an empty page; reFresh adds it
	 * to unReadCount, and REFRESH_DATA_SUCCESS broadcasts only when it is positive.
	 */
	private int refreshCount=0;	//信息列表刷新量
	/**
	 * Starts true so onScroll cannot call loadMore before the first page is shown; GET_DATA_SUCC
	 * and both load-more outcomes set it false.
	 */
	private boolean isLoadingMore=true;//是否正在加载更多
	/**
	 * Size of the last older page prepended by loadMore, used to keep the previously first message
	 * in view; a failed load sets it to 0.
	 */
	private int loadCount=0;//信息列表加载量
	private LinearLayout loadMoreView;
	private LayoutInflater headerInflater;
	private boolean isStarMail;//是否为星标邮件
	private boolean isTrashMail;//是否为垃圾箱邮件
	private PopupWindow popupWindow;
	/**
	 * Queue of locally built replies waiting to be sent or marked failed; each one is also an item
	 * of group, at the tail.
	 */
	private List<MailVo> uploadList=new ArrayList<MailVo>();
	/**
	 * Queued reply whose image upload or addReply call is in flight; null means the queue is idle
	 * and the next item may start.
	 */
	private MailVo currentUploadMailVo;// 当前上传数据的对象
	/**
	 * Picked image for the composer, with keys "name" and "imgUrl"; non-null means a photo is
	 * attached, which lets an empty text be sent and turns the send button on.
	 */
	private Bundle imgBundle;
	private TextView localAddress;//定位地址
	/**
	 * Timestamp name given to a photo when it is taken or picked, read again when the preview
	 * screen returns.
	 */
	private String filename;
	private String createrPhoneNum;
	/**
	 * Set when a refresh follows the addressee screen, so that reFresh keeps the in-flight
	 * placeholder instead of removing it; cleared once that refresh finishes.
	 */
	private boolean  refreshFromAddContact=false;//从添加收件人返回后刷新
	private boolean rtimeRetried;//a failed read-time refresh has been sent again
	private LinearLayout lay_removed;
	private ResizeLayout resizeLayout;
	private RelativeLayout follower_root_layout,upfooter_layout;
	
	/******底部发布入口***********/
	private EditText addReplyEditText;	
	private Button lbsBTN;
	private Button btnAddReply;
	private ImageView takePhotoImg;
	private LocaltionVo currentLocaltionVo;
	/**
	 * Guards the attachment dialog so taps while it is open do not create a second one; the
	 * dialog's dismiss listener clears it.
	 */
	private boolean isPresseTakPhotoBtn;
	/************************/
	protected ContactVo userContactVo;
	private RelativeLayout flower_Pop_RightLayout;
	private CustomHorizontalListView gallery;
	private ImageAdapter galleryAdapter;
	
	/**
	 * Contacts shown in the follower strip, taken from the intent, the addressee screen or
	 * getMailFollowers.
	 */
	private List<ContactVo> followerList;
	
	/**
	 * Time read from the intent; when above 0 the composer is hidden behind lay_removed, the
	 * addressee screen gets "isRemoved", and followers are filtered against it.
	 */
	private long dTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ttmail_detail_activity);
		// Installs an AutoLoginIntercepter on the shared CommandCenter before any command of this
		// screen is sent.
		CommandCenter.getInstance().setIntercepter(new AutoLoginIntercepter());
		headerInflater=LayoutInflater.from(this);
		Intent intent = getIntent();
		// The count and unRead extras seed mailCount and unReadCount before any data arrives;
		// missing extras give 0 and false.
		mailCount = intent.getIntExtra("count", 0);
		unReadCount = intent.getIntExtra("unRead", 0);
		dTime=intent.getLongExtra("dTime", 0);
		tagName=intent.getStringExtra("tagName");
		isStarMail=intent.getBooleanExtra("isStarMail", false);
		isTrashMail=intent.getBooleanExtra("isTrashMail", false);
		title_string=intent.getStringExtra("title");
		initHeader();
		initExpandableListView();
		initBootom();
		// Inflated here but added as a list header only in GET_DATA_SUCC, and removed once group
		// reaches mailCount.
		loadMoreView = (LinearLayout) headerInflater.inflate(R.layout.loadmore, null);
		expandableListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
				// Fires when the header row is visible, more messages exist than are loaded and no
				// load runs; for example 20 loaded of 45 asks for up to Constants.LIMIT items
				// before the first message's ctime minus 1, direction -1.
				if (group != null && !group.isEmpty() && group.size() < mailCount && firstVisibleItem == 0&& !isLoadingMore) {
					isLoadingMore=true;
					loadMore(group.get(0).getCtime() - 1, Constants.LIMIT,-1);
				}
			}
		});
		// getData sets pmid synchronously before it sends its command, and getMailFollowers reads
		// pmid, so this order matters.
		getData();
		getMailFollowers();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Recycles bitmaps held by the adapter and clears the shared BitmapCache, which also holds
		// composer previews added by constructMailVo.
		if(adapter!=null){
			adapter.recycleBitmap();
		}
		BitmapCache.getInstance().clearCache();
		super.onDestroy();
	}

	private void initBootom() {
		lay_removed=(LinearLayout)findViewById(R.id.lay_removed);
		upfooter_layout=(RelativeLayout) findViewById(R.id.upfooter_layout);
		lbsBTN = (Button) findViewById(R.id.lbs_btn);
		localAddress = (TextView) findViewById(R.id.local_address);
		// A positive dTime shows lay_removed in place of the composer, so no reply can be written;
		// otherwise the composer is brought to the front.
		if(dTime>0){
			lay_removed.setVisibility(View.VISIBLE);
			upfooter_layout.setVisibility(View.GONE);
			lay_removed.bringToFront();
		}else{
			lay_removed.setVisibility(View.GONE);
			upfooter_layout.setVisibility(View.VISIBLE);
			upfooter_layout.bringToFront();
		}
		takePhotoImg = (ImageView) findViewById(R.id.take_photo_img);
		addReplyEditText = (EditText) findViewById(R.id.whisper_center_edit);
		btnAddReply = (Button) findViewById(R.id.whisper_publish_btn);
		// Touching the input switches the list to always scroll to its end, so the last messages
		// stay visible as the keyboard opens; returning false lets the EditText still take the
		// touch.
		addReplyEditText.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					return false;
				}
		});		
		initBottomListener();
	}
	private void initBottomListener() {
		lbsBTN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location button toggles: with a location set it clears it and resets the
				// send button, without one it opens LBSSearchResultActivity, whose result arrives
				// under START_LBS_SEARCH_ACTIVITY_FOR_RESULT.
				if (currentLocaltionVo != null) {
					lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
					localAddress.setVisibility(View.GONE);
					localAddress.setText("");
					currentLocaltionVo=null;
					resetBtnAddReplyBackground(addReplyEditText.getText().toString());
				} else {
					Intent intent = new Intent();
					intent.setClass(TTMailDetailActivity.this,LBSSearchResultActivity.class);
					startActivityForResult(intent, START_LBS_SEARCH_ACTIVITY_FOR_RESULT);
				}
			}
		});
		takePhotoImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isPresseTakPhotoBtn){
					isPresseTakPhotoBtn=true;
					createTakeDialog();
				}
			}
		});
		btnAddReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content=addReplyEditText.getText().toString();
				// Nothing happens when the text is blank and no image is picked; a location alone
				// is not enough to send.
				if((content==null||"".equals(content.trim())) && imgBundle==null){
				}else{
					// constructMailVo must run before resetInput, since it reads the text,
					// imgBundle and currentLocaltionVo that resetInput clears. The placeholder is
					// shown first and then handed to the queue through START_UPLOAD_MESSAGE.
					MailVo newVo=constructMailVo();
					group.add(newVo);
					child.add(newVo.getAttachments());
					mHandler.sendEmptyMessage(NOTIFY_LIST_CHANGED);
					resetInput();
					Message msg=mHandler.obtainMessage();
					msg.obj=newVo;
					msg.what=START_UPLOAD_MESSAGE;
					mHandler.sendMessage(msg);
				}
			}
		});
		addReplyEditText.addTextChangedListener(new TextWatcher() {
			// temp holds the text before each change so afterTextChanged can measure it; isEdit,
			// once set false by a truncation, makes every later change move the cursor to the end.
			private CharSequence temp;
			private boolean isEdit=true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				  if (!isEdit) {
				   Editable etext = addReplyEditText.getText();
				   int pos = etext.length();
				   Selection.setSelection(etext, pos);
				  }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				  temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				  // Text over 5000 characters loses all past the 5000th and shows a toast; with
				  // isEdit false, onTextChanged then keeps the cursor at the end.
				  if (temp.length() > 5000 ) {
					  Toast.makeText(TTMailDetailActivity.this, TTMailDetailActivity.this.getString(R.string.str_num_out), Toast.LENGTH_SHORT).show();
					  isEdit=false;
					  s.delete(5000, temp.length());
					  addReplyEditText.setText(s);
				  }
				String text=addReplyEditText.getText().toString();
				resetBtnAddReplyBackground(text);
			}
		});
	}

	/**
	 * Picks the idle send background when the text is null or only whitespace and no image is
	 * attached, the active one otherwise; "  \n" with no image gives selector1, the same text with
	 * a photo gives selector2.
	 */
	private void resetBtnAddReplyBackground(String text) {
		if ((text==null|| "".equals(text.replaceAll("\\s",""))) && imgBundle==null) {
			btnAddReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.addreply_btn_selector1));
		} else {
			btnAddReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.addreply_btn_selector2));
		}
	}
	

	/**
	 * Scrolls so the given group is at the top; after a prepend of n older messages, group n is
	 * the message that was first before.
	 */
	private void back2Current(int current) {
		expandableListView.setSelectedGroup(current);
	}

	/**
	 * Moves to the end of the thread by selecting the last group at a child position equal to its
	 * attachment count, expanding it; an empty list is left alone.
	 */
	private void back2Bottom() {
		if(group==null||group.isEmpty()){
			return;
		}
		expandableListView.setSelectedChild(group.size()-1, child.get(group.size()-1).size(),true);
	}
	private ExpandListviewLayout expandListviewLayout;
	
	private void initExpandableListView(){
		expandListviewLayout=(ExpandListviewLayout)findViewById(R.id.expandlistviewLayout);
		expandableListView=(ExpandableListView) findViewById(R.id.mail_detail_listview);
		expandableListView.setClickable(false);
		// Single taps anywhere on the wrapper layout close the keyboard.
		expandListviewLayout.setOnSingleTapUpistener(new OnSingleTapUpistener() {
			@Override
			public void onSingleTapUp() {
				hiddenKeyboard();
			}
		});
		// Group clicks are consumed by returning true, so groups, all expanded by
		// openExpandableList, cannot be collapsed by tapping.
		expandableListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				return true;
			}
		});
	}
	/**
	 * Routes a tapped attachment by type: images open PhotoViewerActivity, type "100" opens the
	 * map for a location, and any other file is downloaded when its progress is 0 or opened when
	 * it is 100; taps during a download do nothing.
	 */
	private  void dealWithAttachmentClick(MailAttachmentVo vo){
		String type=vo.getType();
	   	if("jpg".equalsIgnoreCase(type)||"png".equalsIgnoreCase(type)||"gif".equalsIgnoreCase(type)
					||"bmp".equalsIgnoreCase(type)||"jpeg".equalsIgnoreCase(type)){
			// The viewer gets every image attachment in the thread in list order plus the tapped
			// one's index; for images a, b, c in three messages, tapping b passes index 1.
			List<MailAttachmentVo> list=new ArrayList<MailAttachmentVo>();
			for(List<MailAttachmentVo> attachments:child){
				for(int i=0;attachments!=null&&i<attachments.size();i++){
					if(attachments.get(i).getType().matches("(?i)jpg|png|gif|bmp|jpeg")){
						list.add(attachments.get(i));
					}
				}
			}
			Intent intent=new Intent();
			intent.putParcelableArrayListExtra("mailAttachmentList", (ArrayList<? extends Parcelable>) list);
			intent.putExtra("index", list.indexOf(vo));
			intent.setClass(this, PhotoViewerActivity.class);
			startActivity(intent);
	   	}else if("100".equals(type)){
				Intent intent = new Intent();
				intent.setClass(this, MobileDetailsMapActivity.class);
				intent.putExtra("LocaltionVo", vo.getLocaltion());
				startActivity(intent);
	   	}else{
	   		// A new download thread starts per tap while progress is 0; progress updates then
	   		// arrive through mHandler.
	   		if(vo.getProgress()==0){
    			new Thread(new MyRunable(vo)).start();
    		}else if(100==vo.getProgress()){
				// browseDocument throws for unlisted types and startActivity throws when no app
				// handles the type; both end in the open-failed toast.
				try {
					browseDocument(vo);
				} catch (Exception e) {
					Toast.makeText(this, getResources().getString(R.string.open_file_failed), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
    		}
	   		
	   	}
	}
	//回退逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result code as the back button before the default handling
		// finishes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(TTMailMainActivity.MAILDETAIL_ACTIVITY_RESULT_CODE);
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initHeader() {
		resizeLayout=(ResizeLayout)findViewById(R.id.ttmaildetail_layout);
		follower_root_layout=(RelativeLayout)findViewById(R.id.follower_root_layout);
		flower_Pop_RightLayout=(RelativeLayout)findViewById(R.id.shade_img_right_layout);
		flower_Pop_RightLayout.bringToFront();
		
		gallery=(CustomHorizontalListView) findViewById(R.id.horizonTialListview);
		// Followers passed in the intent fill the strip at once, before getMailFollowers answers.
		initDefaultMailFollowers();
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long id) {
				// The popup opens on the side of the tapped item: items starting in the left half
				// of the screen anchor it at their left edge, others at their right edge less 15;
				// with a 480 screen, an item at 300 wide 60 anchors at 345.
				final int[] screenPosition = new int[2];
				view.getLocationOnScreen(screenPosition);
				final ContactVo vo=followerList.get(position);
				if(vo!=null){
					if(screenPosition[0]<Constants.SCREEN_WIDTH/2){
						showFollowerNamePopWindow(vo.getNickName(), screenPosition[0], true);
					}else{
						showFollowerNamePopWindow(vo.getNickName(), screenPosition[0]+view.getWidth()-15, false);
					}
					
				}
			}
		});
		header=(RelativeLayout) findViewById(R.id.detail_title_layout);
		bactBTN=(Button) header.findViewById(R.id.detail_btn_left);
		starBTN=(Button) header.findViewById(R.id.star_mail_btn);
		trashBTN=(Button) header.findViewById(R.id.trash_mail_btn);
		title = (TextView) header.findViewById(R.id.detail_mail_tilte);
		// A blank title falls back to a fixed text, and runs of whitespace become one space, so
		// "Re:\n  hi" shows as "Re: hi".
		if(title_string==null || "".equals(title_string.trim())){
			title_string="无主题";
		}
		title_string=title_string.replaceAll("\\s{1,}", " ");
		title.setText(title_string);
		setHeaderRightPart();
		initHeaderListener();
		
		flower_Pop_RightLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the addressee screen with ADD_CONTACT_RESULT_CODE as request code; its
				// result, handled in onActivityResult, may refresh the thread and the follower
				// strip.
				Intent intent = new Intent(TTMailDetailActivity.this,AddresseesActivity.class);
				intent.putExtra("mailID", pmid);
				intent.putExtra("createrPhoneNum", createrPhoneNum);
				if(dTime>0){
					intent.putExtra("isRemoved", true);
				}
				intent.putExtra("dTime", dTime);
				startActivityForResult(intent, ADD_CONTACT_RESULT_CODE);
			}
		});
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// An oldh of 0 is the first layout and is skipped. A shrink from a height other
				// than the full screen hides the follower strip; a growth to a height other than
				// the full screen shows it and restores normal transcript mode. Either way the
				// list returns to its end once an adapter exists.
				if(oldh!=0){
					expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					if(oldh>h && oldh!=Constants.SCREEN_HEIGHT){
						follower_root_layout.setVisibility(View.GONE);
					}else if(oldh<h && h!=Constants.SCREEN_HEIGHT){
						expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						follower_root_layout.setVisibility(View.VISIBLE);
					}
					if(adapter!=null){
						mHandler.sendEmptyMessage(RETURN_TO_BOTTOM);
					}
				}
			}
		});
		
	}
	private void setHeaderRightPart() {
		// Under the tag "加星邮件" only the star button shows, under "垃圾箱" only the trash button, and
		// under any other tag both; the selector1 backgrounds mark a mail already starred or
		// trashed.
		if("加星邮件".equals(tagName)){
			starBTN.setVisibility(View.VISIBLE);
			trashBTN.setVisibility(View.GONE);
			if (isStarMail) {
				starBTN.setBackgroundResource(R.drawable.star_mail_btn_selector1);
			} else {
				starBTN.setBackgroundResource(R.drawable.star_mail_btn_selector);
			}
		}else if("垃圾箱".equals(tagName)){
			starBTN.setVisibility(View.GONE);
			trashBTN.setVisibility(View.VISIBLE);
			if (isTrashMail) {
				trashBTN.setBackgroundResource(R.drawable.trash_mail_btn_selector1);
			} else {
				trashBTN.setBackgroundResource(R.drawable.trash_mail_btn_selector);
			}
		}else{
			starBTN.setVisibility(View.VISIBLE);
			trashBTN.setVisibility(View.VISIBLE);
			if (isStarMail) {
				starBTN.setBackgroundResource(R.drawable.star_mail_btn_selector1);
			} else {
				starBTN.setBackgroundResource(R.drawable.star_mail_btn_selector);
			}
			if (isTrashMail) {
				trashBTN.setBackgroundResource(R.drawable.trash_mail_btn_selector1);
			} else {
				trashBTN.setBackgroundResource(R.drawable.trash_mail_btn_selector);
			}
		}
	}
	private void initHeaderListener(){
		bactBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(TTMailMainActivity.MAILDETAIL_ACTIVITY_RESULT_CODE);
				TTMailDetailActivity.this.finish();
			}
		});
		
		starBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each button picks its action from the current flag; the flags change only in
				// mHandler after the server answers.
				if (isStarMail) {
					removeStar();
				} else {
					addStar();
				}

			}
		});
		trashBTN.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restoring from the trash goes straight to the server, while moving to the trash
				// first asks for confirmation.
				if (isTrashMail) {
					removeTrash();
				} else {
					createDeleteMailDialog();
				}
				
				
			}

		});
	}
	// 删除邮件操作提示
	public void createDeleteMailDialog() {
		// Builds a confirmation dialog from confirm_quit_dialog1; confirming closes it and calls
		// deleteMail, whose success finishes this activity.
		DialogHolder dialogHolder = new DialogHolder();
		View view = this.getLayoutInflater().inflate( R.layout.confirm_quit_dialog1, null);
		dialogHolder.btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView) view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(getString(R.string.delete_mail_tip_notice));
		final Dialog dialog = new Dialog(this, R.style.myDialogTheme);
		dialog.setContentView(view);
		dialog.show();
		dialogHolder.btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteMail();
			}
		});
		dialogHolder.btn_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Holds the views of the confirmation dialog while its listeners are set.
	 */
	public class DialogHolder {
		private Button btn_confirm;
		private Button btn_cancle;
		private TextView notice;
	}
	

	/**
	 * Focuses the reply input and toggles the soft keyboard; called after a location is chosen.
	 */
	public void showSoftInput() {
		addReplyEditText.requestFocus();
		addReplyEditText.setFocusable(true);
		addReplyEditText.setFocusableInTouchMode(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.RESULT_SHOWN); // 显示输入法
	}

	private void hiddenKeyboard(){// 取消键盘
		// An exception from either call, such as when no view has focus, is caught and ignored.
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) { }
	}
	
	
	/**
	 * Expands every group the adapter reports; adapter must already exist.
	 */
	public void openExpandableList() {
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			expandableListView.expandGroup(i);
		}
	}
	/**
	 * Drops the in-flight placeholder from group and child at its index and from the queue, then
	 * clears currentUploadMailVo; does nothing when the queue is empty or nothing is in flight.
	 */
	private void removoCurrenUploadMailvo() {
		if(uploadList==null||uploadList.isEmpty()||currentUploadMailVo==null){
			return ;
		}
		int index=getCurrentUploadVoIndexofGroup();
		group.remove(index);
		child.remove(index);
		uploadList.remove(currentUploadMailVo);
		currentUploadMailVo=null;
	}
	private int getCurrentUploadVoIndexofGroup(){
		return group.indexOf(currentUploadMailVo);
	}
	/**
	 * Returns the index in group of the first queued reply, which is where server messages end, or
	 * group.size() when the queue is empty; for 10 server messages and 2 queued replies it returns
	 * 10. Callers subtract 1 to reach the newest server message.
	 */
	private int getUploadListIndexOfGroup(){
		int index=group.size();
		if(uploadList==null||uploadList.isEmpty()){
			return index;
		}
		MailVo vo=uploadList.get(0);
		index=group.indexOf(vo);
		return index;
	}
	/**
	 * Scans the whole queue and returns the last item not marked failed, or null; for [A failed,
	 * B, C] it returns C.
	 */
	private MailVo getCanUploadVo(){
		MailVo vo=null;
		if(uploadList==null||uploadList.isEmpty()){
			return vo;
		}
		for(MailVo mailVo:uploadList){
			if(!mailVo.isUploadFailed()){
				vo=mailVo;
			}
		}
		return vo;
	}
	/**
	 * Looks only at the first attachment, which constructMailVo makes the image when one was
	 * picked; a location-only reply has type "100" there and yields null.
	 */
	private Bundle getUploadImgBundle(MailVo vo){
		Bundle imgBundle=null;
		List<MailAttachmentVo> attachList=vo.getAttachments();
		if (attachList==null||attachList.isEmpty()) {
			return imgBundle;
		}
		MailAttachmentVo imgAttachMentVo=attachList.get(0);
		String type=imgAttachMentVo.getType();
		if(!"100".equals(type)){
			imgBundle=new Bundle();
			imgBundle.putString("name", imgAttachMentVo.getName());
			imgBundle.putString("imgUrl", imgAttachMentVo.getUrl());
		}
		return imgBundle;
	}
	/**
	 * Starts the queue again only when idle; if an upload is in flight, the item reset by the
	 * retry dialog is picked up by a later continueUpLoadVo.
	 */
	private void repeatUploadVo(){
		if(currentUploadMailVo==null){
			continueUpLoadVo();
		}
	}
	private void continueUpLoadVo(){
		// A reply still current here was added, but no refresh brought its server copy: its
		// placeholder leaves the queue now, so it is not sent again.
		if(currentUploadMailVo!=null){
			removoCurrenUploadMailvo();
		}
		currentUploadMailVo=null;
		if(uploadList==null||uploadList.isEmpty()){
			return;
		}
		// Failure paths set currentUploadMailVo to null before reaching here, so a failed
		// placeholder stays in group, marked failed, for the retry dialog. The next item then goes
		// out as a text reply when it has text and no image, or as an image upload first.
		MailVo vo=getCanUploadVo();
		if(vo==null){
			return;
		}
		currentUploadMailVo=vo;
		Bundle imgBundle=getUploadImgBundle(currentUploadMailVo);
		String content=currentUploadMailVo.getContent();
		if(content!=null && !"".equals(content.trim())  && imgBundle==null){
			Message addReplyMsg=mHandler.obtainMessage();
			addReplyMsg.obj=content;
			addReplyMsg.what=ADDREPLY_OF_TEXT;
			mHandler.sendMessage(addReplyMsg);
		}else if(imgBundle!=null){
			Message imageMsg=mHandler.obtainMessage();
			imageMsg.setData(imgBundle);
			imageMsg.what=UPLOAD_IMAGE;
			mHandler.sendMessage(imageMsg);
		}
	}
	/**
	 * Queues the new reply; when nothing is in flight the new reply itself is sent, otherwise it
	 * waits for continueUpLoadVo after the current one ends.
	 */
	private void startUpLoadMail(Message msg) {
		MailVo vo=(MailVo) msg.obj;
		uploadList.add(vo);
		MailVo upLoadVo=getCanUploadVo();
		if(upLoadVo==null){
			return;
		}
		if(currentUploadMailVo==null){
			currentUploadMailVo=vo;
			Bundle imgBundle=getUploadImgBundle(currentUploadMailVo);
			String content=currentUploadMailVo.getContent();
			if(content!=null && !"".equals(content.trim())  && imgBundle==null){
				Message addReplyMsg=mHandler.obtainMessage();
				addReplyMsg.obj=content;
				addReplyMsg.what=ADDREPLY_OF_TEXT;
				mHandler.sendMessage(addReplyMsg);
			}else if(imgBundle!=null){
				Message imageMsg=mHandler.obtainMessage();
				imageMsg.setData(imgBundle);
				imageMsg.what=UPLOAD_IMAGE;
				mHandler.sendMessage(imageMsg);
			}
		}
		
	}
	/**
	 * Counts an attachment as downloaded only when the local file exists and its length equals the
	 * size the server reported; a partly written file counts as not loaded.
	 */
	public boolean hasLoaded(MailAttachmentVo vo) {
		String filePath=ResourceModule.getAttachResLocalUrl(vo.getName());
		File file=new File(filePath);
		return file.exists() && file.length()==vo.getSize();
	}
	
	/**
	 * Created with the activity on the main thread, so every case runs there; command listeners
	 * and the upload and download threads post into it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_SUCC:
				// The header is added before setAdapter, which older platform versions require,
				// and removed again when the whole thread fits in the first page.
				expandableListView.addHeaderView(loadMoreView);
				adapter=new MailDetailListAdapter(TTMailDetailActivity.this,mHandler, group,child,unReadCount);
				expandableListView.setAdapter(adapter);
				adapter.setOnCustomChildItemClickListener(new onCustomChildItemClickListener() {
					
					@Override
					public void childItemClick(MailAttachmentVo vo) {
						dealWithAttachmentClick(vo);
					}
				});
				setAdapterList();
				openExpandableList();
				adapter.notifyDataSetChanged();
				if (group.size() >= mailCount) {
					expandableListView.removeHeaderView(loadMoreView);
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				back2Bottom();
				// Corrects mailCount against what arrived: if the server returned more than
				// expected, it becomes group.size(); for 3 expected and 5 received, mailCount is
				// 5.
				if (mailCount >= group.size()) {
					mailCount += refreshCount;
				}else{
					mailCount=group.size();
				}
				isLoadingMore=false;
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this); 
				mHandler.sendEmptyMessage(SEND_BROADCASTRECEIVER_TO_MAINACTIVITY);
				expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);			
				break;
			case GET_DATA_FAIL:
				ProgressDialogUtil.dismissAll();
				dealTTexception((TTException) msg.obj);
				break;
			case LOAD_MORE_DATA_SUCCESS: //加载更多接口回调
				setAdapterList();
				openExpandableList();
				adapter.notifyDataSetChanged();
				if (group.size() > 0) {
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				if (group.size() >= mailCount) {
					expandableListView.removeHeaderView(loadMoreView);
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				// After older messages are prepended, selecting group loadCount keeps the message
				// that was first in view; with 20 prepended it selects group 20.
				back2Current(loadCount);
				isLoadingMore=false;
				break;
			case HEAD_ICON_DOWNLOADED:
				setAdapterList();
				adapter.notifyDataSetChanged();
				break;
			case ADD_STAR_SUCC:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				// Success and failure set isStarMail from the outcome; only success redraws the
				// header, since on failure the button still shows the old state.
				isStarMail = true;
				setHeaderRightPart();
				Toast.makeText(TTMailDetailActivity.this, "加星成功", Toast.LENGTH_SHORT).show();
				break;
			case ADD_STAR_FAIL:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isStarMail = false;
				Toast.makeText(TTMailDetailActivity.this, "加星失败", Toast.LENGTH_SHORT).show();
				break;
			case REMOVESTAR_MAIL_ITEM_SUCC:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isStarMail = false;
				setHeaderRightPart();
				Toast.makeText(TTMailDetailActivity.this, "取消加星成功", Toast.LENGTH_SHORT).show();
				break;
			case REMOVESTAR_MAIL_ITEM_FAIL:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isStarMail = true;
				Toast.makeText(TTMailDetailActivity.this, "取消加星失败", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_MAIL_ITEM_SUCC:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isTrashMail = true;
				setHeaderRightPart();
				// The same result code is set on every exit shown: back key, back button and deletion.
				TTMailDetailActivity.this.setResult(TTMailMainActivity.MAILDETAIL_ACTIVITY_RESULT_CODE);
				TTMailDetailActivity.this.finish();
				break;
			case DELETE_MAIL_ITEM_FAIL:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isTrashMail = false;
				Toast.makeText(TTMailDetailActivity.this, "删操作失除败", Toast.LENGTH_SHORT).show();
				break;
			case REMOVETRASH_MAIL_ITEM_SUCC:// 恢复删除邮件
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				Toast.makeText(TTMailDetailActivity.this, "恢复成功", Toast.LENGTH_SHORT).show();
				isTrashMail = false;
				setHeaderRightPart();
				break;
			case REMOVETRASH_MAIL_ITEM_FAIL:
				ProgressDialogUtil.dismiss(TTMailDetailActivity.this);
				isTrashMail = true;
				Toast.makeText(TTMailDetailActivity.this, "恢复失败", Toast.LENGTH_SHORT).show();
				break;
			case ADDREPLY_OF_PHONTO:
				// The uploaded resource id becomes the single-element id array for addReply on the
				// in-flight reply.
				String[] rids=new String[1];
				rids[0]=(String) msg.obj;
				addReply(rids,currentUploadMailVo);
				break;
			case ADDREPLY_OF_TEXT:
				addReply(null,currentUploadMailVo);
				break;
			case REFRESH_AFTER_ADDREPLY:
				// With no messages the first page is loaded again; otherwise reFresh asks for up
				// to Constants.LIMIT messages after the newest server message, so one with ctime
				// 1000 gives a time point of 1001, direction 1.
				if(group==null||group.isEmpty()){
					getData();
				}else{
					if(adapter!=null){
						setAdapterList();
						adapter.notifyDataSetChanged();
					}
					reFresh(group.get(getUploadListIndexOfGroup()-1).getCtime()+1,Constants.LIMIT,1);
				}
				break;
			case UPLOAD_PHOTO_SUCCESS:
				// The app-wide image path is cleared on both outcomes. A non-empty resource id
				// goes on to ADDREPLY_OF_PHONTO; an empty one only closes progress dialogs.
				TTMailApp.getInstance().topic_imagepath=null;
				String resourceId=(String) msg.obj;
				if(adapter!=null){
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				if(resourceId!=null&&!"".equals(resourceId)){
					Message addReplyMsg=mHandler.obtainMessage();
					addReplyMsg.what=ADDREPLY_OF_PHONTO;
					addReplyMsg.obj=resourceId;
					mHandler.sendMessage(addReplyMsg);
				}else{
					ProgressDialogUtil.dismissAll();
				}
				break;
			case UPLOAD_PHOTO_FAILED:
				TTMailApp.getInstance().topic_imagepath=null;
				// Marking it failed makes getCanUploadVo skip this reply, and clearing
				// currentUploadMailVo stops continueUpLoadVo from removing its placeholder.
				currentUploadMailVo.setUploadFailed(true);
				ProgressDialogUtil.dismissAll();
				if(adapter!=null){
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				currentUploadMailVo=null;
				// The replies queued behind it go on.
				mHandler.sendEmptyMessage(UPLOAD_MESSAGE_FAILED);
				break;
			case LOAD_MORE_DATA_FAILED:
				setAdapterList();
				adapter.notifyDataSetChanged();
				if (group.size() > 0) {
					// loadCount was set to 0 by the failure, so this selects group 1.
					back2Current(loadCount+1);
				}
				isLoadingMore=false;
				dealTTexception((TTException) msg.obj);
				break;
			case REFRESH_DATA_FAILED:
				ProgressDialogUtil.dismissAll();
				dealTTexception((TTException) msg.obj);
				setAdapterList();
				adapter.notifyDataSetChanged();
				// Selects the group 15 from the end, floored at 0: 40 messages give 25, 8 give 0.
				int returnIndex=group.size()-15;
				expandableListView.setSelectedGroup(returnIndex<0?0:returnIndex);
				mHandler.sendEmptyMessage(UPLOAD_MESSAGE_FAILED);
				break;
			case REFRESH_DATA_SUCCESS:
				setAdapterList();
				openExpandableList();
				adapter.notifyDataSetChanged();
				if(refreshCount>0){//如果有新消息
					mHandler.sendEmptyMessage(SEND_BROADCASTRECEIVER_TO_MAINACTIVITY);
				}
				// Replies still pending at the tail are no messages of the thread yet.
				if(mailCount<getUploadListIndexOfGroup()){
					mailCount=getUploadListIndexOfGroup();
				}
				ProgressDialogUtil.dismissAll();
				back2Bottom();
				mHandler.sendEmptyMessage(UPLOAD_MESSAGE_SUCC);
				break;
			case ADD_REPLY_SUCCESS:
				ProgressDialogUtil.dismissAll();
				// The reply is counted in mailCount and the newer messages, which include it, are
				// fetched; its placeholder is removed when that refresh inserts them.
				mHandler.sendEmptyMessage(REFRESH_AFTER_ADDREPLY);
				mailCount=mailCount+1;
				break;
			case ADD_REPLY_FAILLED:
				ProgressDialogUtil.dismissAll();
				// The addReply listener has already marked the reply failed and cleared
				// currentUploadMailVo, so the queue moves on with the placeholder kept.
				if(adapter!=null){
					setAdapterList();
					adapter.notifyDataSetChanged();
				}
				mHandler.sendEmptyMessage(UPLOAD_MESSAGE_FAILED);
				break;
			case SEND_BROADCASTRECEIVER_TO_MAINACTIVITY:
				// Tells the main activity which thread was read through an action broadcast
				// carrying "Pmid", then updates the read time on the server.
				Intent intent=new Intent("com.hs.ttmail.ui.style.ttMainActivity");
				intent.putExtra("Pmid", pmid);
				sendBroadcast(intent);
				//刷新Rtime
				refreshMailRtime();
				break;
			case RETURN_TO_BOTTOM:
				// Sent by the resize listener so the list lands on its last message after the
				// keyboard opens or closes.
				setAdapterList();
				adapter.notifyDataSetChanged();
				back2Bottom();
				expandableListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				break;
			case NOTIFY_LIST_CHANGED:
				if(adapter!=null){
					setAdapterList();
					adapter.notifyDataSetChanged();
					back2Bottom();
				}
				break;
			case ImageAdapter.LOAD_HEADER_SUCCESS:
				// Sent through the handler given to ImageAdapter; redraws the follower strip.
				galleryAdapter.notifyDataSetChanged();
				break;
			case GET_MAILFOLLOWER_SUCC:
				// Creates the strip adapter on first use and afterwards only swaps in the new
				// followerList.
				if(galleryAdapter==null){
					galleryAdapter=new ImageAdapter(TTMailDetailActivity.this, mHandler, followerList);
					gallery.setAdapter(galleryAdapter);
				}else{
					galleryAdapter.setList(followerList);
					galleryAdapter.notifyDataSetChanged();
				}
				break;
			case GET_MAILFOLLOWER_FAILED:
				break;
			case SELECT_IMG_SUCC:
				try {
					Bitmap bit =null;
					// Builds a preview from the picked path for the photo button; a failed read
					// leaves the button as it was.
					bit= ImageUtil.ImageCompression(imgBundle.getString("imgUrl"), 2, 10);
					if(bit!=null){
						ResourcesUtil.putBitmap(bit, takePhotoImg);
						btnAddReply.setBackgroundDrawable(getResources().getDrawable(R.drawable.addreply_btn_selector2));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case RESET_TAKEPHOTO_AND_ADDBTN:
				// The picked image is cleared before resetBtnAddReplyBackground so the send button
				// reflects the text alone.
				ResourcesUtil.putDrawable(TTMailDetailActivity.this, R.drawable.detail_take_photo_selector1, takePhotoImg);
				String text=addReplyEditText.getText().toString();
				imgBundle=null;
				resetBtnAddReplyBackground(text);
				resetLbsBtnBackground();
				break;
			case UPLOAD_IMAGE:
				Bundle data=msg.getData();
				new uploadPhotoThread(data.getString("name"), data.getString("imgUrl")).start();
				break;
			case NOTIFY_CLOSE_POPWINDOW:
				// Closes whichever follower popup is showing 4000 ms after this message is
				// handled.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
					}
				}, 4000);
				break;
			case RESET_TAKEPHOTO_AND_LOCATION:
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
				localAddress.setVisibility(View.GONE);
				localAddress.setText("");
				currentLocaltionVo=null;
				String addReplyText=addReplyEditText.getText().toString();
				resetBtnAddReplyBackground(addReplyText);
				break;
			case START_UPLOAD_MESSAGE:
				// START_UPLOAD_MESSAGE enqueues; both upload outcomes continue the queue through
				// the same method.
				startUpLoadMail(msg);
				break;
			case UPLOAD_MESSAGE_SUCC:
				continueUpLoadVo();
				break;
			case UPLOAD_MESSAGE_FAILED:
				continueUpLoadVo();
				break;
			case Constants.DOWNLOAD_PROGRESS_INDEX:// 下载进度更新
				MailAttachmentVo vo=(MailAttachmentVo) msg.obj;
				// A progress of 100 ends the downloading state; other values keep it, and the list
				// is invalidated so rows redraw their progress.
				if(vo.getProgress()==100){
					vo.setDownLoading(false);
				}else{
					vo.setDownLoading(true);
				}
				setAdapterList();
				adapter.notifyDataSetInvalidated();
				break;
			case Constants.DOWNLOAD_ATTACH_FAILED:// 下载失败
				MailAttachmentVo failedVo=(MailAttachmentVo) msg.obj;
				failedVo.setDownLoading(false);
				// Progress returns to 0 so the next tap starts the download again.
				failedVo.setProgress(0);
				setAdapterList();
				adapter.notifyDataSetInvalidated();
				break;
			case REPEAT_UPLOAD_MAIL:
				// obj carries the failed reply; the dialog offers to send it again.
				MailVo repeatVo=(MailVo) msg.obj;
				createRepeatUploadDialog(repeatVo);
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pushes the current group, child and unread count into the adapter with fresh counts; getData
	 * replaces both lists with new objects, so the adapter must be given the current references
	 * before each notify.
	 */
	private void setAdapterList(){
		if(adapter!=null){
			adapter.setGroup(group);
			adapter.setChild(child);
			adapter.setUnReadCount(unReadCount);
			setAdapterGroupCount();
			setAdapterChildCount();
		}
	}
	private void setAdapterGroupCount(){
		if(group != null && !group.isEmpty()){
			adapter.setGroupCount(group.size());
		}else{
			adapter.setGroupCount(0);
		}
	}
	/**
	 * Builds one child count per group, 0 for a null or empty list; child [[a, b], null, []] gives
	 * [2, 0, 0].
	 */
	private void setAdapterChildCount(){
		List<Integer> list=new ArrayList<Integer>();
		if(child != null && !child.isEmpty()){
			for(int i=0;i<child.size();i++){
				if(child.get(i)!=null && !child.get(i).isEmpty()){
					list.add(child.get(i).size());
				}else{
					list.add(0);
				}
			}
		}
		adapter.setChildCountList(list);
	}
	/**
	 * Keeps the first MailVo for each pmid, rewrites the given list in place, sorts it with
	 * SpaceComparator and returns the same list object; pmids [x, y, x] leave [x, y] before
	 * sorting.
	 */
	public static List<MailVo> removeDuplicateWithOrder(List<MailVo> list) {
		Set<String> set = new HashSet<String>();
		List<MailVo> newlist = new ArrayList<MailVo>();
		for (MailVo vo : list) {
			String tid=vo.getPmid();
		   if (set.add(tid)) {
		      newlist.add(vo);
		    }
		}
		set.clear();
		list.clear();
		list.addAll(newlist);
		mergeTopic(list);
		return list;
	}
	public static List<MailVo> mergeTopic(List<MailVo> myList) {
		Collections.sort(myList, new SpaceComparator()); // 排序

		return myList;
	}
	/**
	 * Orders png and jpg attachments, in any case, before the rest; Collections.sort is stable, so
	 * each side keeps its order and [doc, png, jpg, gif] becomes [png, jpg, doc, gif].
	 */
	class MyComparator implements Comparator<MailAttachmentVo> {
		@Override
		public int compare(MailAttachmentVo object1, MailAttachmentVo object2) {
			return (object2.getType().matches("(?i)png|jpg")?1:0)-(object1.getType().matches("(?i)png|jpg")?1:0);
		}
	}
	private List<MailAttachmentVo>sortMailAttachment(List<MailAttachmentVo> attachments){
		Collections.sort(attachments, new MyComparator());
		return attachments;
	}
	public void refreshMailRtime(){
		
		// Sends the refreshRtime command for this thread; the retry flag goes back to false on
		// success, so a later call may again retry once.
		Command command = Command.create("/ttmail/IMailModule/refreshRtime",pmid);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					rtimeRetried=false;
					break;
				case Failed:
					// A failed result sends the same command again, once.
					if(!rtimeRetried){
						rtimeRetried=true;
						refreshMailRtime();
					}
					break;
				default:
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
	
	/**
	 * 获取邮件详细列表
	 */
	public void getData() {
		// pmid and createrPhoneNum are read here rather than in onCreate, and getMailFollowers
		// relies on pmid being set by now. Long.MAX_VALUE with direction -1 asks for the newest
		// Constants.LIMIT messages.
		pmid=getIntent().getStringExtra("Pmid");
		createrPhoneNum=getIntent().getStringExtra("createrPhoneNum");
		String[] pmids = { pmid };
		Command command = Command.create("/ttmail/IMailModule/getDetailByTimePoint",pmids,Long.MAX_VALUE ,Constants.LIMIT,-1);
		showLoading();
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					// Replaces group and child with new lists, sorting attachments so images come
					// first and marking those already on disk with progress 100.
					group = (List<MailVo>) result.getResult();
					child = new ArrayList<List<MailAttachmentVo>>();
					for (int i = 0; i < group.size(); i++) {
						List<MailAttachmentVo> sortMailAttachment=null;
						if (group.get(i).getAttachments()!=null) {
							sortMailAttachment = sortMailAttachment(group.get(i).getAttachments());
							if (sortMailAttachment != null && !sortMailAttachment.isEmpty()) {
								for (int j = 0; j < sortMailAttachment.size(); j++) {
									if (hasLoaded(sortMailAttachment.get(j))) {
										sortMailAttachment.get(j).setProgress(100);
									}
								}
							}
						}
						child.add(sortMailAttachment);
					}
					mHandler.sendEmptyMessage(GET_DATA_SUCC);
					break;
				case Failed:
					sendMessage(mHandler, GET_DATA_FAIL, result);
					break;
				default:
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA: {// 拍照返回
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			// takePhoto stored the output path in this activity's preferences before starting the
			// camera; it is read back here and cleared afterwards whatever the result, so a later
			// result cannot reuse it.
			String imgUrl=sharedPreferences.getString("imgUrl", "");
			if (resultCode == RESULT_OK && imgUrl!= null&& !"".equals(imgUrl)) {
				// The name uses the 12-hour field hh, so 14:05:09 and 02:05:09 give the same time
				// part.
				SimpleDateFormat sDateFormat    = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");       
				final String name     = sDateFormat.format(new   java.util.Date());   
				Message msg = mHandler.obtainMessage();
				Bundle bundle=new Bundle();
				bundle.putString("name", name);
				bundle.putString("imgUrl", imgUrl);
				msg.setData(bundle);
				imgBundle=bundle;
				msg.what=SELECT_IMG_SUCC;
				mHandler.sendMessage(msg);
			}
			SharedPreferences.Editor editor=sharedPreferences.edit();
			editor.putString("imgUrl", "");
			editor.commit();
			break;
		}
		case MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL:// 选择本地图片
			if (data != null) {
				String filePath = ImageUtil.getImagePath(this, data);
				if (filePath != null && !"".equals(filePath)) {
					// The path must be an allowed image and a non-empty existing file; a too-large
					// image shows the oversize toast, and an existing but empty file is ignored
					// without a message.
					if (ImageUtil.isAllowImage(filePath)) {
						File temp = new File(filePath);
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
						filename = sDateFormat.format(new java.util.Date());
						if (temp.exists() && temp.length() > 0) {
							// The path also goes to the app-wide topic_imagepath, which the
							// preview result and the upload outcomes read or clear.
							TTMailApp.getInstance().topic_imagepath = filePath;
							final String name = filename;
							if (ImageUtil.canUploadImage(filePath)) {
								Message msg = mHandler.obtainMessage();
								Bundle bundle=new Bundle();
								bundle.putString("name", name);
								bundle.putString("imgUrl", TTMailApp.getInstance().topic_imagepath);
								msg.setData(bundle);
								imgBundle=bundle;
								msg.what=SELECT_IMG_SUCC;
								mHandler.sendMessage(msg);
							} else {
								Toast.makeText(this,getString(R.string.select_upload_photo_oversize),Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(this,getString(R.string.image_select_error_notice),Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "选取图片失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case MobileUIConstant.REQUESTCODE_TAKEPHOTO_SHOWBIG: // 返回预览照片
			if (data != null) {
				// A true flag from the preview screen attaches the image kept in topic_imagepath
				// under the earlier filename; false drops it.
				Boolean okFlag =data.getExtras().getBoolean("flag");
				TTMailApp.getInstance().topic_from_iv_show = true;
				if (okFlag) {
					final String name = filename;
					Message msg = mHandler.obtainMessage();
					Bundle bundle=new Bundle();
					bundle.putString("name", name);
					bundle.putString("imgUrl", TTMailApp.getInstance().topic_imagepath);
					msg.setData(bundle);
					imgBundle=bundle;
					msg.what=SELECT_IMG_SUCC;
					mHandler.sendMessage(msg);
				} else {
					TTMailApp.getInstance().topic_imagepath = null;
				}
			}
			break;
		case START_LBS_SEARCH_ACTIVITY_FOR_RESULT:
			if (data != null) {
				// Shows the chosen place from the LocaltionVo extra and turns the location button
				// on.
				currentLocaltionVo = data.getParcelableExtra("LocaltionVo");
				localAddress.setText(currentLocaltionVo.getName());
				localAddress.setVisibility(View.VISIBLE);
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_on_selector));
				showSoftInput();
				
			}
			break;
		case ADD_CONTACT_RESULT_CODE:
			// Only a result equal to ADD_CONTACT_RESULT_CODE with loaded messages refreshes; with
			// nothing in flight, newer messages are fetched with refreshFromAddContact set.
			// Followers come from "mailFollower" when that list is non-empty and are fetched again
			// otherwise; a missing data intent skips the followers.
			if(resultCode==ADD_CONTACT_RESULT_CODE && group!=null && !group.isEmpty() ){
				if(currentUploadMailVo==null){
					refreshFromAddContact=true;
					reFresh(group.get(getUploadListIndexOfGroup()-1).getCtime()+1,Constants.LIMIT,1);
				}
				if(data!=null){
					followerList = data.getParcelableArrayListExtra("mailFollower");
					if(followerList!=null && !followerList.isEmpty()){
						mHandler.sendEmptyMessage(GET_MAILFOLLOWER_SUCC);
					}else{
						getMailFollowers();
					}
				}
			}else{
				getMailFollowers();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void showLoadingDialog() {
		// Cancelling asks CommandCenter to cancel commands matching "/ttmail/.*", a pattern every
		// command path in this class matches.
		ProgressDialogUtil.showLoading(this, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}

	/**
	 * Fetches up to limit messages before time and prepends them to group and child; an empty page
	 * leaves the lists and loadCount unchanged and sets refreshCount to 0.
	 */
	private void loadMore(long time, int limit, int direction) {

		String[] pmids = { pmid };
		Command command = Command.create(
				"/ttmail/IMailModule/getDetailByTimePoint", pmids, time,
				limit, direction);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					List<MailVo> tempList = (List<MailVo>) result.getResult();
					if (tempList != null && !tempList.isEmpty()) {
						List<List<MailAttachmentVo>> tempChild = new ArrayList<List<MailAttachmentVo>>();
						for (int i = 0; i < tempList.size(); i++) {
							List<MailAttachmentVo> sortMailAttachment=null;
							if (tempList.get(i).getAttachments()!=null) {
								sortMailAttachment = sortMailAttachment(tempList.get(i).getAttachments());
							}
							tempChild.add(sortMailAttachment);
						}
						loadCount=tempList.size();
						group.addAll(0, tempList);
						child.addAll(0, tempChild);
						refreshCount=tempList.size();
					}else{
						refreshCount=0;
					}
					mHandler.sendEmptyMessage(LOAD_MORE_DATA_SUCCESS);
					break;
				case Failed:
					loadCount=0;
					sendMessage(mHandler, LOAD_MORE_DATA_FAILED, result);			
					break;
				default:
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

	/**
	 * Fetches up to limit messages after time and inserts them before the queued replies, then
	 * removes the in-flight placeholder unless the refresh came from the addressee screen.
	 */
	private void reFresh(long time, int limit, int direction) {

		String[] pmids = { pmid };
		Command command = Command.create(
				"/ttmail/IMailModule/getDetailByTimePoint", pmids, time,
				limit, direction);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
			 	ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					List<MailVo> tempList = (List<MailVo>) result.getResult();
					if (tempList != null && !tempList.isEmpty()) {
						List<List<MailAttachmentVo>> tempChild = new ArrayList<List<MailAttachmentVo>>();
						for (int i = 0; i < tempList.size(); i++) {
							List<MailAttachmentVo> sortMailAttachment=null;
							if (tempList.get(i).getAttachments()!=null) {
								sortMailAttachment = sortMailAttachment(tempList.get(i).getAttachments());
								if (sortMailAttachment != null && !sortMailAttachment.isEmpty()) {
									for (int j = 0; j < sortMailAttachment.size(); j++) {
										if (hasLoaded(sortMailAttachment.get(j))) {
											sortMailAttachment.get(j).setProgress(100);
										}
									}
								}
							}
							tempChild.add(sortMailAttachment);
						}
						// The lists change on the main thread, which lays the list view out from them.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
						// Inserting at getUploadListIndexOfGroup keeps queued replies at the tail:
						// with 10 server messages, 1 queued reply and 2 new messages, the new ones
						// take indices 10 and 11 and the reply moves to 12.
						int insertIndex=getUploadListIndexOfGroup();
						if(insertIndex==group.size()){
							group.addAll(tempList);
							child.addAll(tempChild);
						}else{
							group.addAll(insertIndex, tempList);
							child.addAll(insertIndex, tempChild);
						}
						if (!refreshFromAddContact) {
							// 新数据已包含当前上传的内容,移除本地占位项
							removoCurrenUploadMailvo();
						}else{
							refreshFromAddContact=false;
						}
							}
						});
						// post and sendEmptyMessage share the handler's queue in order, so the
						// insertion above runs before NOTIFY_LIST_CHANGED and
						// REFRESH_DATA_SUCCESS.
						mHandler.sendEmptyMessage(NOTIFY_LIST_CHANGED);
						refreshCount=tempList.size();
						unReadCount += refreshCount;
					}else{
						refreshCount=0;
						// An addressee refresh that brings nothing clears its flag as well.
						refreshFromAddContact=false;
					}
					mHandler.sendEmptyMessage(REFRESH_DATA_SUCCESS);
					break;
				case Failed:
					sendMessage(mHandler, REFRESH_DATA_FAILED, result);			
					break;
				default:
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
	
	
	private void showLoading() {
		// Same cancel behaviour as showLoadingDialog; getData and the star and trash actions show
		// this one.
		ProgressDialogUtil.showLoading(this, new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Opens a downloaded attachment with a viewing intent: apk files go to the package installer
	 * only if the file exists, other types get a MIME type from their extension, and an unlisted
	 * type throws so the caller shows a toast.
	 */
	public void browseDocument(MailAttachmentVo vo) throws Exception {
		String type=vo.getType();
		
		if ("apk".equalsIgnoreCase(type)) {
			File file=new File(ResourceModule.getAttachResLocalUrl(vo.getName()));
			if(file.exists()){
				Intent intent = new Intent(Intent.ACTION_VIEW);			
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				startActivity(intent);
			}
		}else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri uri=Uri.fromFile(new File(ResourceModule.getAttachResLocalUrl(vo.getName()))) ;
			if ("pdf".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/pdf");
			}else if ("txt".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "text/plain");
			}else if ("chm".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/x-chm");
			}else if ("doc".equalsIgnoreCase(type) || "docx".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/msword");
			}else if ("xls".equalsIgnoreCase(type)|| "xlsx".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/vnd.ms-excel");
			}else if ("ppt".equalsIgnoreCase(type)|| "pptx".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
			}else if ("mp3".equalsIgnoreCase(type)|| "MIDI".equalsIgnoreCase(type)|| "WMA".equalsIgnoreCase(type) 
					|| "VQF".equalsIgnoreCase(type)|| "flash".equalsIgnoreCase(type)|| "swf".equalsIgnoreCase(type)|| "flv".equalsIgnoreCase(type)) {
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				intent.setDataAndType(uri,"audio/*");
			}else if ("avi".equalsIgnoreCase(type)|| "MPEG".equalsIgnoreCase(type)|| "WMV".equalsIgnoreCase(type)|| "wma".equalsIgnoreCase(type) 
					|| "mp4".equalsIgnoreCase(type)|| "3gp".equalsIgnoreCase(type)|| "rmvb".equalsIgnoreCase(type)|| "wmv".equalsIgnoreCase(type)|| "asf".equalsIgnoreCase(type)|| "RAM".equalsIgnoreCase(type)) {
				intent.putExtra("oneshot", 0);
				intent.putExtra("configchange", 0);
				intent.setDataAndType(uri,"video/*");
			}else if ("chm".equalsIgnoreCase(type)) {
				intent.setDataAndType(uri, "application/x-chm");
			}else {
				throw new Exception();
			}
			startActivity(intent);
		} 
				
	}
	
	/**
	 * 添加图片回复/文字回复
	 * 
	 * @param rids 已上传图片的资源id,文字回复时为null
	 * @param vo 待发布的回复
	 */
	public void addReply(String[] rids,MailVo vo) {
		// Returns without a command when no reply is in flight.
		if(vo==null){
			return;
		}
		String address=vo.getAddress();
		LocaltionVo localtionVo=null;
		// A stored address means constructMailVo copied a location, so the coordinates, kept as
		// strings, are parsed back into a LocaltionVo.
		if(address!=null && !"".equals(address.trim())){
			localtionVo=new LocaltionVo();
			localtionVo.setLongitude(Double.parseDouble(vo.getLongitude()));
			localtionVo.setLatitude(Double.parseDouble(vo.getLatitude()));
			localtionVo.setName(address);
			localtionVo.setCityCode(vo.getCityCode());
		}
		// rids is null for a text reply and holds one resource id after an image upload.
		Command command = Command.create("/ttmail/IMailModule/addReply", pmid, rids, vo.getContent(),localtionVo);
		command.addOnCommandResultListener(new OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					mHandler.sendEmptyMessage(ADD_REPLY_SUCCESS);
					break;
				case Failed:
					// On failure the reply is marked failed and currentUploadMailVo cleared here,
					// before the handler continues the queue.
					currentUploadMailVo.setUploadFailed(true);
					currentUploadMailVo=null;
					mHandler.sendEmptyMessage(ADD_REPLY_FAILLED);
					break;
				default:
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
	
/**
 * Opens the system picker for images; the chosen one returns under REQUESTCODE_TAKEPHOTO_BY_LOCAL.
 */
private void getFilePhoto() {
	Intent i = new Intent(Intent.ACTION_PICK, Media.EXTERNAL_CONTENT_URI);
	i.setType("image/*");
	startActivityForResult(i, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_LOCAL);
}

/**
 * Returns the external storage directory, or null with a toast when it is not mounted.
 */
public File getSDPath() {
	File sdDir = null;
	boolean sdCardExist = Environment.getExternalStorageState().equals(
			android.os.Environment.MEDIA_MOUNTED);
	if (sdCardExist) {
		sdDir = Environment.getExternalStorageDirectory();
	} else {
		Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_LONG)
				.show();
	}
	return sdDir;
}

/**
 * Uploads one image off the main thread: the file is processed into a stream, sent with
 * executeCommand as filename plus ".jpg", and the resource id or a failure is posted to mHandler.
 * The stream is closed in finally on every path.
 */
class uploadPhotoThread extends Thread{
	String rid=null;
	InputStream ins =null;
	private String imageCachePath=null;
	private String filename=null;
	
	uploadPhotoThread(String filename,String imageCachePath){
		this.filename=filename;
		this.imageCachePath=imageCachePath;
	}
	@Override
	public void run() {
		try {
			ins =ImageUtil.imageProcessing(imageCachePath);
			rid = (String) CommandCenter.getInstance().executeCommand("/ttmail/IResourceModule/uploadResource", ins, filename + ".jpg");
		} catch (TTException e) {
			mHandler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(UPLOAD_PHOTO_FAILED);
		}finally{
			try {
				if(ins!=null){
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (rid !=null) {
			Message msg = new Message();
			msg.obj = rid;
			msg.what = UPLOAD_PHOTO_SUCCESS;
			mHandler.sendMessage(msg);
		}
	}
}
/**
 * Names the photo by time, points the camera at a file of that name under the photos path, and
 * saves that path in preferences for onActivityResult.
 */
private void takePhoto() {
	Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	SimpleDateFormat sDateFormat    = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");       
	String     date     =   sDateFormat.format(new   java.util.Date());	
	filename=date;
	File out = new File(ResourceModule.getPhotosPath(), filename + ".jpg");
	SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	SharedPreferences.Editor editor=sharedPreferences.edit();
	editor.putString("imgUrl",out.getAbsolutePath().toString());
	editor.commit();
	Uri uri = Uri.fromFile(out);// 获取拍下的图片的uri
	it.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 这样就将文件的存储方式和uri指定到了Camera应用中
	startActivityForResult(it, MobileUIConstant.REQUESTCODE_TAKEPHOTO_BY_CAMERA);
	// 第二个参数为 请求码，可以根据业务需求自己编号
	
	
}

private void initDefaultMailFollowers(){
	// Followers passed by the previous screen are shown before the server list arrives.
	followerList=getIntent().getParcelableArrayListExtra("mailFollowers");
	if(followerList!=null && !followerList.isEmpty()){
		mHandler.sendEmptyMessage(GET_MAILFOLLOWER_SUCC);
	}
}
private void getMailFollowers(){
	// Fetches followers, finds the user's own entry, filters by dTime when the user was removed or
	// by leave and join times otherwise, drops the user's own entry when more than one follower
	// remains, removes those who joined after the user left, and posts GET_MAILFOLLOWER_SUCC.
	Command command = Command.create("/ttmail/IMailModule/getFollowers",pmid);
	command.addOnCommandResultListener(new OnCommandResultListener() {
		@Override
		public void onCommandResult(CommandResult result) {
			ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				followerList=(List<ContactVo>)result.getResult();
				userContactVo=getUserFromFollowers();
				if(dTime>0){//已经退出
					removeAfterDtimeAddressees();
				}else{
					removeDeletedAddressees();
				}
				if(followerList!=null && followerList.size()>1){
					String phoneNum=getUserPhoneNum();
					Iterator<ContactVo> iterator=followerList.iterator();
					while(iterator.hasNext()){
						ContactVo next=iterator.next();
						if(phoneNum.equals(next.getPhoneNum())){
							iterator.remove();
						}
					}
				}
				removeOldAddContact();
				mHandler.sendEmptyMessage(GET_MAILFOLLOWER_SUCC);
				break;
			case Failed:
				mHandler.sendEmptyMessage(GET_MAILFOLLOWER_FAILED);
				break;
			default:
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
/**
 * Returns the follower whose phone number is the user's account, the last one if several match, or
 * null if none does; with no followers it falls back to MobileLoginActivity's contact.
 */
private ContactVo getUserFromFollowers(){
	ContactVo vo=null;
	if(followerList!=null && followerList.size()>0){
		Iterator<ContactVo> iterator=followerList.iterator();
		while(iterator.hasNext()){
			ContactVo next = iterator.next();
			if(getUserPhoneNum().equals(next.getPhoneNum())){
				vo=next;
			}
		}
	}else{
		vo=MobileLoginActivity.getUserContactVo();
	}
	return vo;
}



	/**
	 * Loads the stored privacy data on each call and returns its registered account, which the
	 * follower filters compare with phone numbers.
	 */
	public String getUserPhoneNum() {
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
		UserPrivacy privacy = handler.load();
		return  privacy.getRegisteAccount();
	}
/**
 * When the user has left the thread, removes every follower who joined after the user's leave
 * time; with the user's dtime 500, a follower joined at 600 goes and one joined at 400 stays.
 */
private void removeOldAddContact(){
	if(userContactVo!=null 
			&& followerList!=null && followerList.size()>0){
		Iterator<ContactVo> iterator=followerList.iterator();
		while(iterator.hasNext()){
			ContactVo next=iterator.next();
			if(userContactVo.getDtime()>0 && userContactVo.getDtime()<next.getJtime() ){
				iterator.remove();
			}
		}
	}
}
/**
 * Keeps followers present at dTime: those who had not left by then (dtime 0 or later) and had
 * joined by then. With dTime 500, joined 100 never left stays, joined 600 goes, joined 100 left
 * 300 goes, joined 100 left 700 stays.
 */
private void removeAfterDtimeAddressees(){
	if(followerList!=null && followerList.size()>0){
		Iterator<ContactVo> iterator=followerList.iterator();
		while(iterator.hasNext()){
			ContactVo next=iterator.next();
			long nextDtime=next.getDtime();
			long nextJtime=next.getJtime();
			if(nextDtime==0||nextDtime>dTime){
				if(nextJtime>dTime){
					iterator.remove();
				}
				
			}else{
				iterator.remove();
			}
		}
	}
}

/**
 * Looks only at followers whose leave time is after their join time, taking the user's own such
 * entry as userContactVo. One of them is removed when the user has not left or left before it
 * joined; with the user gone at 800, a follower joined 300 and left 500 stays.
 */
private void removeDeletedAddressees(){
	
	if(followerList!=null && followerList.size()>0){
		Iterator<ContactVo> iterator=followerList.iterator();
		while(iterator.hasNext()){
			ContactVo next=iterator.next();
			if(next.getDtime()>next.getJtime()){
				if(getUserPhoneNum().equals(next.getPhoneNum())){
					userContactVo=next;
				}
				if(userContactVo.getDtime()==0||userContactVo.getDtime()<next.getJtime()){
					iterator.remove();
				}
			}
		}
	}
}

// 从垃圾箱恢复
private void removeTrash() {
	// Restores the mail from the trash; like deleteMail, addStar and removeStar it shows the
	// cancellable loading dialog and answers through mHandler with a success or fail code.
	Command command = Command.create("/ttmail/IMailModule/removeTrash", pmid);
	showLoading();
	command.addOnCommandResultListener(new OnCommandResultListener() {
		@Override
		public void onCommandResult(CommandResult result) {
			ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				mHandler.sendEmptyMessage(REMOVETRASH_MAIL_ITEM_SUCC);
				break;
			case Failed:
				mHandler.sendEmptyMessage(REMOVETRASH_MAIL_ITEM_FAIL);
				break;
			default:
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
//删除邮件
private void deleteMail(){
	// Moves the mail to the trash; the success case in mHandler finishes this activity with the
	// detail result code.
	Command command = Command.create("/ttmail/IMailModule/addTrash", pmid);
	showLoading();
	command.addOnCommandResultListener(new OnCommandResultListener() {
		@Override
		public void onCommandResult(CommandResult result) {
			ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				mHandler.sendEmptyMessage(DELETE_MAIL_ITEM_SUCC);
				break;
			case Failed:
				mHandler.sendEmptyMessage(DELETE_MAIL_ITEM_FAIL);
				break;
			default:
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
/**
 * Maps a menu button to an action by comparing its label with string resources, after closing the
 * popup; a label matching none does nothing.
 */
class MailOperationOnclickListener implements OnClickListener{
	@Override
	public void onClick(View v) {
		if(popupWindow != null){
			popupWindow.dismiss();
		}
		String itemName=((Button)v).getText().toString();
		if(itemName!=null){
			Resources r=getResources();
			if(itemName.equals(r.getString(R.string.add_mail_star))){
				addStar();
			}else if(itemName.equals(r.getString(R.string.cancel_star_mail))){
				removeStar();
			}else if(itemName.equals(r.getString(R.string.delete_mail))){
				deleteMail();
			}else if(itemName.equals(r.getString(R.string.recover_trash_mail))){
				removeTrash();
			}
		}
	}
}


/**
 * Shows a follower's name under the follower strip: a left popup is placed from the left edge at x
 * plus 15, a right one from the right edge at SCREEN_WIDTH minus x, so its right side sits at x.
 */
private void showFollowerNamePopWindow(String name,int x,boolean isLeft) {
	FrameLayout view = (FrameLayout) getLayoutInflater().inflate(R.layout.follower_name_dialog, null);
	if(isLeft){
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.follower_name_left_bg));
	}else{
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.follower_name_right_bg));
	}
	TextView nameView = (TextView) view.findViewById(R.id.follow_name_textView);
	nameView.setText(name);
	popupWindow = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	popupWindow.setOutsideTouchable(false);
	popupWindow.setBackgroundDrawable(new BitmapDrawable());
	popupWindow.setFocusable(true);
	int[] yPosition=new int[2];
	follower_root_layout.getLocationInWindow(yPosition);
	if(isLeft){
		popupWindow.showAtLocation(follower_root_layout,Gravity.LEFT | Gravity.TOP,x+15, yPosition[1]+follower_root_layout.getHeight());
    }else{
		popupWindow.showAtLocation(follower_root_layout,Gravity.RIGHT | Gravity.TOP,Constants.SCREEN_WIDTH-x, yPosition[1]+follower_root_layout.getHeight());
    }
}
	
/**
 *  重复发送对话框
 */
private void createRepeatUploadDialog(final MailVo vo) {
	// Shows a bottom sheet for a failed reply; its content is set on the window after show(),
	// replacing the dialog's default layout. Retrying clears the failed flag and calls
	// repeatUploadVo, which starts the queue only if nothing is in flight.
	LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.repeat_upload_dialog, null);
	Button repeatBtn = (Button) view.findViewById(R.id.repeat_btn);
	Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
	final AlertDialog dialog = new AlertDialog.Builder(this).create();
	dialog.show();
	Window window = dialog.getWindow();
	window.setGravity(Gravity.BOTTOM);
	window.setWindowAnimations(R.style.takephoto_dialog_style);
	window.setContentView(view);
	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
	repeatBtn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			vo.setUploadFailed(false);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			repeatUploadVo();
			dialog.dismiss();
		}
	});
	cancel_btn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

	});
	
}

private void createTakeDialog() {
	// Builds the attachment sheet by inserting buttons into the inflated layout by index; later
	// inserts at 3 push earlier ones down, so with a photo and a location set the order from index
	// 2 is voice, add location, delete location, delete photo.
	LayoutInflater mInflater = getLayoutInflater();
	LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.modify_icon_dialog, null);
	Button pick_local_picture = (Button) view.findViewById(R.id.pick_local_picture_text);
	Button take_photo = (Button) view.findViewById(R.id.take_photo_text);
	Button cancel_btn = (Button) view.findViewById(R.id.cancel_button);
	final AlertDialog dialog = new AlertDialog.Builder(this).create();
	
	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	params.bottomMargin=10;
	Button record_btn=(Button) mInflater.inflate(R.layout.new_dialog_btn, null);
	record_btn.setLayoutParams(params);
	record_btn.setText("语音");
	view.addView(record_btn, 2);
	record_btn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			showVoiceDialog();
		}
	});
	
	if(imgBundle!=null){
		Button delete_photo_btn=(Button) mInflater.inflate(R.layout.new_dialog_btn, null);
		delete_photo_btn.setLayoutParams(params);
		view.addView(delete_photo_btn, 3);
		delete_photo_btn.setText("删除照片");
		delete_photo_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(RESET_TAKEPHOTO_AND_ADDBTN);
				dialog.dismiss();
			}
		});
	}
	Button location_btn=(Button)mInflater.inflate(R.layout.new_dialog_btn, null);
	location_btn.setLayoutParams(params);
	location_btn.setText("添加位置");
	view.addView(location_btn, 3);
	location_btn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			
			// Adding a location first clears any current one, then opens the place search.
			if (currentLocaltionVo != null) {
				lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
				localAddress.setVisibility(View.GONE);
				localAddress.setText("");
				currentLocaltionVo=null;
				String text=addReplyEditText.getText().toString();
				resetBtnAddReplyBackground(text);
			}
			Intent intent = new Intent();
			intent.setClass(TTMailDetailActivity.this,LBSSearchResultActivity.class);
			startActivityForResult(intent, START_LBS_SEARCH_ACTIVITY_FOR_RESULT);
		}
	});
	if(currentLocaltionVo!=null){
		Button delete_location_btn=(Button)mInflater.inflate(R.layout.new_dialog_btn, null);
		delete_location_btn.setLayoutParams(params);
		view.addView(delete_location_btn, 4);
		delete_location_btn.setText("删除位置");
		delete_location_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(RESET_TAKEPHOTO_AND_LOCATION);
				dialog.dismiss();
			}
		});
	}
	dialog.show();
	Window window = dialog.getWindow();
	window.setGravity(Gravity.BOTTOM);
	window.setWindowAnimations(R.style.takephoto_dialog_style);
	window.setContentView(view);
	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	
	pick_local_picture.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			getFilePhoto();
			dialog.dismiss();
		}
	});
	take_photo.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			takePhoto();
			dialog.dismiss();
		}
	});
	cancel_btn.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}

	});
	// Every way of closing the sheet, buttons or cancel, clears the guard so the photo button
	// works again.
	dialog.setOnDismissListener(new OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			isPresseTakPhotoBtn=false;
		}
	});
}

private void removeStar() {

	Command command = Command.create("/ttmail/IMailModule/removeStar", pmid);
	showLoading();
	command.addOnCommandResultListener(new OnCommandResultListener() {
		@Override
		public void onCommandResult(CommandResult result) {
			ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				mHandler.sendEmptyMessage(REMOVESTAR_MAIL_ITEM_SUCC);
				break;
			case Failed:
				mHandler.sendEmptyMessage(REMOVESTAR_MAIL_ITEM_FAIL);
				break;
			default:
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

private void addStar() {
	Command command = Command.create("/ttmail/IMailModule/addStar", pmid);
	showLoading();
	command.addOnCommandResultListener(new OnCommandResultListener() {
		@Override
		public void onCommandResult(CommandResult result) {
			ResultType resultType = result.getResultType();
			switch (resultType) {
			case Success:
				mHandler.sendEmptyMessage(ADD_STAR_SUCC);
				break;
			case Failed:
				mHandler.sendEmptyMessage(ADD_STAR_FAIL);
				break;
			default:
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

/**
 * Downloads one attachment off the main thread, started per tap in dealWithAttachmentClick.
 */
class MyRunable implements Runnable {
	private MailAttachmentVo vo;

	public MyRunable(MailAttachmentVo vo) {
		super();
		this.vo = vo;
	}

	@Override
	public void run() {
		DownloadModule downloadModule=new DownloadModule();
			try {
				// Runs off the main thread; a TTException posts DOWNLOAD_ATTACH_FAILED with the vo
				// so the list resets it.
				downloadModule.downloadUrlResourceByProgress(vo,mHandler);
			} catch (TTException e) {
				Message msg=mHandler.obtainMessage();
				msg.what=Constants.DOWNLOAD_ATTACH_FAILED;
				msg.obj=vo;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
	}

}


private void showVoiceDialog(){
	// Inserts recognised speech at the cursor with every "。" removed; onEnd does nothing.
	TTVoicecloudUtil  ttVoicecloudUtil=new TTVoicecloudUtil();
	ttVoicecloudUtil.showVoiceDialog(this, new VoiceRecogCallback() {
		
		@Override
		public void onEnd(SpeechError error) {
			
		}
		
		@Override
		public void OnResult(String result) {
			if(result!=null){
				int selectStart = addReplyEditText.getSelectionStart();
				addReplyEditText.getText().insert(selectStart, result.replaceAll("。", ""));
			}
		}
	});
}
	/**本地文件数据构造*/

	public MailVo constructMailVo(){
		// Builds a local placeholder for a reply: ctime and utime 0, the trimmed text, an image
		// attachment first when one is picked and a type "100" location attachment after it, and
		// the user's contact as author.
		MailVo vo=new MailVo();
		String content=addReplyEditText.getText().toString().trim();
		vo.setContent(content);
		vo.setCtime(0);
		vo.setUtime(0);
		List<MailAttachmentVo> attachMentList=new ArrayList<MailAttachmentVo>();
		if(imgBundle!=null){
			MailAttachmentVo imgAttachMentvo=new MailAttachmentVo();
			imgAttachMentvo.setName(imgBundle.getString("name"));
			String localUrl=imgBundle.getString("imgUrl");
			imgAttachMentvo.setUrl(localUrl);
			imgAttachMentvo.setRid(localUrl);
			// The type is the text after the last dot of the path, so ".../a.photo.jpg" gives
			// "jpg"; the local path serves as both url and rid, and a preview bitmap is cached
			// under it once.
			String type=localUrl.substring(localUrl.lastIndexOf(".")+1);
			imgAttachMentvo.setType(type);
			if(BitmapCache.getInstance().getBitmap(localUrl)==null){
				BitmapCache.getInstance().addCacheBitmap(ImageUtil.compressImgWithWH(localUrl, Constants.CASH_IMG_WIDTH, Constants.CASH_IMG_WIDTH), localUrl);
			}
			attachMentList.add(imgAttachMentvo);
		}
		if(currentLocaltionVo!=null){
			vo.setLongitude(String.valueOf(currentLocaltionVo.getLongitude()));
			vo.setLatitude(String.valueOf(currentLocaltionVo.getLatitude()));
			vo.setAddress(currentLocaltionVo.getName());
			vo.setCityCode(currentLocaltionVo.getCityCode());
			// Swaps name and address on currentLocaltionVo after copying them: name A and address
			// B become name B and address A. The location attachment keeps this same object.
			currentLocaltionVo.setName(currentLocaltionVo.getAddress());
			currentLocaltionVo.setAddress(vo.getAddress());
			MailAttachmentVo attachmentVo=new MailAttachmentVo();
			attachmentVo.setLocaltion(currentLocaltionVo);
			attachmentVo.setType("100");
			attachMentList.add(attachmentVo);
		}
		vo.setAttachments(attachMentList);
		if(userContactVo!=null){
			vo.setAuthor(userContactVo);
		}else{
			vo.setAuthor(MobileLoginActivity.getUserContactVo());
		}
		return vo;
	}
	/**
	 * 重置输入
	 */
	public void resetInput(){
		// Clears text, location and picked image after a reply is queued and sets both buttons
		// back to their idle look.
		addReplyEditText.setText("");
		localAddress.setText("");
		localAddress.setVisibility(View.GONE);
		ResourcesUtil.putDrawable(this, R.drawable.detail_take_photo_selector1, takePhotoImg);
		currentLocaltionVo=null;
		imgBundle=null;
		resetBtnAddReplyBackground("");
		resetLbsBtnBackground();
	}
	protected void resetLbsBtnBackground() {
		// Shows the location button as on or off from currentLocaltionVo.
		if (currentLocaltionVo == null) {
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_off_selector));
		} else {
			lbsBTN.setBackgroundDrawable(getResources().getDrawable(R.drawable.orca_composer_location_on_selector));
		}
	}
	
}
