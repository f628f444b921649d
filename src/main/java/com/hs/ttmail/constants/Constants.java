/*
 * Holds app-wide values in static fields: keys for stored login and contact data, broadcast action
 * names, menu and dialog ids, handler message codes, and paging and text-length limits. The fields
 * that are not final act as shared mutable state that any class can read or change at run time.
 * These include the mail counts, screen size, Wi-Fi state, selected menu item, tag list and icon
 * path.
 */
package com.hs.ttmail.constants;

import android.net.NetworkInfo;

import com.hs.ttmail.vo.MailTagVo;

import java.util.List;

public class Constants {

	
	/********************SCREEN**********************/

	public static int MAIL_COUNT = 0;
	public static int MAIL_UNREAD_COUNT = 0;
	/**
	 * The screen size fields have no initializer, so they read 0 until something assigns them.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int TITLE_HEIGHT = 50;
	/**
	 * This stays null until a NetworkInfo.State is assigned, so any code that reads it must handle
	 * null.
	 */
	public static NetworkInfo.State wifi = null; 
	public static int CASH_IMG_WIDTH = 200;
	public static int SELECT_MENU_ITEM = 0;
	/**
	 * SLIDING_PERCENT has no initializer, so it reads 0.0f until set.
	 */
	public static float SLIDING_PERCENT;	
	public static final int SDK_VERSION = 8; //android sdk 版本号
	
	/**
	 * 请求本地化语言
	 */
	public static final String TTREQUEST_LOCAL = "zh_CN";
	/**
	 * 请求接入渠道
	 */
	public static final String TTREQUEST_CHANNEL = "100000111";
	
	/******************送信赋值参数******************/
	public static final String USER_LOGIN_INFO_SID = "sid";
	/**
	 * These are the key names for the session id, device id, account and version. Changing a value
	 * changes the key that is written or looked up.
	 */
	public static final String USER_LOGIN_INFO_DEVICEID = "deviceid";
	public static final String USER_LOGIN_INFO_ACCOUNT = "account";
	public static final String USER_LOGIN_INFO_VERSION = "version";
	
	
	/**登录信息*/
	public static final String USER_LOGIN_INFO = "ttmail";
	public static final String USER_LOGIN_INFO_NICKNAME = "nickname";
	public static final String USER_LOGIN_INFO_PHOTO_URL = "photourl";
	public static final String USER_LOGIN_INFO_TYPE = "type";
	public static final String USER_LOGIN_INFO_PASSWORD = "password";
	
	/**通讯录信息*/
	//ID
	public static final String USER_SPACE_INFO_USERID = "userid";
	//账户
	public static final String USER_SPACE_INFO_REGISTEACCOUNT = "registeAccount";
	//大学ID
	public static final String USER_SPACE_INFO_SPACEID = "spaceid";
	//注册时间
	public static final String USER_SPACE_INFO_REGISTETIME = "registeTime";
	//验证码
	public static final String USER_SPACE_INFO_VERIFYCODE = "registeVerifyCode";
	//大学创始人ID
	public static final String USER_SPACE_INFO_SPACECREATORID = "spacecreatorid";
	//大学名字
	public static final String USER_SPACE_INFO_SPACENAME = "spacename";
	//大学LOGO
	public static final String USER_SPACE_INFO_SPACELOGO = "spacelogo";
	//用户
	public static final String USER_SPACE_SPELLINGNAME = "spellingName";
	
	/***********联系人**********/
	public static final String ACTION_INSERT_CONTACTS = "com.hs.ttmail.insert_contacts";
	
	/************mailext***********/
	public static final String ACTION_INSERT_MAILEXT = "com.hs.ttmail.insert_mailExt";
	
	/**收件箱上标签设置*/
	public static List<MailTagVo> TAG_LIST = null;
	
	/**邮件地址域名称*/
	public static final String MAIL_TYPE = "user";
	/**邮件收件箱未读消息的数量*/
	public static final String ACTION_MAIL_COUNT = "com.hs.ttmail.ui.style.ttMainActivity";
	
	/**菜单列表发生改变时的广播*/
	public static final String ACTION_MENU_ADAPTER_CHANGED = "com.hs.ttmail.menuListNotifyDataChanged";
	
	/**用户信息被修改的广播*/
	public static final String ACTION_CHANGED_USER_INFO = "com.hs.ttmail.changedUserInfo";
	
	/**上下文菜单项*/
	public static final int CONTEXT_MENU_QUIT_APP = 60;
	/**
	 * Context menu ids 60 and 61 differ, so one handler can tell quitting the app from logging
	 * out.
	 */
	public static final int CONTEXT_MENU_LOGOUT = 61;
	
	
	public static String USER_ICON_PATH;
	/**
	 * Attachment download failure and progress use 11110 and 11111, so a handler that switches on
	 * a single int can tell them apart.
	 */
	public static final int DOWNLOAD_ATTACH_FAILED = 11110; //邮件附件下载失败
	public static final int DOWNLOAD_PROGRESS_INDEX = 11111; //邮件附件下载进度
	public static final int DIALOG_QUIT_APP = 29;
	/**
	 * 0x00A is 10, which differs from DIALOG_QUIT_APP at 29, so the two dialogs can be told apart
	 * by id.
	 */
	public static final int LOGOUT_DIALOG = 0x00A;
	
	public static final int TIME_REFRESH = 6000;
	
	/**
	 * IS_SEND_MESSAGE is not final and starts at 1, so it acts as a shared flag that any class can
	 * change.
	 */
	public static int IS_SEND_MESSAGE = 1;
	
	/** 每页显示长度 */
	public static final int LIMIT = 15;
	
	/**最大缓存联系人的个数*/
	public static final int MAX_CACHE_COUNT = 20;
	
	/**1.主题限制**/
	public static int NEWTITLE_MAX_LENGTH = 30;
	/**2.内容限制**/
	public static int NEWCONTENT_MAX_LENGTH = 5000;
	
}
