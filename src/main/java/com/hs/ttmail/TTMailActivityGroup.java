/*
 * Hosts the mail app's screens inside one ActivityGroup: a content container stacked over a
 * slide-out menu bar. onCreate seeds Constants.TAG_LIST with four default tags and builds the menu
 * from it. It then opens the database, starts MyService and registers a receiver, then launches
 * the "全部邮件" screen through the local activity manager and passes its decor view to replaceView.
 * Tapping a menu item starts the matching child activity and swaps its view in. Tag and avatar
 * commands answer asynchronously, and their results reach the UI through a broadcast or the
 * Handler.
 */
package com.hs.ttmail;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hs.tt.command.Command;
import com.hs.tt.command.CommandCenter;
import com.hs.tt.command.CommandResult;
import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.TTMailDbAdapter;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.adapter.MailMenuListAdapter;
import com.hs.ttmail.ui.anim.PushLayout;
import com.hs.ttmail.ui.style.ExitActivity;
import com.hs.ttmail.ui.style.TTMailSearchActivity;
import com.hs.ttmail.ui.style.TTMailSettingActivity;
import com.hs.ttmail.ui.util.ProgressDialogUtil;
import com.hs.ttmail.ui.view.ActivityRootLayout;
import com.hs.ttmail.util.BitmapCache;
import com.hs.ttmail.util.ResourcesUtil;
import com.hs.ttmail.vo.MailTagVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TTMailActivityGroup extends ActivityGroup{
	

	private RelativeLayout relativeLayout;
	private ActivityRootLayout container1;
	private LinearLayout slideBar;
	private PushLayout layout;
	private ListView menuListview;
	private ImageView user_icon;
	private TextView user_name;
	private List<MailTagVo> menuList;
	private MailMenuListAdapter menuAdapter;
	/**
	 * Set to this in onCreate; the menu listener, the back-key handler and onBackPressed all go
	 * through it.
	 */
	public static TTMailActivityGroup group;
	/**
	 * Together with isShowToast, this holds the double-press exit state; a background thread
	 * resets both 3000 ms after the first press.
	 */
	private boolean canExit = false;
	private boolean isShowToast=false;
	/**
	 * Local image file path, written by the initIcon callback or the user-info broadcast and read
	 * by the Handler's success case.
	 */
	private String user_icon_path;
	private UserPrivacy userPrivacy;
	private FrameLayout user_icon_layout;
	private NotifyMenuAdapterDataChanged notifyMenuAdapterDataChanged;
	private Bitmap bitmap;
	/**
	 * Set only by the keyed replaceView, to the key of the view it shows.
	 */
	private String currentActivityKey;
	
	private static final int DOWNLOAD_USER_ICON_SUCCESS = 1;
	private static final int DOWNLOAD_USER_ICON_FAILED = 2;
	public static TTMailDbAdapter db ;
	/**
	 * Maps an activity key to that screen's decor view in insertion order; whether it is empty
	 * decides if replaceView pushes the layout, and the back key restores the first tag's view
	 * from it.
	 */
	public Map<String, View> history ;
	
	/**
	 * Created on the main thread, so messages sent from command callbacks or the receiver are
	 * handled on the UI thread, where touching views is allowed.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_USER_ICON_SUCCESS:
				// A null path means no downloaded icon, so the default head drawable is shown
				// instead.
				if (user_icon_path!=null) {
					File file =  new File(user_icon_path);
					FileInputStream fis;
					try {
						fis = new FileInputStream(file);
						// The decoded bitmap is also kept in the field so getBitmap can return it.
						bitmap  = BitmapFactory.decodeStream(fis);
						ResourcesUtil.putBitmap(bitmap, user_icon);
						// Re-raises the matte overlay, because setting the image would otherwise
						// leave it hidden beneath the picture.
						user_icon_layout.bringChildToFront(slideBar.findViewById(R.id.user_header_img_matte)); 
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}else{
					Bitmap defaultbmp = BitmapFactory.decodeResource(getResources(), R.drawable.mail_detail_head_def);
					ResourcesUtil.putBitmap(defaultbmp, user_icon);
					user_icon_layout.bringChildToFront(slideBar.findViewById(R.id.user_header_img_matte)); 
				}
				ProgressDialogUtil.dismiss(TTMailActivityGroup.this);
				break;
			// Failure leaves the current icon and any open progress dialog unchanged.
			case DOWNLOAD_USER_ICON_FAILED:
				
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group);
		// Must run before initSlideBar, because the menu adapter is built on this list, and before
		// getMenuList, which appends to it.
		Constants.TAG_LIST = getDefaultMenuTag();
		initSlideBar();
		db = new TTMailDbAdapter(this);
		db.open();
		// Starts empty, so the first replaceView call below shows the screen without pushing the
		// layout.
		history = new LinkedHashMap<String, View>();
		group = this;
		// Index 0 is the first default tag, the home screen the back key returns to.
		Constants.SELECT_MENU_ITEM = 0;
		getMenuList();
		Intent service = new Intent(this,MyService.class);
		startService(service);
		// Mirrors the first default tag so the child activity receives a matching tag object.
		MailTagVo vo = new MailTagVo();
		
		vo.setActivityKey("全部邮件");
		vo.setName("全部邮件");
		vo.setType(0);
		// One receiver handles both actions; it is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.hs.ttmail.menuListNotifyDataChanged");
		filter.addAction("com.hs.ttmail.changedUserInfo");
		notifyMenuAdapterDataChanged = new NotifyMenuAdapterDataChanged();
		this.registerReceiver(notifyMenuAdapterDataChanged, filter);
		TTMailApp.getInstance().registerReceiver();
		Intent intent = new Intent();

		intent.setClass(TTMailActivityGroup.this, TTMailMainActivity.class);
		intent.putExtra("activityKey", vo);
		// The activity id equals the tag key, so the same id is used whenever this screen is
		// opened again.
		View view = group.getLocalActivityManager().startActivity("全部邮件",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
		
		// history is still empty here, so the view is shown without a push and then stored under
		// "全部邮件".
		replaceView("全部邮件", view);
		// The update check runs on a background thread, and only while the app's hasCheckUp flag
		// is false.
		if (!TTMailApp.getInstance().hasCheckUp) {
			new Thread(new Runnable() {
				public void run() {
					TTMailApp.getInstance().check(TTMailActivityGroup.this,
							TTMailApp.getAppVersionName(TTMailActivityGroup.this));
				}
			}).start();
			// 进行自动检测
		}
		
	}
	
	private void initMenuView() {
		
		// 设置slideBar
		slideBar = (LinearLayout) findViewById(R.id.container2);
	    // The menu bar starts hidden; PushLayout is given it on every replaceView.
	    slideBar.setVisibility(View.GONE);
		menuListview = (ListView) slideBar.findViewById(R.id.menu_listview);
		// Loads the stored user record synchronously to fill in the nickname and the photo id.
		userPrivacy = getUserPrivacy();
		user_icon_layout  = (FrameLayout) slideBar.findViewById(R.id.user_img_layout );
		user_icon = (ImageView) slideBar.findViewById(R.id.user_header_img);
		user_name = (TextView) slideBar.findViewById(R.id.user_name);
		user_icon_layout.bringChildToFront(slideBar.findViewById(R.id.user_header_img_matte)); 
		user_name.setText(userPrivacy.getNickName());
		
		initSettingView();

		initIcon(userPrivacy.getPhotoUrl());

		// menuList is the same list object as Constants.TAG_LIST, so tags appended later by
		// getMenuList are visible to the adapter.
		menuList = Constants.TAG_LIST;
		menuAdapter = new MailMenuListAdapter(this,menuList);
		menuListview.setAdapter(menuAdapter);
		menuListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {
				// Records the selection; the back-key handler reads it to decide whether to return
				// to the first tag.
				Constants.SELECT_MENU_ITEM = position;
				MailTagVo selectVo = menuList.get(position);
				menuAdapter.notifyDataSetChanged();
				
				// Only the "设置" key opens the settings screen; every other tag opens
				// TTMailMainActivity with the tag object as its extra.
				if("设置".equals(selectVo.getActivityKey())){
					Intent intent = new Intent();
					intent.setClass(TTMailActivityGroup.this, TTMailSettingActivity.class);
					intent.putExtra("activityKey","设置");
					View view1 = group.getLocalActivityManager().startActivity("设置",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
					
					group.replaceView("设置", view1);
				}else{
					Intent intent = new Intent();
					intent.setClass(TTMailActivityGroup.this, TTMailMainActivity.class);
					intent.putExtra("activityKey", selectVo);
					View view2 = group.getLocalActivityManager().startActivity(selectVo.getActivityKey(),intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView(); 
					
					// history is non-empty by now, so this keyed replaceView also calls push on
					// the new layout.
					group.replaceView(selectVo.getActivityKey(), view2);
				}
				
			}
			
		});
	}
	
	/**
	 * Builds the privacy module through ModuleManager and loads the user record; it is called at
	 * startup and again on every user-info broadcast.
	 */
	public UserPrivacy getUserPrivacy() {
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
    	UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
		UserPrivacy privacy = handler.load();
		return privacy;
	}

	private void initSettingView(){
		// Search opens as a normal activity, outside the group's container and history.
		Button searchBTN = (Button) slideBar.findViewById(R.id.search_editer);
		searchBTN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TTMailActivityGroup.this, TTMailSearchActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initSlideBar() {
		relativeLayout = (RelativeLayout) findViewById(R.id.relativelayout);
		container1 = (ActivityRootLayout) findViewById(R.id.container1);
		slideBar = (LinearLayout) findViewById(R.id.container2);
		initMenuView();
	}

	
	/**
	 * Clears the container, shows the view and wraps it in a new PushLayout sized to the screen
	 * width. For example, the first call from onCreate finds history empty and does not push. A
	 * later menu tap finds "全部邮件" already stored, so isPushed is set and push is called.
	 */
	public void replaceView(String key, View view) {

		container1.removeAllViews();
		container1.addView(view);
		container1.bringToFront();

		layout = new PushLayout(Constants.SCREEN_WIDTH,relativeLayout, container1, slideBar);
		if(history != null && !history.isEmpty()){
			layout.isPushed = true;
			layout.push();
		}else{
			// Recreates history when it is null; an empty map is simply replaced by a new empty
			// one.
			history = new LinkedHashMap<String, View>();
		}
		currentActivityKey = key;
		history.put(key, view);
	}
	
	/**
	 * Unkeyed variant: it leaves history and currentActivityKey untouched and pushes only when
	 * needPush is true; the back key uses it with false.
	 */
	public void replaceView(View view , boolean needPush) {

		container1.removeAllViews();
		container1.addView(view);
		container1.bringToFront();

		layout = new PushLayout(Constants.SCREEN_WIDTH,relativeLayout, container1, slideBar);
		if(needPush){
			layout.isPushed = true;
			layout.push();
		}
		
	}
	
	private void initIcon(String url) {
		// Requests the avatar image identified by the photo id from IMAGE_HOST at 50 by 50; the
		// success result is a local file path.
		Command command = Command.create("/ttmail/IResourceModule/loadImage",NetworkConstants.IMAGE_HOST + "/rc/geticon?rid=" + url,50,50);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					user_icon_path = (String) result.getResult();
					handler.sendEmptyMessage(DOWNLOAD_USER_ICON_SUCCESS);
					break;
				case Failed:
					handler.sendEmptyMessage(DOWNLOAD_USER_ICON_FAILED);
					break;
				default:
					// Any result type other than Success is treated as a failed download.
					handler.sendEmptyMessage(DOWNLOAD_USER_ICON_FAILED);
					break;
				}
			}
		});
		try {
			CommandCenter.getInstance().sendCommand(command);
		} catch (TTException e) {
			// A command that cannot be sent is only logged; no message reaches the Handler, so the
			// icon is never updated.
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void onDestroy() {
		// Every exception is swallowed so super.onDestroy still runs, even if the receiver was
		// never registered.
		try {
			BitmapCache.getInstance().clearCache();
			unregisterReceiver(notifyMenuAdapterDataChanged);
			TTMailApp.getInstance().unRegisterRecivier();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	public void getMenuList(){
		// Fetches the server's tags; on a non-empty success they are appended after the four
		// defaults, including after "设置", and a broadcast refreshes the menu. Each call appends
		// again without removing duplicates.
		Command command = Command.create("/ttmail/IMailModule/getTags",0,0);
		command.addOnCommandResultListener(new Command.OnCommandResultListener() {
			@Override
			public void onCommandResult(CommandResult result) {
				CommandResult.ResultType resultType = result.getResultType();
				switch (resultType) {
				case Success:
					List<MailTagVo> list = (List<MailTagVo>) result.getResult();
					if(list!=null && !list.isEmpty()){
						Constants.TAG_LIST.addAll(list);
						Intent intent = new Intent("com.hs.ttmail.menuListNotifyDataChanged");
						sendBroadcast(intent);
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
	
	class NotifyMenuAdapterDataChanged extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The list refresh happens only while layout.isPushed is true; otherwise the else-if
			// test fails on the action and the broadcast is ignored.
			if("com.hs.ttmail.menuListNotifyDataChanged".equals(intent.getAction()) && layout.isPushed){
				if(menuAdapter!=null){
					menuAdapter.setList(Constants.TAG_LIST);
					menuAdapter.notifyDataSetChanged();
				}
			}else if("com.hs.ttmail.changedUserInfo".equals(intent.getAction())){
				String userIconPath = intent.getStringExtra("user_icon_url");
				// A null or blank path is ignored; otherwise the broadcast reuses the success
				// message, which decodes the given local file.
				if(userIconPath!=null&&!"".equals(userIconPath.trim())){
					user_icon_path=userIconPath;
					handler.sendEmptyMessage(DOWNLOAD_USER_ICON_SUCCESS);
				}
				userPrivacy = getUserPrivacy();
				user_name.setText(userPrivacy.getNickName());
			}
		}
		
	}
	
	/**
	 * Only ACTION_DOWN of the back and menu keys is handled here, and both are consumed; the menu
	 * key does nothing, and every other event goes to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 返回键或菜单键按下时
		if (((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU))
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			// 点击返回键的时候，如果SlideBar已经显示，则关闭SlideBar
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:

				// With the menu open, push is called again so the slide bar closes instead of
				// leaving the screen.
				if (layout.isPushed) {
					layout.push();
				}else if(Constants.SELECT_MENU_ITEM != 0){
					// 退出提示标志改为false
					canExit = false;
					isShowToast=false;
					Constants.SELECT_MENU_ITEM=0;
					MailTagVo vo0 = menuList.get(0);
					menuAdapter.notifyDataSetInvalidated();
					// The first tag's view was stored in history by onCreate, so it is shown again
					// without restarting its activity.
					View v = history.get(vo0.getActivityKey());
					group.replaceView(v, false);
				}else {
					if((canExit==false)&&(isShowToast==false)){
						// When the app was opened from a share, one press finishes at once and
						// clears the flag.
						if(TTMailApp.getInstance().image_from_share){
							finish();
							TTMailApp.getInstance().image_from_share = false;
							return true;
						}
						// First press shows a toast and starts a 3-second timer. A press at 2 s
						// finds both flags true and finishes; a press at 4 s finds them reset and
						// shows the toast again.
						canExit = true;
						isShowToast = true;
						Toast.makeText(TTMailActivityGroup.this,"再按一次退出程序",2000).show();
						new Thread(new Runnable() {
							public void run() {
								try {
									// 休眠三秒
									Thread.sleep(3000);
									canExit=false;
									isShowToast=false;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						return true;
					}
					if((canExit==true)&&(isShowToast==true)){
						finish();
					}
				} 
				return true;
			}
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
		
	}
	/**
	 * Starts ExitActivity with CLEAR_TOP; any failure is only logged.
	 */
	public void exit(){
		try{
			Intent exit = new Intent();
			exit.setClass(TTMailActivityGroup.this,ExitActivity.class);
			exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(exit);
			
		}catch(Exception e){
			Log.i("ttmail", "exit out exception ");
		}
	}
	public void returnToHome(){
		// Resolves the current home activity and launches its component with a MAIN/LAUNCHER
		// intent through startActivitySafely.
		final PackageManager pm = getPackageManager();
        final ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN)
                        	.addCategory(Intent.CATEGORY_HOME), 0);
        final ActivityInfo ai = homeInfo.activityInfo;

        final Intent startIntent = new Intent(Intent.ACTION_MAIN); // Get the home
        	startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	startIntent.setComponent(new ComponentName(ai.packageName, ai.name));

        startActivitySafely(startIntent);
	}
	/**
	 * The text is fixed; time is passed as the Toast duration.
	 */
	public void showToash(int time){
		Toast toast = Toast.makeText(group, "", time);
		toast.setDuration(time);
		toast.setText("再按一次退出！");
		toast.show();
	}
	
	/**
	 * Holds the exit dialog's views while createExitDialog wires them up.
	 */
	public class DialogHolder{
		private Button btn_confirm;
		private Button btn_cancle;
		private TextView notice;
	}
	public void createExitDialog(){
		DialogHolder dialogHolder = new DialogHolder();
		View view = getLayoutInflater().inflate(R.layout.confirm_quit_dialog, null);
		dialogHolder.btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		dialogHolder.btn_cancle = (Button) view.findViewById(R.id.btn_cancle);
		dialogHolder.notice = (TextView) view.findViewById(R.id.text_notice);
		dialogHolder.notice.setText(getString(R.string.quit_notice));
		final Dialog dialog = new Dialog(this,R.style.myDialogTheme);
		dialog.setContentView(view);
		dialog.show();
		// Confirm calls back, which clears history and finishes the group, then dismisses the
		// dialog; cancel only closes it.
		dialogHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
				dialog.dismiss();
			}
		});
		dialogHolder.btn_cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	}
	public void startActivitySafely(Intent intent) {
        // Adds NEW_TASK, and swallows not-found and security failures so the caller returns
        // quietly when no activity can be started.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        } catch (SecurityException e) {
        }
    }
	
	/**
	 * history is cleared before finishing so no stored decor views remain in the map.
	 */
	public void back(){
		history.clear();
		finish();
	}
	@Override
	public void onBackPressed() {
		group.back();
	}

	/**
	 * Builds four default tags in fixed order. Three have type 0 with ids "all", "2" and "1"; "设置"
	 * has type 1 and id "4". Index 0 must stay the home tag, because the back key and onCreate
	 * rely on position 0.
	 */
	private List<MailTagVo> getDefaultMenuTag() {
		List<MailTagVo> list = new ArrayList<MailTagVo>();
		MailTagVo vo0 = new MailTagVo();
		vo0.setActivityKey("全部邮件");
		vo0.setName("全部邮件");
		vo0.setIconId(R.drawable.all_mail);
		vo0.setRefreshCount(0);
		vo0.setType(0);
		vo0.setId("all");
		list.add(vo0);

		MailTagVo vo1 = new MailTagVo();
		vo1.setActivityKey("加星邮件");
		vo1.setName("加星邮件");
		vo1.setIconId(R.drawable.star_mail);
		vo1.setType(0);
		vo1.setId("2");
		list.add(vo1);

		MailTagVo vo2 = new MailTagVo();
		vo2.setActivityKey("垃圾箱");
		vo2.setName("垃圾箱");
		vo2.setIconId(R.drawable.trash_mail);
		vo2.setType(0);
		vo2.setId("1");
		
		list.add(vo2);
		
		//添加邮件设置标签
		MailTagVo vo3 = new MailTagVo();
		vo3.setActivityKey("设置");
		vo3.setName("设置");
		vo3.setIconId(R.drawable.setting_icon1);
		vo3.setType(1);
		vo3.setId("4");
		list.add(vo3);

		return list;
	}

	/**
	 * Delegates to the current layout, which every replaceView call replaces, so callers should
	 * not hold an earlier one.
	 */
	public void pushSlideBar() {
		layout.push();
	}
	public PushLayout getLayout() {
		return layout;
	}

	/**
	 * Any layout set here is replaced the next time replaceView runs.
	 */
	public void setLayout(PushLayout layout) {
		this.layout = layout;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
