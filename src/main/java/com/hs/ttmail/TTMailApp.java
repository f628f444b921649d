/*
 * Application subclass that sets up process-wide state when the app starts and offers helpers to
 * the rest of the app. onCreate measures the screen into Constants, starts binding DBService,
 * derives the device fields and hands CommandCenter a UserPrivacyHandler that keeps the logged-in
 * user's data in the "ttmail" SharedPreferences file. Other code reaches this object through the
 * static instance, which onCreate sets. That code also uses the "updateTime" preferences, version
 * checks that open DialogActivity, wifi receiver registration, and a main-thread Handler that
 * rebroadcasts download progress. The static fields and the public fields are shared mutable state
 * with no locking, so they are meant for the main thread.
 */
package com.hs.ttmail;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.hs.tt.command.CommandCenter;
import com.hs.tt.exception.TTException;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.db.service.DBService;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.ui.style.DialogActivity;
import com.hs.ttmail.util.WifiConnectionChangeReceiver;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.User;
import com.hs.ttmail.vo.Version;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class TTMailApp extends Application {
	public static List<ContactVo> searchContactList;
	/**
	 * Set by the privacy handler's save to the user name being stored; it stays null until the
	 * first save in this process.
	 */
	public static String userPhone;
	public static List<ContactVo> addressees;
	private static TTMailApp instance;
	private static Context mContext;
	private DBService dbService;
	/**
	 * 32-character uppercase hex MD5 from getIMEI, filled in onCreate.
	 */
	public String deviceId;
	public String deviceInfo;
	public String mobileSDK;
	public String upBtn_clicked = null; // 回退按钮
	public Boolean hasCheckUp = false;
	public String topic_imagepath = null;
	public String imagepath_from_share = null; // used for share in te topic
	public Boolean image_from_share = false;
	public Boolean topic_from_camera = false;
	public Boolean topic_from_iv_show = false;
	public String group_info_edit_imagepath = null; // 修改群组头像时得到的图片路径
	public boolean isDownLoading = false;// 判断是否在后台下载中
	/**
	 * Both maps are created in onCreate, so they are null if read before the application is
	 * created.
	 */
	public HashMap<String, User> userMap; // 保存topic的userInfo
	public HashMap<String, ContactVo> ttContactMap;//保存通讯录好友信息
	public String appVersionName = null;// 应用的versionName 用于检查更新
	private WifiConnectionChangeReceiver receiver;
	/**
	 * Last progress value delivered through handler with what == 0.
	 */
	public int downLoadProgress;// 记录当前下载的进度
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the Application, the
	 * main thread, so handleMessage runs there. A message with what == 0 carries progress in arg1;
	 * it is stored and rebroadcast as "updateDownloadProgress" with extra "progress". Other what
	 * values only reach the base handleMessage.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				downLoadProgress = msg.arg1;
				Intent intent = new Intent("updateDownloadProgress");
				intent.putExtra("progress", msg.arg1);
				sendBroadcast(intent);

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before the next line, which divides by SCREEN_WIDTH. For example, a width of
		// 1080 px and a padding of 216 px give (1080 - 216) / 1080 = 0.8.
		getScreenWH();
		Constants.SLIDING_PERCENT = (Constants.SCREEN_WIDTH - getResources()
				.getDimension(R.dimen.slid_right_padding))
				/ Constants.SCREEN_WIDTH;
		Constants.TITLE_HEIGHT = (int) getResources().getDimension(
				R.dimen.title_height);
		// bindService returns at once, so dbService stays null until
		// serviceConnection.onServiceConnected runs later on the main thread.
		Intent serviceIntent = new Intent(this, DBService.class);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		userMap = new HashMap<String, User>();
		ttContactMap = new HashMap<String, ContactVo>();
		mContext = getApplicationContext();
		// From here on getInstance and showToastMessage work with this object.
		instance = this;
		deviceInfo = getDeviceInfo();
		deviceId = getIMEI();
		mobileSDK = Build.VERSION.RELEASE;
		appVersionName = getAppVersionName(this);
		try {
			// The handler's four methods all read or write the same "ttmail" preferences file.
			// load and save fill the same defaults for version, deviceid and type, so a missing
			// value means the same thing on both paths. A TTException here is only printed, and
			// onCreate goes on.
			CommandCenter.getInstance().executeCommand(
					"/ttmail/IUserPrivacyModule/registerUserPrivacyHandler",
					new UserPrivacyHandler() {

						@Override
						public boolean isActive() {
							SharedPreferences sharedata = getSharedPreferences(
									"ttmail",
									Context.MODE_PRIVATE);
							String user = sharedata.getString(
									"account", null);
							// A session counts as active whenever an "account" value is stored,
							// whatever the other keys hold.
							return user != null;
						}

						@Override
						public UserPrivacy load() {

							UserPrivacy user = new UserPrivacy();
							SharedPreferences sharedata = getSharedPreferences(
									"ttmail",
									Context.MODE_PRIVATE);
							user.setUserName(sharedata.getString(
									"account", null));
							user.setPassword(sharedata.getString(
									"password", null));
							user.setSid(sharedata.getString("sid",
									null));
							user.setVersion(sharedata.getString(
									"version",
									getAppVersionName(getApplicationContext())));// 版本号不能为空!
							user.setNickName(sharedata.getString(
									"nickname", null));
							user.setPhotoUrl(sharedata.getString(
									"photourl", null));
							// When no id is stored, a fresh hash is returned but not written back.
							// Later loads therefore recompute it until save stores one.
							user.setDeviceId(sharedata.getString(
									"deviceid",
									generateDeviceId()));
							user.setType(sharedata.getString(
									"type", "1"));
							user.setSpaceId(sharedata.getString(
									"spaceid", null));
							user.setSpaceName(sharedata.getString(
									"spacename", null));
							user.setUid(sharedata.getString("userid",
									null));
							user.setSpaceLogo(sharedata.getString(
									"spacelogo", null));
							user.setSpaceCreatorId(sharedata.getString(
									"spacecreatorid", null));
							user.setRegisteAccount(sharedata.getString(
									"registeAccount", null));
							user.setSpellingName(sharedata.getString(
									"spellingName", null));
							
							// 0 means no registration time was stored.
							user.setRegisteTime(sharedata.getLong("registeTime", 0));
							user.setRegisteVerifyCode(sharedata.getString(
									"registeVerifyCode", null));

							return user;
						}

						@Override
						public void remove() {
							SharedPreferences sharedata = getSharedPreferences(
									"ttmail",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedata.edit();
							edit.remove("account");
							edit.remove("password");
							edit.remove("sid");
							edit.remove("nickname");
							edit.remove("photourl");
							edit.remove("type");
							edit.remove("spaceid");
							edit.remove("spacename");
							edit.remove("userid");
							edit.remove("spacelogo");
							edit.remove("spacecreatorid");
							edit.remove("registeAccount");
							edit.remove("registeTime");
							edit.remove("registeVerifyCode");
							edit.remove("spellingName");
							// commit writes synchronously and blocks the caller until the file is
							// written.
							edit.commit();
						}

						@Override
						public void save(UserPrivacy userprivacy) {
							SharedPreferences sharedata = getSharedPreferences(
									"ttmail",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedata.edit();
							// Passing null to putString removes the key, so null fields on
							// userprivacy clear the matching entries, which load then reads back
							// as their defaults.
							edit.putString("account",
									userprivacy.getUserName());
							userPhone = userprivacy.getUserName();
							edit.putString("password",
									userprivacy.getPassword());
							edit.putString("sid",
									userprivacy.getSid());
							String version = userprivacy.getVersion();
							// Empty or null version, deviceId and type are swapped for the same
							// defaults load uses, so these three keys are never stored blank.
							if (version == null || version.equals("")) {
								version = getAppVersionName(getApplicationContext());
							}
							edit.putString("version", version);
							edit.putString("nickname",
									userprivacy.getNickName());
							edit.putString("photourl",
									userprivacy.getPhotoUrl());
							edit.putString("spellingName", userprivacy.getSpellingName());
							String deviceId = userprivacy.getDeviceId();
							if (deviceId == null || deviceId.equals("")) {
								deviceId = generateDeviceId();
							}
							edit.putString("deviceid", deviceId);
							String type = userprivacy.getType();
							if (type == null || type.equals("")) {
								type = "1";
							}
							edit.putString("type", type);
							edit.putString("spaceid",
									userprivacy.getSpaceId());
							edit.putString("spacename",
									userprivacy.getSpaceName());
							edit.putString("userid",
									userprivacy.getUid());
							edit.putString("spacelogo",
									userprivacy.getSpaceLogo());
							edit.putString("spacecreatorid",
									userprivacy.getSpaceCreatorId());
							edit.putString("registeAccount",
									userprivacy.getRegisteAccount());
							edit.putLong("registeTime",
									userprivacy.getRegisteTime());
							edit.putString("registeVerifyCode", userprivacy.getRegisteVerifyCode());

							edit.commit();
						}
					});
		} catch (TTException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储标签的更新时间
	 */
	public void storeUpdateTime(String activityName, String updateTime) {
		SharedPreferences sharedata = getSharedPreferences(
				"updateTime", Context.MODE_PRIVATE);
		String time = sharedata.getString(activityName, "");// 如果第一次初始化控件调用该方法时time == ""
		SharedPreferences.Editor edit = sharedata.edit();
		edit.putString(activityName, updateTime);
		edit.commit();
	}

	/**
	 * Returns "" when nothing was stored for activityName or after clearUpdateTime.
	 */
	public String getUpdateTime(String activityName) {
		SharedPreferences sharedata = getSharedPreferences(
				"updateTime", Context.MODE_PRIVATE);
		String time = sharedata.getString(activityName, "");
		return time;
	}

	public void clearUpdateTime() {
		SharedPreferences sharedata = getSharedPreferences(
				"updateTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedata.edit();
		// Wipes every activity's stored time, not just one key.
		edit.clear();
		edit.commit();
	}

	/**
	 * 设置更新时间
	 * 
	 * @param dateTaken
	 * @return 上次更新时间的显示文本
	 */
	public String initUpdateTime(long dateTaken) {
		// Both patterns use the default locale and time zone. For 5 March at 09:30 this gives
		// "03-05" and "9:30". Only a leading zero of the hour is stripped, so 00:15 becomes "0:15"
		// and the month keeps its zero.
		SimpleDateFormat df1 = new SimpleDateFormat("MM-dd");
		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
		String yue = df1.format(dateTaken);
		String time = df2.format(dateTaken); // 09:30

		if (time.startsWith("0")) {
			time = time.substring(1);
		}

		return "上次更新时间：" + yue + " " + time;
	}

	/**
	 * 获取屏幕宽高
	 */
	public void getScreenWH() {
		// Pixels of the default display at the time of the call. onCreate calls it once, so later
		// rotations are not reflected unless it is called again.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		Constants.SCREEN_WIDTH = dm.widthPixels;
		Constants.SCREEN_HEIGHT = dm.heightPixels;
	}

	/**
	 * Returns the object that onCreate stored.
	 */
	public static TTMailApp getInstance() {
		if (instance == null)
			instance = new TTMailApp();
		return instance;
	}

	/**
	 * Returns null when CommandCenter raises TTException; the cast assumes the command result is a
	 * UserPrivacyHandler.
	 */
	public UserPrivacyHandler getUserPrivacyHandler() {
		UserPrivacyHandler userHandler = null;
		try {
			userHandler = (UserPrivacyHandler) CommandCenter.getInstance()
					.executeCommand(
							"/ttmail/IUserPrivacyModule/getUserPrivacyHandler");
		} catch (TTException e) {
			e.printStackTrace();
		}
		return userHandler;
	}

	/**
	 * Null messages are ignored. The toast uses the static instance, so it needs onCreate to have
	 * run.
	 */
	public static void showToastMessage(String msg) {
		if (msg != null)
			Toast.makeText(instance, msg, 5000).show();
	}

	/**
	 * Returns "" when the package has no version name or cannot be found, and otherwise
	 * versionName.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;

		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Concatenates platform, model plus release, the telephony device id, the wifi MAC, ANDROID_ID
	 * and 13 digits. Any null part becomes the text "null" through string concatenation. The
	 * result is hashed with MD5, so the output is always 32 uppercase hex characters.
	 */
	public String generateDeviceId() {
		String deviceUniqueID = "";
		String platform = "android";
		String model = Build.MODEL + Build.VERSION.RELEASE;
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = TelephonyMgr.getDeviceId();
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String wifiMac = wifiMgr.getConnectionInfo().getMacAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String devID = "";
		// Each Build field adds one digit, its length modulo 10; a BRAND of "samsung" (7
		// characters) adds '7'.
		devID += Build.BOARD.length() % 10;
		devID += Build.BRAND.length() % 10;
		devID += Build.CPU_ABI.length() % 10;
		devID += Build.DEVICE.length() % 10;
		devID += Build.DISPLAY.length() % 10;
		devID += Build.HOST.length() % 10;
		devID += Build.ID.length() % 10;
		devID += Build.MANUFACTURER.length() % 10;
		devID += Build.MODEL.length() % 10;
		devID += Build.PRODUCT.length() % 10;
		devID += Build.TAGS.length() % 10;
		devID += Build.TYPE.length() % 10;
		devID += Build.USER.length() % 10;
		String custom = androidId + devID;
		String deviceIDLong = platform + model + imei + wifiMac + custom;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		md.update(deviceIDLong.getBytes(), 0, deviceIDLong.length());
		byte[] md5Data = md.digest();
		int b;
		for (int i = 0; i < md5Data.length; i++) {
			b = (0xFF & md5Data[i]);
			// Pads single-digit bytes so every byte gives two characters; 0x0A becomes "0a"
			// instead of "a".
			if (b <= 0xF) {
				deviceUniqueID += "0";
			}
			deviceUniqueID += Integer.toHexString(b);
		}
		return deviceUniqueID.toUpperCase();
	}

	/**
	 * 读取更新信息，并通过弹出的提示框提示用户选择是否更新
	 * 
	 * @param myContext
	 * @return 在开启提示更新的对话框时，也就是满足了更新条件的时候，返回true。
	 */

	public Boolean check(Context myContext, String version) {
		Version ver = null;
		try {
			ver = (Version) CommandCenter.getInstance().executeCommand(
					"/ttmail/IUpdateModule/getAppUpInfo", version);
		} catch (TTException e) {
			e.printStackTrace();
		}
		String newVersion = null;
		if (ver != null) {
			newVersion = ver.getVersion();
		}

		int verInt = getVerInt(version);
		int newVerInt = getVerInt(newVersion);
		Boolean b = false;
		if (newVersion != null && version != null && newVerInt > verInt) {
			Intent intent = new Intent();
			intent.putExtra("version", ver);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(myContext, DialogActivity.class);
			myContext.startActivity(intent);
			b = true;
		}
		return b;
	}

	/**
	 * Packs the first three dot-separated parts into one int, 1000 per place: "2.10.3" gives ((2 *
	 * 1000 + 10) * 1000) + 3 = 2010003, and "1.2" gives 1002000. Within a part, everything from
	 * the first non-digit on is dropped, so "1b" counts as 1 and "beta" as 0. Parts after the
	 * third are ignored, and null gives 0. A part above 999 spills into the next place, so
	 * "1.1000.0" ranks equal to "2.0.0".
	 */
	private int getVerInt(String verStr) {
		int verInt = 0;
		if (verStr != null) {
			String[] parts = verStr.split("\\.");
			for (int i = 0; i < 3; i++) {
				String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
				verInt = verInt * 1000 + (digits.length() == 0 ? 0 : Integer.parseInt(digits));
			}
		}

		return verInt;
	}

	/**
	 * 注册wifi网络状态监听广播
	 */
	public void registerReceiver() {
		// Records the wifi state at registration time in Constants.wifi, or null when the device
		// reports no wifi network, before later changes arrive through the receiver.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		Constants.wifi = wifi;

		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// Each call replaces the stored receiver, and unRegisterRecivier unregisters only the one
		// from the latest call.
		receiver = new WifiConnectionChangeReceiver();
		registerReceiver(receiver, filter);
	}

	public void unRegisterRecivier() {
		unregisterReceiver(receiver);
	}

	/**
	 * 判断是否是debug模式
	 */
	public Boolean isDebug() {
		Boolean flag = false;
		ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
		int appFlags = appInfo.flags;
		// FLAG_DEBUGGABLE mirrors the manifest's debuggable setting for the installed build.
		if ((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			flag = true;
		}
		return flag;
	}

	private String getDeviceInfo() {
		return Build.MODEL;
	}

	/**
	 * Computes the same inputs and MD5 hex string as generateDeviceId, so on an unchanged device
	 * both return the same value; onCreate stores this one in deviceId.
	 */
	private String getIMEI() {
		String deviceUniqueID = "";
		String platform = "android";
		String model = Build.MODEL + Build.VERSION.RELEASE;
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String imei = TelephonyMgr.getDeviceId();
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String wifiMac = wifiMgr.getConnectionInfo().getMacAddress();
		String androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String devID = "";
		devID += Build.BOARD.length() % 10;
		devID += Build.BRAND.length() % 10;
		devID += Build.CPU_ABI.length() % 10;
		devID += Build.DEVICE.length() % 10;
		devID += Build.DISPLAY.length() % 10;
		devID += Build.HOST.length() % 10;
		devID += Build.ID.length() % 10;
		devID += Build.MANUFACTURER.length() % 10;
		devID += Build.MODEL.length() % 10;
		devID += Build.PRODUCT.length() % 10;
		devID += Build.TAGS.length() % 10;
		devID += Build.TYPE.length() % 10;
		devID += Build.USER.length() % 10;
		String custom = androidId + devID;
		String deviceIDLong = platform + model + imei + wifiMac + custom;
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
		md.update(deviceIDLong.getBytes(), 0, deviceIDLong.length());
		byte[] md5Data = md.digest();
		int b;
		for (int i = 0; i < md5Data.length; i++) {
			b = (0xFF & md5Data[i]);
			if (b <= 0xF) {
				deviceUniqueID += "0";
			}
			deviceUniqueID += Integer.toHexString(b);
		}
		return deviceUniqueID.toUpperCase();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast relies on DBService returning its DBBinder from onBind within this process.
			DBService.DBBinder binder = (DBService.DBBinder) service;
			dbService = binder.getDBService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

}
