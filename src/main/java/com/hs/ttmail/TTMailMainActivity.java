/*
 * Shows one mail folder as a paged list and keeps it in sync with the server and a local cache.
 * The folder is chosen by the MailTagVo passed in the launching Intent. Data requests go out as
 * Command objects through the CommandCenter singleton. Their result listeners update the shared
 * mailExtVos list and counters, then post a message code to the handler. The handler rebuilds or
 * notifies the adapter, adds or removes the "load more" footer and dismisses progress dialogs.
 * Starting the activity either shows cached mail for "全部邮件" or fetches the newest page. Scrolling
 * to the bottom pages older mail, and pulling down reloads the newest page.
 */
package com.hs.ttmail;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.AutoLoginIntercepter;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.adapter.MailListAdapter;
import com.hs.ttmail.ui.style.BaseActivity;
import com.hs.ttmail.ui.style.MobileHeader;
import com.hs.ttmail.ui.style.MobileLoginActivity;
import com.hs.ttmail.ui.style.NewMailActivity;
import com.hs.ttmail.ui.style.TTMailDetailActivity;
import com.hs.ttmail.ui.util.AnimTool;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.util.PullToRefreshUtil;
import com.hs.ttmail.util.SpaceComparator;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailTagVo;
import com.hs.ttmail.vo.MailVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class TTMailMainActivity extends BaseActivity implements
		PullToRefreshUtil.UpdateHandle {

	/**
	 * Callbacks for the two buttons of a confirmation dialog; showTTDialog stores an instance in
	 * dlgListener.
	 */
	public interface TTDialogListener {
		void OnClickLeftListener();

		void OnClickRightListener();
	} 
	
	//删除邮件操作成功返回值
 	private static final int DELETE_MAIL_ITEM_SUCC = 1004;
	//删除邮件操作失败返回值
	private static final int DELETE_MAIL_ITEM_FAIL = 1005;
	//加载数据成功返回值
	private static final int LOAD_DATA_COMPLETE = 1001;
	//加载数据失败返回值
	private static final int LOAD_DATA_ERROR = 1006;
	//刷新数据成功返回值
	private static final int REFRESH_COMPLETE = 1002;
	//刷新按钮成功返回值
	private static final int BTN_REFRESH_COMPLETE = 1003;
	//加载更多数据成功
	private static final int LOAD_MORE_COMPLETE = 1007;
	//邮箱为空
	private static final int NO_MAIL = 1008;
	//刷新失败
	private static final int REFRESH_ERROR = 1009;
	/**
	 * Message code that the handler accepts but takes no action on.
	 */
	static final int UPDATEDELMAIL_FAILED = 1010;
	//无外网修改数据库成功
	static final int UPDATEDELMAIL_SUCC = 1011;
	//下拉刷新发生异常
	private static final int PULL_TO_REFRESH_ERROR = 1012;
	//加载更多数据失败
	private static final int LOAD_MORE_ERROR = 1013;
	//连接超时按钮刷新
	private static final int BTN_REFRESH_ERROR = 1014;
	//无外网缓存信件
	private static final int GET_CACHE_MAIL_SUCC = 2005;
	//插入缓存邮件
	private static final int INSERT_MAILEXTVO = 10;
	//下拉刷新
	private PullToRefreshUtil pullToRefreshUtil;
	//下载用户头像成功
	public static final int DOWNLOAD_USER_ICON_SUCCESS = 2003;
	//下载用户头像失败
	public static final int DOWNLOAD_USER_ICON_FAILED = 2004;
	//新建信件
	public static final int NEWMAIL_ACTIVITY_RESULT_CODE = 2001;
	//邮件详情页
	public static final int MAILDETAIL_ACTIVITY_RESULT_CODE = 2002;
	//邮件ListView
	private ListView mail_ListView;
	//邮件信件列表
	List<MailExtVo> mailExtVos;
	/**
	 * The "load more" row inflated from R.layout.loadmore; isExistFooter records whether it is
	 * currently attached to mail_ListView.
	 */
	private LinearLayout footerView;
	//数据适配器
	private MailListAdapter adapter;
	//初始菜单id序列号
	private MailTagVo intentMenuVo = null;
	//广播
	private MyReceiver myReceiver;
	/**
	 * Set by showTTDialog through setDialogListener, just after the dialog is shown.
	 */
	private TTDialogListener dlgListener;
	//删除信件的位置
	private int deletePosition;
	//信件的总个数
	private int mailCount = 0;
	//是否已添加footer
	private boolean isExistFooter = false;
	/**
	 * Guards paging so only one loadMore request runs at a time: onScroll sets it before calling
	 * loadMore and the handler clears it when the result arrives. It starts true so no page is
	 * requested before the first list is shown.
	 */
	private boolean isLoadingMore = true;
	/**
	 * True while the total mail count is not known (mailCount is 0). It gives onScroll a second
	 * way to trigger paging, used once and then cleared; LOAD_MORE_ERROR sets it again so the user
	 * can retry.
	 */
	private boolean unkonwnmailcount;
	//当前自动刷新或者点击刷新按钮最新下来的数目 
	private int refreshCount = 0;
	// 1:点击刷新  2:连接超时刷新按钮  0:初始
	private int refreshValue = 0;
	/**
	 * Used by initView to inflate footerView.
	 */
	private LayoutInflater inflaterfooter;
	/**
	 * First visible row recorded when a load-more request starts.
	 */
	private int currentSelectionItem = 0;
	//加载数据标识符 false 代表加载数据出错
	private boolean isInitSuccess = false;
	/**
	 * Android calls this before each showing of the options menu, so each item is added only when
	 * findItem does not already find it; otherwise every menu press would add the logout and quit
	 * items again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(Constants.CONTEXT_MENU_LOGOUT);
		if(item == null){
			menu.add(0, Constants.CONTEXT_MENU_LOGOUT, 0, R.string.menu_title_logout).setIcon(R.drawable.menu_logout);
		}
		MenuItem item2 = menu.findItem(Constants.CONTEXT_MENU_QUIT_APP);
		if(item2 == null){
			menu.add(0, Constants.CONTEXT_MENU_QUIT_APP, 1, R.string.menu_title_quit).setIcon(R.drawable.menu_quit);
		}
		return true;
	}
	
	/**
	 * Both menu actions only open a confirmation dialog; the real work runs from that dialog's
	 * confirm button.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) { 
		switch(item.getItemId()){
			case Constants.CONTEXT_MENU_QUIT_APP:
				preQuitApp();
				break;
			case Constants.CONTEXT_MENU_LOGOUT:
				prelogout();
				break;
		}
		return true;
	}
	
	/**
	 * Opens the logout confirmation. Exceptions thrown by logout() are caught and dropped, so the
	 * dialog callback never lets one escape.
	 */
	private void prelogout(){
		showTTDialog(Constants.LOGOUT_DIALOG, new TTDialogListener() {
			
			@Override
			public void OnClickLeftListener() {
			}
			@Override
			public void OnClickRightListener() {
				try{
					logout();
				}catch(Exception e){
				}
			}
		});
	}

	
	
	/**
	 * Opens the quit confirmation; the right-hand button calls quitApp().
	 */
	private void preQuitApp() { 
		showTTDialog(Constants.DIALOG_QUIT_APP, new TTDialogListener() {
			
			@Override
			public void OnClickLeftListener() {
			}
			
			@Override
			public void OnClickRightListener() {
				quitApp();
			}
		});
	}

	/**
	 * Command result listeners update mailExtVos and then post one of the codes below. All list
	 * and adapter changes are made here, on the looper of the thread that built the activity, the
	 * UI thread. Several cases read msg.obj as a TTException, so whoever posts those codes must
	 * put one there.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INSERT_MAILEXTVO:
				try {
						// A copy of the list is handed on, so later changes to mailExtVos do not
						// affect the list being cached.
						insertMailExt(new ArrayList<MailExtVo>(mailExtVos));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOAD_DATA_COMPLETE:
				//加载数据成功
				adapter = new MailListAdapter(TTMailMainActivity.this,mailExtVos);
				// The footer is added only when the first page came back exactly full
				// (Constants.LIMIT items), which means older mail may exist. It is added before
				// setAdapter, as older ListView versions require.
				if(mailExtVos.size() == Constants.LIMIT){
					mail_ListView.addFooterView(footerView);
					isExistFooter = true;
				}
				mail_ListView.setAdapter(adapter);
				adapter.setListCount(mailExtVos.size());
				ProgressDialogUtil.dismiss(TTMailMainActivity.this);
				isLoadingMore = false;
				isInitSuccess = true;
				break;
			// Ends the pull-down animation before reporting the error, so the list does not stay
			// in the refreshing state.
			case PULL_TO_REFRESH_ERROR:
				pullToRefreshUtil.onRefreshComplete();
				dealTTexception((TTException) msg.obj);
				ProgressDialogUtil.dismissAll();
				break;
			case NO_MAIL:
				// With no adapter, no list was ever shown, so there is nothing to clear. Otherwise
				// the visible list and the cached mail are both emptied.
				if(adapter != null){
					mailExtVos.clear();
					adapter.notifyDataSetChanged();
					clearCacheMailExtvo();
				}
				ProgressDialogUtil.dismissAll();
				break;
			case REFRESH_ERROR:
				//刷新失败
				ProgressDialogUtil.dismissAll();
				break;
			case LOAD_MORE_COMPLETE:
				//加载更多数据成功
				adapter.setListCount(mailExtVos.size());
				adapter.notifyDataSetChanged();
				// refreshCount holds the size of the batch just loaded. A batch smaller than
				// Constants.LIMIT means the oldest mail has been reached, so the footer is
				// removed. For example, a limit of 20 and a batch of 7 removes it, while a batch
				// of 20 keeps it.
				if(Constants.LIMIT > refreshCount){
					mail_ListView.removeFooterView(footerView);
					isExistFooter = false;
					adapter.notifyDataSetChanged();
				}
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				ProgressDialogUtil.dismissAll();
				break;
			case LOAD_MORE_ERROR:
				//加载更多数据失败
				isLoadingMore = false;
				// A failure while the total is unknown sets unkonwnmailcount again, so the next
				// scroll to the bottom can retry through onScroll's second condition.
				if(mailCount == 0){
					unkonwnmailcount = true;
				}
				mail_ListView.removeFooterView(footerView);
				isExistFooter = false;
				adapter.notifyDataSetChanged();
				Toast.makeText(TTMailMainActivity.this, getString(R.string.load_error), Toast.LENGTH_SHORT).show();
				break;
			case REFRESH_COMPLETE:
				//下拉刷新成功
				pullToRefreshUtil.onRefreshComplete();
				// Re-adds the footer after a pull-down that returned a full page when none is
				// attached. setAdapter is called again because the footer must be attached before
				// the adapter takes effect.
				if(mail_ListView.getFooterViewsCount() == 0 && mailExtVos.size() == Constants.LIMIT){
					isExistFooter = false;
					mail_ListView.addFooterView(footerView);
					mail_ListView.setAdapter(adapter);
					isExistFooter = true;
				}
				adapter.setListCount(mailExtVos.size());
				adapter.notifyDataSetChanged();
				ProgressDialogUtil.dismissAll();
				break;
			case BTN_REFRESH_COMPLETE:
				//点击刷新成功
				adapter.setListCount(mailExtVos.size());
				adapter.notifyDataSetChanged();
				ProgressDialogUtil.dismissAll();
				break;
			case BTN_REFRESH_ERROR:
				//点击刷新失败
				dealTTexception((TTException) msg.obj);
				ProgressDialogUtil.dismissAll();
				break;  
			case DELETE_MAIL_ITEM_SUCC:
				//删除邮件成功
				mailExtVos.remove(deletePosition);
				adapter.setListCount(mailExtVos.size());
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				ProgressDialogUtil.dismiss(TTMailActivityGroup.group);
				Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				isLoadingMore = false; 
				break;
			case DELETE_MAIL_ITEM_FAIL:
				//删除邮件失败
				ProgressDialogUtil.dismiss(TTMailMainActivity.this);
				Toast.makeText(getApplicationContext(), getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
				isLoadingMore = false;
				break;
			case LOAD_DATA_ERROR:
				ProgressDialogUtil.dismiss(TTMailMainActivity.this);
				//加载数据失败
				dealTTexception((TTException) msg.obj);
				isInitSuccess = false;
				break;
			case UPDATEDELMAIL_SUCC:
				adapter.setListCount(mailExtVos.size());
				adapter.notifyDataSetChanged();
				break;
			case UPDATEDELMAIL_FAILED:
				break;
			// Shows mail read from the local cache. Unlike LOAD_DATA_COMPLETE, the footer is added
			// when the cache holds at least Constants.LIMIT items, not exactly that many.
			case GET_CACHE_MAIL_SUCC:
				// Cleared first and set again at the end, so onScroll does not page while the
				// adapter is being replaced.
				isInitSuccess = false;
				adapter = new MailListAdapter(TTMailMainActivity.this,mailExtVos);
				if( mailExtVos.size() >= Constants.LIMIT){
					mail_ListView.addFooterView(footerView);
					isExistFooter = true;
				}
				adapter.setListCount(mailExtVos.size());
				mail_ListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				isInitSuccess = true;
				break;
			default:
				break;
			}
		};
	};


	/**
	 * Holds the views of the shared R.layout.confirm_quit_dialog layout while one dialog is being
	 * wired up.
	 */
	public class DialogHolder{
		private Button btn_confirm;
		private Button btn_cancle;
		private TextView notice;
	}
	
	/**
	 * Builds the quit dialog. Confirm dismisses it and calls quitApp(); cancel only cancels it.
	 */
	private Dialog createTipDialog(String quitMsg){
		DialogHolder dialogHolder = new DialogHolder();
		View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog, null);
		dialogHolder.btn_confirm = (Button)view.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button)view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView)view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(quitMsg);
		final Dialog dialog = new Dialog(TTMailMainActivity.this,R.style.myDialogTheme);
		dialog.setContentView(view);
		dialogHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				quitApp();
			}
		});
		dialogHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog;
	}
	
	
	/**
	 * Same layout as the quit dialog, but confirm runs logout(), swallowing its exceptions, before
	 * dismissing.
	 */
	private Dialog createLogoutDialog(){
		DialogHolder dialogHolder = new DialogHolder();
		View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog, null);
		dialogHolder.btn_confirm = (Button)view.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button)view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView)view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(getString(R.string.alert_dialog_logout_app_msg));
		final Dialog dialog = new Dialog(TTMailMainActivity.this,R.style.myDialogTheme);
		dialog.setContentView(view);
		dialogHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					logout();
				} catch (Exception e) {
				}
				dialog.dismiss();
			}
		});
		dialogHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return dialog; 
	}
	/**
	 * Android calls this the first time showDialog is used for an id. The two Constants ids map to
	 * the dialogs above, and any other id goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id){
			case Constants.DIALOG_QUIT_APP:
				dialog = createTipDialog(getString(R.string.quit_notice));
				break;
			case Constants.LOGOUT_DIALOG:
				dialog = createLogoutDialog();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	public void setDialogListener(TTDialogListener listener){
		dlgListener = listener;
	}
	
	public void quitApp(){ 
		clearApp();  
	}
	
	/**
	 * Clears cached data and app state before removing the stored user privacy data, then opens
	 * the login screen. If the command that fetches the privacy handler fails, its TTException is
	 * printed and the removal is skipped, but logout still goes on. FLAG_ACTIVITY_CLEAR_TOP
	 * together with finish() makes sure this list is not left on the back stack.
	 */
	private void logout(){
		clearCacheData();
		clearApp();
		clearTTMailApp();
  		UserPrivacyHandler handler = null;
 		try { 
 			handler = (UserPrivacyHandler)CommandCenter.getInstance()
 					.executeCommand("/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
 		} catch (TTException e) {
 			e.printStackTrace();
 		}
 		if(handler != null){
 			handler.remove();
 		}
		
 		Intent i = new Intent();
 		i.setClass(this, MobileLoginActivity.class);
 		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		startActivity(i);
 		finish();
 		AnimTool.animate(AnimTool.AnimationDirection.GOBACK, getWindow().getDecorView());
	}
	/**
	 * Shows the dialog first and then stores the listener. Buttons built by onCreateDialog call
	 * quitApp or logout directly.
	 */
	protected void showTTDialog(int dialog, TTDialogListener listener){
		showDialog(dialog);
		setDialogListener(listener);
	};
	/**
	 * Notifies the adapter when coming back, so changes made while another screen was in front
	 * (such as unread counts changed by MyReceiver) are redrawn.
	 */
	@Override
	protected void onResume() { 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	/**
	 * The order matters. initView reads intentMenuVo from the Intent, and initCatchMail needs it,
	 * so initCatchMail must run second. The static icon map of MailListAdapter is emptied first,
	 * AutoLoginIntercepter is set on the shared CommandCenter, and MyService.ttMailMainActivity is
	 * pointed at this activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if(MailListAdapter.iconMap != null && !MailListAdapter.iconMap.isEmpty()){
			MailListAdapter.iconMap.clear();
		}
		CommandCenter.getInstance().setIntercepter(new AutoLoginIntercepter());
		MyService.ttMailMainActivity = this;
		initView();
		initCatchMail(); 	   
	}
	
	/**
	 * 判读无外网情况
	 */
	private void initCatchMail(){
		// Only the "全部邮件" folder uses the local cache. If the cache holds mail, it is shown at
		// once and no network load is made here. isLoadingMore and unkonwnmailcount are set so
		// that the first scroll to the bottom fetches older mail. Other folders, and an empty
		// cache, go straight to init().
		if("全部邮件".equals(intentMenuVo.getActivityKey())){
			//先加载本地数据
			List<MailExtVo> tempList = TTMailActivityGroup.db.fetchAllCacheMailExtVo("UTIME");
			if(tempList != null && !tempList.isEmpty()){
				isLoadingMore = true;
				unkonwnmailcount = true;
				isInitSuccess = false;
				mailExtVos = new ArrayList<MailExtVo>(tempList);
				handler.sendEmptyMessage(GET_CACHE_MAIL_SUCC);
			}else{
				isInitSuccess = false;
				init();
			}
		}else{
			init();
		}
	}
	
	/**
	 * The left header button opens the slide bar of TTMailActivityGroup.group. The right one opens
	 * NewMailActivity for a result, which onActivityResult handles.
	 */
	private void initHeader(){
		MobileHeader header = (MobileHeader) findViewById(R.id.main_header);
		header.setLeftButtonImageBackgroundResource(R.drawable.title_back_selector);
		header.setLeftButtonText("菜单");
		header.setRightButtonImageBackgroundResource(R.drawable.btn_newmail_selector);
		header.setRightButtonText(getString(R.string.new_mail_title));
		header.setTitleText(intentMenuVo.getName());
		header.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TTMailActivityGroup.group.pushSlideBar();
			} 
		});
		header.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TTMailMainActivity.this, NewMailActivity.class);
				startActivityForResult(intent, NEWMAIL_ACTIVITY_RESULT_CODE);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});	
		header.setHeaderType(MobileHeader.SHOWLEFTRIGHT);
	}
	
	/**
	 * Sends at most the first 20 mails to DBService to be cached. For example, a list of 35 sends
	 * items 0 to 19, and a list of 12 sends all 12. A null or empty list sends nothing.
	 */
	private void insertMailExt(ArrayList<MailExtVo> list) throws JSONException{
		if(list != null && !list.isEmpty()){
			int mailExtCount = 20;	
			mailExtCount = list.size()<=20?list.size():20;
			ArrayList<MailExtVo> temp = new ArrayList<MailExtVo>(list.subList(0, mailExtCount));
			Intent intent = new Intent("com.hs.ttmail.insert_mailExt");
			intent.setClass(this, DBService.class);
			intent.putParcelableArrayListExtra("com.hs.ttmail.vo.MailExtVo",temp);
			startService(intent);
		}
	}
	
	/**
	 * The launching Intent must carry extras holding a MailTagVo under "activityKey"; getExtras()
	 * is read with no null check. The receiver registered here is unregistered in onDestroy.
	 */
	private void initView(){
		inflaterfooter = LayoutInflater.from(this);
 		intentMenuVo =(MailTagVo) getIntent().getExtras().getParcelable("activityKey");
		initHeader(); 
		mail_ListView = (ListView) findViewById(R.id.mail_listview);
		//注册广播
		myReceiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hs.ttmail.ui.style.ttMainActivity");
		registerReceiver(myReceiver, intentFilter);
		footerView =  (LinearLayout) inflaterfooter.inflate(R.layout.loadmore, null);
		pullToRefreshUtil = (PullToRefreshUtil) findViewById(R.id.util);
		pullToRefreshUtil.setCurrentActivityName("TTMailMainActivity");
		pullToRefreshUtil.resetLayoutParama();
		pullToRefreshUtil.setmUpdateHandle(this);
		initviewListener();
	}
	
	private void initviewListener(){
		  
		mail_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on the last row while the footer is attached is a tap on the footer, so it
				// is ignored.
				if(position >= mail_ListView.getCount() - 1 && isExistFooter){
					return;
				}else{
					
					// While pullTookMove is set, one click is consumed and the flag is cleared.
					if(pullToRefreshUtil.pullTookMove){
						pullToRefreshUtil.pullTookMove = false;
					}else{
						// Passes the tapped mail's fields to TTMailDetailActivity. The request
						// code MAILDETAIL_ACTIVITY_RESULT_CODE lets onActivityResult refresh the
						// list when the detail screen returns with that same code.
						if(mailExtVos.get(position) != null){
							Intent intent = new Intent();
							intent.setClass(TTMailMainActivity.this, TTMailDetailActivity.class);
							MailVo selectVo = mailExtVos.get(position).getMail();
							intent.putExtra("Pmid", selectVo.getPmid());
							intent.putExtra("createrPhoneNum", selectVo.getAuthor().getPhoneNum());
							intent.putExtra("count", mailExtVos.get(position).getMcount());
							intent.putExtra("dTime", mailExtVos.get(position).getDtime());
							intent.putExtra("unRead", mailExtVos.get(position).getNewMc());
							intent.putExtra("isStarMail", selectVo.isStarMail());
							intent.putExtra("isTrashMail", selectVo.isTrashMail());
							intent.putExtra("tagName", intentMenuVo.getName());
							intent.putExtra("title", selectVo.getTitle());
							intent.putParcelableArrayListExtra("mailFollowers", (ArrayList<? extends Parcelable>) mailExtVos.get(position).getMailFollows());
							startActivityForResult(intent, MAILDETAIL_ACTIVITY_RESULT_CODE);
						}
					}
				}
			}
		});
		
		mail_ListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// No paging before a list has been shown successfully.
				if(mailExtVos == null || mailExtVos.isEmpty()  || !isInitSuccess){
					return;
				}
				// The bottom is reached when the first visible row plus the visible count equals
				// the total. For example, rows 10 to 14 visible (10 + 5) out of 15 rows gives 15
				// == 15.
				int lastItem = firstVisibleItem + visibleItemCount;
				// Paging fires when the last batch was full (refreshCount >= Constants.LIMIT), or
				// when the total is unknown and the unknown-count flag is still set.
				if(((refreshCount >= Constants.LIMIT && isInitSuccess ) || (mailCount == 0  && unkonwnmailcount && isInitSuccess)) && lastItem == totalItemCount){
					// The footer must be attached before loadMore runs, because loadMore's result
					// listener works out its insert index from the ListView count, which includes
					// the footer.
					if(!isExistFooter){
						mail_ListView.addFooterView(footerView);
						mail_ListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						isExistFooter = true;
					}
					if(!isLoadingMore){
						currentSelectionItem = firstVisibleItem;
						isLoadingMore = true;
						if(unkonwnmailcount){
							unkonwnmailcount = false;
						}
						// Asks for mail older than the oldest shown. For example, if the last
						// item's utime is 1000, the request is for up to Constants.LIMIT mails
						// from time point 999 with direction -1.
						loadMore(mailExtVos.get(mailExtVos.size() - 1).getUtime() -1, Constants.LIMIT, -1);
					}
				}

			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both screens signal a change by returning a result code equal to their own request code.
		// An empty list is loaded again from the start, while a non-empty one is refreshed by
		// refresh() from just before the oldest loaded mail with direction 1.
		if((resultCode == MAILDETAIL_ACTIVITY_RESULT_CODE && requestCode == MAILDETAIL_ACTIVITY_RESULT_CODE) || (resultCode == NEWMAIL_ACTIVITY_RESULT_CODE && requestCode == NEWMAIL_ACTIVITY_RESULT_CODE)){
			if(mailExtVos == null || mailExtVos.isEmpty()){
				init();
			}else{
				refreshValue = 0;
				refresh(mailExtVos.get(mailExtVos.size() - 1).getUtime() -1, 1);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration made in initView and stops MyService.
		unregisterReceiver(myReceiver);
		Intent intent = new Intent(this,MyService.class);
		stopService(intent);
		super.onDestroy();
	}
	
	public class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// For each loaded mail whose pmid matches the broadcast's "Pmid" extra and which has
			// unread messages, the unread count is set to 0 and the global
			// Constants.MAIL_UNREAD_COUNT is lowered by one. For example, a match with getNewMc()
			// of 3 sets it to 0 and lowers the global count by 1, not by 3.
			if("com.hs.ttmail.ui.style.ttMainActivity".equals(intent.getAction())){
				String pid = intent.getStringExtra("Pmid");
				if(mailExtVos != null && !mailExtVos.isEmpty()){
					for(MailExtVo mailExtVo :mailExtVos){
						if(pid.equals(mailExtVo.getMail().getPmid())&& mailExtVo.getNewMc() >=1){
							mailExtVo.setNewMc(0);
							Constants.MAIL_UNREAD_COUNT--;
						}
					}
				}
			}			
			// The adapter is notified for any broadcast the receiver gets, whether or not anything
			// changed.
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Cancelling the progress dialog passes the pattern "/ttmail/.*" to cancelCommand, so every
	 * request this screen makes goes through that path prefix.
	 */
	private void showLoading(){
		ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				CommandCenter.getInstance().cancelCommand("/ttmail/.*");
				dialog.dismiss();
			}
		});
	}
	
	/** 
	 * 获取当前列表中所有信件的pmid，列表为空时返回null
	 */
	public String[] getMailPmids(){
		String[] pmids = null;
		if( mailExtVos == null || mailExtVos.isEmpty()){
			return pmids;
		}
		pmids = new String[mailExtVos.size()];
		for(int i=0; i< mailExtVos.size(); i++){
			pmids[i] = mailExtVos.get(i).getMail().getPmid();
		}
		return pmids;
	}
	/**
	 * 加载更多数据
	 */
	public void loadMore(long point, int count, int direction){
		// Chooses the command by folder key. "全部邮件" uses getMailsByTimePoint. "加星邮件" and "垃圾箱" use
		// getMailListByTagAndTime with the fixed tag ids "2" and "1". Any other folder uses its
		// own id. With no folder, it falls back to getMailsByTimePoint.
		Command command;
		if(intentMenuVo != null){
			if(intentMenuVo.getActivityKey().equals("全部邮件")){
				command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, count, direction);
			}else if(intentMenuVo.getActivityKey().equals("加星邮件")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "2", point, count, direction);
			}else if(intentMenuVo.getActivityKey().equals("垃圾箱")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "1", point, count, direction);
			}else{
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", intentMenuVo.getId(), point, count, direction);
			}
		}else{
			command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, count, direction);
		}
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch(resultType){
				case Success:
					List<MailExtVo> tempList = (List<MailExtVo>)result.getResult();
					// refreshCount is set to the size of the batch before any trashed mail is
					// removed, so the footer decision in LOAD_MORE_COMPLETE uses the server's
					// count.
					mailCount = Constants.MAIL_COUNT;
					refreshCount = 0;
					if(!tempList.isEmpty()){
						refreshCount = tempList.size();
						if(intentMenuVo.getActivityKey().equals("加星邮件")){
							removeTrashMail(tempList);
						}
						// With the footer attached and no header views, the ListView count is the
						// mail count plus one, so the batch goes after the last loaded mail. The
						// list is then de-duplicated by pmid and sorted again.
						mailExtVos.addAll(mail_ListView.getCount() -1, tempList);
						mailExtVos = removeDuplicateWithOrder(mailExtVos);
					}
					handler.sendEmptyMessage(LOAD_MORE_COMPLETE);
					// The "全部邮件" cache is refilled after paging only while it holds fewer than 20
					// mails.
					if("全部邮件".equals(intentMenuVo.getActivityKey()) && TTMailActivityGroup.db != null && TTMailActivityGroup.db.fetchAllCacheMailCount() < 20){
							try {
								insertMailExt(new ArrayList<MailExtVo>(mailExtVos));
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
					break;
				case Failed:
					refreshCount = 0;
					handler.sendEmptyMessage(LOAD_MORE_ERROR);
					break;
				}
			}
		});
		// If sending the command throws, the exception is only printed and no message is posted,
		// so isLoadingMore stays true and further paging stays blocked.
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 刷新数据
	 */
	 public void refresh(long point, int direction){
		// Reloads the list from the given time point with Integer.MAX_VALUE as the count, so every
		// matching mail comes back. On success the list is replaced, not merged. refreshValue 2
		// shows a cancellable loading dialog and routes failures to BTN_REFRESH_ERROR instead of
		// REFRESH_ERROR. refreshCount is not changed here.
		Command command = null;
		if(intentMenuVo != null){
			if(intentMenuVo.getActivityKey().equals("全部邮件")){
				command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, Integer.MAX_VALUE, direction);
			}else if(intentMenuVo.getActivityKey().equals("加星邮件")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "2", point, Integer.MAX_VALUE, direction);
			}else if(intentMenuVo.getActivityKey().equals("垃圾箱")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "1", point, Integer.MAX_VALUE, direction);
			}else{
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", intentMenuVo.getId(), point, Integer.MAX_VALUE, direction);
			}
		}else{
			command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, Integer.MAX_VALUE, direction);
		}
		if(refreshValue == 2){
			showLoading();
		}
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType =  result.getResultType();
				switch(resultType){
				case Success:
						List<MailExtVo> tempList = (List<MailExtVo>) result.getResult();
						mailCount = Constants.MAIL_COUNT;
						if(intentMenuVo.getActivityKey().equals("加星邮件")){
							removeTrashMail(tempList);
						}
						mailExtVos.clear();
						mailExtVos.addAll(tempList);					
						handler.sendEmptyMessage(BTN_REFRESH_COMPLETE);
						if("全部邮件".equals(intentMenuVo.getActivityKey()) && TTMailActivityGroup.db != null){
							try {
								insertMailExt(new ArrayList<MailExtVo>(mailExtVos));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					break;
				case Failed:
					if(refreshValue == 2){
						sendMessage(handler, BTN_REFRESH_ERROR, result);
					}else{
						sendMessage(handler, REFRESH_ERROR, result);
					}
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
	  * 下拉刷新
	  * @param point
	  * @param direction
	  */
	public void pullToRefresh(long point, int direction){
		// Asks for one page (Constants.LIMIT) from the given point and replaces the whole list
		// with it. Both success and failure post to the handler, which ends the pull-down
		// animation. On success the update time for "TTMailMainActivity" is stored.
		Command command = null;
		if(intentMenuVo != null){
			if(intentMenuVo.getActivityKey().equals("全部邮件")){
				command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, Constants.LIMIT, direction);
			}else if(intentMenuVo.getActivityKey().equals("加星邮件")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "2", point, Constants.LIMIT, direction);
			}else if(intentMenuVo.getActivityKey().equals("垃圾箱")){
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", "1", point, Constants.LIMIT, direction);
			}else{
				command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", intentMenuVo.getId(), point, Constants.LIMIT, direction);
			}
		}else{
			command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", point, Constants.LIMIT, direction);
		}
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				List<MailExtVo> tempList;
				CommandResult.ResultType resultType = result.getResultType();
				switch(resultType){
				case Success:
					tempList = (List<MailExtVo>) result.getResult();
					mailCount = Constants.MAIL_COUNT;
					refreshCount = 0;
					if(tempList != null && !tempList.isEmpty()){
						refreshCount = tempList.size();
					}
					if(intentMenuVo.getActivityKey().equals("加星邮件")){
						removeTrashMail(tempList);
					}
					mailExtVos.clear();
					mailExtVos.addAll(tempList);
					handler.sendEmptyMessage(REFRESH_COMPLETE);
					TTMailApp.getInstance().storeUpdateTime("TTMailMainActivity", TTMailApp.getInstance().initUpdateTime(System.currentTimeMillis())); 
					if("全部邮件".equals(intentMenuVo.getActivityKey()) && TTMailActivityGroup.db != null){
						try {
							insertMailExt(new ArrayList<MailExtVo>(mailExtVos));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case Failed:
					sendMessage(handler, PULL_TO_REFRESH_ERROR, result);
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
	 * First network load: starting at Long.MAX_VALUE with direction -1 asks for the newest
	 * Constants.LIMIT mails. Only "全部邮件" uses getMailsByTimePoint; every other folder, starred and
	 * trash included, passes its own id. A non-empty result replaces mailExtVos by reference, and
	 * an empty or null one posts NO_MAIL. Either way the update time is stored.
	 */
	private void init(){
		Command command;
		if(intentMenuVo.getActivityKey().equals("全部邮件")){
			command = Command.create("/ttmail/IMailModule/getMailsByTimePoint", Long.MAX_VALUE, Constants.LIMIT, -1);
		}else{
			command = Command.create("/ttmail/IMailModule/getMailListByTagAndTime", intentMenuVo.getId(), Long.MAX_VALUE, Constants.LIMIT, -1);
		}
		showLoading();
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			List<MailExtVo> tempList;
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch(resultType){
				case Success:
					tempList = (List<MailExtVo>) result.getResult();
					if(tempList != null && tempList.size() > 0){
						isLoadingMore = true;
						refreshCount = tempList.size();
						if(intentMenuVo.getActivityKey().equals("加星邮件")){
							removeTrashMail(tempList);
						}
						mailExtVos = tempList;
						mailCount = Constants.MAIL_COUNT;
						handler.sendEmptyMessage(LOAD_DATA_COMPLETE);
						if(intentMenuVo.getActivityKey().equals("全部邮件")){
							try {
								// The cast requires the command to return an ArrayList; the list
								// is passed without copying.
								insertMailExt((ArrayList<MailExtVo>)tempList);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else{
						refreshCount = 0;
						handler.sendEmptyMessage(NO_MAIL);
					}
					TTMailApp.getInstance().storeUpdateTime("TTMailMainActivity", TTMailApp.getInstance().initUpdateTime(System.currentTimeMillis()));					
					break;
				case Failed:
					refreshCount = 0;
					sendMessage(handler, LOAD_DATA_ERROR, result);
					break;
				}				
				
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			e.printStackTrace();
			refreshCount = 0;
		}
	}

	//删除列表中被删除的邮件
	public void removeTrashMail(List<MailExtVo> tmails){
		if(tmails != null && !tmails.isEmpty()){
			for(Iterator<MailExtVo> iterator = tmails.iterator();iterator.hasNext();){
				MailExtVo tmail = iterator.next();
				if(tmail.getMail().isTrashMail()){
						iterator.remove();
				}
			}
		}
	}
	 /**
	  * 通过HashSet去除重复私信
	  * @param list
	  * @return
	  */
	public static List<MailExtVo> removeDuplicateWithOrder(List<MailExtVo> list) {
		// Keeps the first mail seen for each pmid, in list order. For example, pmids A, B, A, C
		// become A, B, C. The same list object is then refilled and sorted, so callers that keep
		// the list see the result too.
		Set<String> set = new HashSet<String>();
		List<MailExtVo> newlist = new ArrayList<MailExtVo>();
		for (MailExtVo mailExtVo : list) {
			String tid = mailExtVo.getMail().getPmid();
			if (set.add(tid)) {
				newlist.add(mailExtVo);
			}
		}
		set.clear();
		list.clear();
		list.addAll(newlist);
		
		
		//排序
		mergeTopic(list);
		return list;
	}

	
	/**
	 * 按SpaceComparator排序
	 * @param myList 私信列表
	 * @return
	 */
	public static List<MailExtVo> mergeTopic(List<MailExtVo> myList) {						
			// Sorts in place and returns the same list.
			Collections.sort(myList, new SpaceComparator());
		return myList;
	}
	
	

	/**
	 * Called by PullToRefreshUtil when the user pulls down. It does nothing while the list is
	 * empty; otherwise it reloads the newest page.
	 */
	@Override
	public void onUpdate() {
		if(mailExtVos != null && !mailExtVos.isEmpty()){
			pullToRefresh(Long.MAX_VALUE, -1);
		}
	}
	
	/**
	 * Scrolls the list so the given row is at the top.
	 */
	private void back2Current(int current){
		mail_ListView.setSelection(current);
	}
	
	
	
	/**
	 * Loads the stored user privacy data through a newly created IUserPrivacyModule.
	 */
	public UserPrivacy getUserPrivacy(){
		IUserPrivacyModule userPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
		
		UserPrivacyHandler handler = userPrivacyModule.getUserPrivacyHandler();
		UserPrivacy userPrivacy = handler.load();
		return userPrivacy; 
	}
	/**
	 * 刷新当前列表
	 */
	private void autoRefresh(){
		// Same refresh that onActivityResult starts: everything from just before the oldest loaded
		// mail, with direction 1. Resetting refreshValue to 0 means no loading dialog, and
		// failures go to REFRESH_ERROR.
		if(mailExtVos != null && !mailExtVos.isEmpty()){
			refreshValue = 0;
			refresh(mailExtVos.get(mailExtVos.size() - 1).getUtime() -1, 1);
		}
	}

}
