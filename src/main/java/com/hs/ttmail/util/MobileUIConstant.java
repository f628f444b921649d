/*
 * Holds the app's shared codes as static constants: Handler message codes (MSG_*), dialog, toast,
 * menu and activity result ids, Intent extra and SharedPreferences keys, MIME strings and size
 * limits. It also has a few static helpers. getVersion fills the cached VERSION_NAME once through
 * printVersion, and isSelectUpgrade reads that cache, so getVersion must have run first.
 * initVersion and finishLogin both read the preferences file named by USER_LOGIN_INFO. getMimeType
 * maps a file extension to one of the MIME constants, falling back to TTMOBILE_MIMETYPE_UNKNOWN.
 */
package com.hs.ttmail.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.StringTokenizer;

/**
 * 移动端常量类
 *
 */
public class MobileUIConstant {

	/* 全文本编辑窗口最大文字数 */
	public static final int MAX_EDIT_TEXT_COUNT = 1000; 
	/* Intent额外传递数据的KEY */
	public static final String EDITTOPIC_INTENT_WITH_EDIT = "edit_topic_edit"; 
	/**
	 * Intent extra keys; the sending and receiving activities must use the same constant, so
	 * changing a string value breaks nothing only if both sides read it from here.
	 */
	public static final String SENDTOPIC_INTENT_TOPIC_INDEX = "topic_idx";
	public static final String SENDTOPIC_INTENT_SEND_TYPE = "send_type";
	/* 从编写话题窗口返回时带回文本编辑窗口编辑后的文字信息，KEY为： */
	public static final String EDITTOPIC_INTENT_WITH_MESSAGE = "edit_topic_message"; 
	/**
	 * More extra keys for the topic editor; each names one value carried in the Intent bundle, and
	 * a mismatch simply yields a missing extra.
	 */
	public static final String EDITTOPIC_INTENT_WITH_PHOTO = "edit_topic_photo"; 
	public static final String EDITTOPIC_INTENT_WITH_ACCOUNT = "edit_topic_account"; 
	public static final String EDITTOPIC_INTENT_FROM = "edit_topic_from"; 
	public static final String EDITTOPIC_INTENT_REFID = "edit_topic_ref_id"; 
	public static final String EDITTOPIC_INTENT_WITH_RAWID = "edit_topic_rawid"; 
	public static final String EDITTOPIC_INTENT_TCONTACT = "edit_topic_t_contact"; 

	/* 每条主题包含的最大图片数 */
	public static final int MAX_IMAGE_NUMBER = 5;

	/* 每条主题包含的最大段落数 */
	public static final int MAX_TEXT_NUMBER = 10;

	/* 每条主题包含的最大附件数 */
	public static final int MAX_ATTACH_NUMBER = 5;
	/**
	 * Title length cap, kept alongside the per-topic limits above.
	 */
	public static final int TITLE_MAX_LENGTH = 30;

	/*登录,同步线程*/
	public static final int MSG_USER_SYNC_CONTACT_SUCCESS = 9; //同步联系人成功
	/**
	 * Login and sync results posted as Handler message codes; the values only need to differ from
	 * other MSG_* codes handled by the same Handler.
	 */
	public static final int MSG_USER_SYNC_CONTACT_ERROR   = 8; //同步联系错误
	public static final int MSG_USER_SYNC_TOPIC_ERROR     = 6; //同步话题错误
	public static final int MSG_USER_SYNC_TOPIC_SUCCESS   = 10;//同步话题成功
	/**
	 * Login failure and success use 5 and 11, which are not neighbouring values, so no range check
	 * on these codes can be assumed.
	 */
	public static final int MSG_USER_LOGIN_ERROR		  = 5;
	public static final int MSG_USER_LOGIN_SUCCESS        = 11;
	
	/* 上传话题到服务器线程返回结果 */
	public static final int MSG_SEND_TOPIC_ERROR   = 13; //发送话题失败
	/**
	 * Codes are grouped by channel, so a message code and a toast code can share a value:
	 * MSG_SEND_TOPIC_ERROR and TOAST_SEND_TOPIC_ERROR are both 13.
	 */
	public static final int MSG_SEND_TOPIC_SUCCESS = 14;//发送话题成功
	
	/* 转换成HTML */
	public static final int MSG_CONVERT_HTML_SUCCESS = 15;
	/**
	 * Result codes for turning a topic into HTML.
	 */
	public static final int MSG_CONVERT_HTML_ERROR = 16;
	
	/* 保存话题返回结果 */
	public static final int MSG_SAVE_TOPIC_SUCCESS  = 19;//保存话题成功
	public static final int MSG_SAVE_TOPIC_ERROR  = 20;//保存话题失败
	
	/* 打开Attachment的Message */
	public static final int MSG_COPY_FILE_IS_EXIST = 2;
	/**
	 * Outcomes of copying an opened attachment's file: already present, or copy done.
	 */
	public static final int MSG_COPY_FILE_IS_FINISH = 3;
	
	/*缓存话题线程的返回结果*/
	public static final int MSG_TOPIC_SAVE_ERROR = 44;
	/**
	 * The cache-save pair is 44 for error and 4 for success, so their values are not adjacent.
	 */
	public static final int MSG_TOPIC_SAVE_SUCCESS = 4;

	/* 修改告警 */
	public static final int MSG_REFRESH_TOPIC_LIST    = 18;  //刷新话题列表
	/**
	 * Topic-level notifications; 17, 18 and 24 to 28 fill gaps left by the other MSG_* groups.
	 */
	public static final int MSG_CURRENT_HANDLE_TOPIC  = 17;  //当前需要处理的话题
	public static final int MSG_SEND_MMS_ERROR        = 24;  //发送彩信失败
	public static final int MSG_SEND_MMS_SUCCESS      = 25;  //发送彩信成功
	public static final int MSG_SET_TOPICELEMENT_GPS  = 26;  //设置当前话题gps成功
	public static final int MSG_SET_LOCATION_DATA     = 28;
	

	/* 添加图片，录音的Menu的状态 */
	public static final int ELEMENT_OPERATE_TYPE_INSERT = 1; // 插入new TopicElement
	/**
	 * Mode for the pending add or change of a topic element, chosen when a menu item is picked and
	 * read once the picked media comes back.
	 */
	public static final int ELEMENT_OPERATE_TYPE_APPEND = 2; // 附加
	public static final int ELEMENT_OPERATE_TYPE_EDIT = 3; // 更新
	public static final int ELEMENT_OPERATE_TYPE_REPLACE = 4; // 替换seledted TopicElement
	public static final int ELEMENT_OPERATE_TYPE_DELETE = 5; // 删除selected TopicElement
	/**
	 * Unlike INSERT, this one adds after the content of a given paragraph.
	 */
	public static final int ELEMENT_OPERATE_TYPE_PARAGRAPH_INSERT = 6; // 在指定段落的内容后新增话题段落

	
	/**
	 * Value 1 is reused by other groups (ELEMENT_OPERATE_TYPE_INSERT, COPY_FILE_IS_EXIST_DIALOG);
	 * it is distinct only among MSG_* codes.
	 */
	public static final int MSG_ELEMENT_IMAGE_OPERATE = 1;
	/**
	 * Item ids for the topic list options menu.
	 */
	public static final int TOPIC_LIST_OPTION_MENU_ADD_TOPIC = 20;
	public static final int TOPIC_LIST_OPTION_MENU_SYNC_TOPIC = 21;
	public static final int TOPIC_LIST_OPTION_MENU_SEARCH_TOPIC = 22;
	public static final int TOPIC_LIST_OPTION_MENU_SYNC_CONTACT = 23;
	public static final int TOPIC_LIST_OPTION_MENU_LOGOUT = 26;
	public static final int TOPIC_LIST_OPTION_MENU_LOGIN = 27;

	/**
	 * Sits at 44, outside the 20 to 27 run of its neighbours.
	 */
	public static final int TOPIC_LIST_OPTION_MENU_GOTO_IOBOX = 44;
	//增加同步联系人的菜单项
	public static final int TOPIC_LIST_OPTION_MENU_SYNC_CONTACT_ALL = 45;
	/**
	 * Two sync-contacts items, whole and partial, alongside the single
	 * TOPIC_LIST_OPTION_MENU_SYNC_CONTACT.
	 */
	public static final int TOPIC_LIST_OPTION_MENU_SYNC_CONTACT_PART = 46;
	
	/**
	 * The settings item takes 56 so it stays clear of the edit-menu ids 31 to 55.
	 */
	public static final int TOPIC_LIST_OPTION_MENU_SETTING = 56; //设置
	
	/* Dialog */
	public static final int TOAST_MESSAGE_EDITTEXT_EMPTY = 0;
	/**
	 * Toast ids; 15 appears after 18 below, so the declaration order is not numeric order.
	 */
	public static final int TOAST_TOPIC_TITLE_IS_EMPTY = 1;
	public static final int TOAST_TOPIC_IMAGE_FULL = 2;
	public static final int TOAST_TOPIC_TEXT_FULL = 3;
	public static final int TOAST_TOPIC_ATTACH_FULL = 4;
	public static final int TOAST_OUTOFMEMORY_ERROR = 5;
	public static final int TOAST_STORAGE_ERROR = 6;
	public static final int TOAST_LOGOUT_SUCCESS = 7;
	public static final int TOAST_LOGIN_SUCCESS = 8;
	public static final int TOAST_LOGIN_FIRST   = 9;
	public static final int TOAST_SYNC_EDIT     = 10;
	public static final int TOAST_CREATE_TABLE_ROW_ERROR   = 11;
	public static final int TOAST_CREATE_TABLE_COL_ERROR   = 12;
	public static final int TOAST_SEND_TOPIC_ERROR         = 13;
	public static final int TOAST_SEND_TOPIC_SUCCESS       = 14;
	public static final int TOAST_EMPTY_TOPIC              = 16; //取出的目录为空(menu)
	public static final int TOAST_SAVE_TOPIC_SUCCESS       = 17;//保存话题成功
	public static final int TOAST_SYNC_CONTACTS_SUCCESS    = 18; //同步联系人成功
	public static final int TOAST_EXTRACT_EMPTY_PAGE       = 15;//取出的目录为空(页码)
	public static final int TOAST_FUNCTION_NOT_SURRPOT     = 19; //功能不支持警告
	public static final int TOAST_DELETE_TOPIC_SUCCESS     = 20; //删除话题成功
	public static final int TOAST_ATTACHMENT_SIZE_LARGER   = 21; //附件超出指定大小告警
	public static final int TOAST_ATTACHMENT_CAN_NOT_OPEN  = 22; //打开不支持的附件格式
	public static final int TOAST_SEND_MMS_ERROR       = 23; //发送彩信失败
	public static final int TOAST_SEND_MMS_SUCCESS     = 24; //发送彩信成功
	public static final int TOAST_CANNOT_ADD_GPS_TWICE = 25; //GPS不能多次添加警告
	public static final int TOAST_EMPTY_TOPIC_WHEN_FORCE_SAVE = 26;//强制保存时话题为空
	public static final int TOAST_CANNOT_ADD_RECORDER_TWICE = 27; //录音不能多次添加警告
	public static final int TOAST_FILL_LOGIN_FORM_FIRST = 33;
	public static final int TOAST_READINGT_CONTACT_NO_SELECT = 34;
	public static final int TOAST_SEND_SUCCESS = 35;
	public static final int TOAST_DELETE_SUCCESS = 36;
	public static final int TOAST_SAVE_TOPIC_ERROR = 37;
	public static final int TOAST_EMPTY_SPACES = 38;
	
	/**
	 * Ids of the icon pickers and upgrade prompts, numbered together with the other DIALOG_* and
	 * *_DIALOG constants.
	 */
	public static final int DIALOG_ICON_CONTEXT_MENU_MULTIMEDIA              = 12;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS                  = 13;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_AUDIO            = 16;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_LOCATION         = 17;
	public static final int DIALOG_MUST_UPGRADE                              = 18;
	public static final int DIALOG_SELECT_UPGRADE                            = 19;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_DOCUMENT         = 20;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_NO_QUICK_SEND    = 26;
	//直接调用摄像头拍照 
	public static final int REQUESTCODE_TAKEPHOTO_BY_CAMERA                  = 16; 
	//直接从sd卡中取图片 
	public static final int REQUESTCODE_TAKEPHOTO_BY_LOCAL                   = 17; 
	//放大显示图片
	public static final int REQUESTCODE_TAKEPHOTO_SHOWBIG                    = 18; 
	

	/**
	 * Edit-topic menu ids: submenus with their items run from 31 to 43, and the three top items
	 * take 53 to 55.
	 */
	public static final int EDIT_TOPIC_MENU_SAVE_AND_QUICKSEND               = 54;
	public static final int EDIT_TOPIC_MENU_APPEND_GPS                       = 53;
	public static final int EDIT_TOPIC_MENU_OTHERS                           = 55;
	public static final int EDIT_TOPIC_MENU_PICTURE_SUBMENU                  = 31;
	public static final int EDIT_TOPIC_MENU_PICTURE_CAMERA                   = 32;
	public static final int EDIT_TOPIC_MENU_PICTURE_PHOTO                    = 33;
	public static final int EDIT_TOPIC_MENU_VIDEO_SUBMENU                    = 34;
	public static final int EDIT_TOPIC_MENU_VIDEO_CAMERA                     = 35;
	public static final int EDIT_TOPIC_MENU_VIDEO_MEDIA                      = 36;
	public static final int EDIT_TOPIC_MENU_AUDIO_SUBMENU                    = 37;
	public static final int EDIT_TOPIC_MENU_AUDIO_RECORD                     = 38;
	public static final int EDIT_TOPIC_MENU_AUDIO_MEDIA                      = 39;
	public static final int EDIT_TOPIC_MENU_DOCUMENT_SUBMENU                 = 40;
	public static final int EDIT_TOPIC_MENU_DOCUMENT_WRITE                   = 41;
	public static final int EDIT_TOPIC_MENU_DOCUMENT_ATTACH                  = 42;
	public static final int EDIT_TOPIC_MENU_CARD                             = 43;
	
	public static final int TOAST_RECORDER_DELETE_SUCCESS         = 28;
	public static final int TOAST_RECORDER_DELETE_FAIL            = 29;
	/**
	 * Dialog id in the dialog numbering, even though it sits among toasts.
	 */
	public static final int DOWNLOAD_DATA_WAIT_DIALOG             = 27;
	public static final int DIALOG_NO_GPS_FOUND                   = 23;
	public static final int DIALOG_SAVE_WHILE_RECORDING           = 24;
	/**
	 * 21 is taken here while 22 stays free in the dialog numbering.
	 */
	public static final int DIALOG_OPEN_ATTACHMENT                = 21;
	/*  话题详细内容显示菜单和右键菜单*/
	public static final int SHOW_TOPIC_MENU_SEND_TOPIC                       = 29;
	public static final int SHOW_TOPIC_MENU_SHARE_TOPIC                      = 30;
	public static final int SHOW_TOPIC_MENU_SEND_MMS                         = 48;
	public static final int SHOW_TOPIC_CONTEXT_MENU_EDIT                     = 15;
	public static final int SHOW_TOPIC_CONTEXT_MENU_COPY_TEXT                = 16;
	public static final int SHOW_TOPIC_CONTEXT_MENU_EXPORT_PHOTO             = 17;
	public static final int SHOW_TOPIC_CONTEXT_MENU_EXPORT_ATTACH            = 18;
	public static final int SHOW_TOPIC_CONTEXT_MENU_DELETE_TOPIC             = 19;
	public static final int SHOW_TOPIC_CONTEXT_MENU_SHOW                     = 58;
	
	/**
	 * Context items take 58 and 59 so they stay clear of CONTEXT_MENU_VIDEO_RECAPTURE at 57.
	 */
	public static final int SHOW_TOPIC_CONTEXT_MENU_TOPHONE                  = 59;
	/* MIMETYPE */
	public static final String TTMOBILE_MIMETYPE_HTML					= "text/html"; 
	public static final String TTMOBILE_MIMETYPE_XML    				= "text/xml"; 
	public static final String TTMOBILE_MIMETYPE_MID					= "audio/mid"; 
	public static final String TTMOBILE_MIMETYPE_TEXT					= "text/plain"; 
	public static final String TTMOBILE_MIMETYPE_MP3					= "audio/mpeg"; 
	/**
	 * Image types; getMimeType returns JPEG for both jpg and jpeg.
	 */
	public static final String TTMOBILE_MIMETYPE_GIF					= "image/gif";
	public static final String TTMOBILE_MIMETYPE_PNG					= "image/png";
	public static final String TTMOBILE_MIMETYPE_JPEG					= "image/jpeg"; 
	public static final String TTMOBILE_MIMETYPE_MPEG					= "video/mpeg"; 
	public static final String TTMOBILE_MIMETYPE_MP4					= "video/mp4"; 
	public static final String TTMOBILE_MIMETYPE_AVI					= "video/avi"; 
	public static final String TTMOBILE_MIMETYPE_3GP					= "video/3gp"; 
	public static final String TTMOBILE_MIMETYPE_WAV					= "audio/wav"; 
	public static final String TTMOBILE_MIMETYPE_MSWORD					= "application/msword"; 
	public static final String TTMOBILE_MIMETYPE_MSEXCEL				= "application/msexcel"; 
	public static final String TTMOBILE_MIMETYPE_MSPPT					= "application/mspowerpoint"; 
	/**
	 * getMimeType returns this value for the rar extension.
	 */
	public static final String TTMOBILE_MIMETYPE_RAR					= "application/x-zip-compressed"; 
	public static final String TTMOBILE_MIMETYPE_PDF					= "application/pdf"; 
	/**
	 * Fallback returned by getMimeType when no extension matches.
	 */
	public static final String TTMOBILE_MIMETYPE_UNKNOWN				= "ttmobile/known";
	
	/**
	 * Export kinds for copying out text, images or attachments.
	 */
	public static final int EXPORT_TYPE_TEXT                             = 1;
	public static final int EXPORT_TYPE_IMAGE                            = 2;
	public static final int EXPORT_TYPE_ATTACH                           = 3;
	/**
	 * Element context menu ids; insert 2 to 5, append 6 to 9 and 28, replace 10 and 11, with later
	 * items placed at 47 and 57 to 63.
	 */
	public static final int CONTEXT_MENU_EDIT_TEXT                       = 1;
	public static final int CONTEXT_MENU_INSERT_IMAGE                    = 2;
	public static final int CONTEXT_MENU_INSERT_TAKEPHOTO                = 3;
	public static final int CONTEXT_MENU_INSERT_TEXT                     = 4;
	public static final int CONTEXT_MENU_INSERT_ATTACH                   = 5;
	public static final int CONTEXT_MENU_APPEND_TABLE                    = 28;
	public static final int CONTEXT_MENU_APPEND_IMAGE                    = 6;
	public static final int CONTEXT_MENU_APPEND_TAKEPHOTO                = 7;
	public static final int CONTEXT_MENU_APPEND_TEXT                     = 8;
	public static final int CONTEXT_MENU_APPEND_ATTACH                   = 9;
	public static final int CONTEXT_MENU_REPLACE_IMAGE                   = 10;
	public static final int CONTEXT_MENU_REPLACE_TAKEPHOTO               = 11;
	public static final int CONTEXT_MENU_DELETE                          = 12;
	public static final int CONTEXT_MENU_INSERT                          = 13;
	public static final int CONTEXT_MENU_APPEND                          = 14;
	public static final int CONTEXT_MENU_VIDEO_RECAPTURE                 = 57;
	public static final int CONTEXT_MENU_SHOW_SPACE_MEMBER               = 15;
	public static final int CONTEXT_MENU_ATTACH_REPLACE                  = 47;
	public static final int CONTEXT_MENU_QUIT_APP                        = 60;
	public static final int CONTEXT_MENU_LOGOUT                          = 61;
	public static final int CONTEXT_MENU_REFRESH                         = 62;
	public static final int CONTEXT_MENU_TOTOP                           = 63;
	/* 段落中的选项*/
	public static final int PARAGRAPH_CONTEXT_MENU_INSERT_IMAGE          = 49;
	public static final int PARAGRAPH_CONTEXT_MENU_INSERT_TAKEPHOTO      = 50;
	public static final int PARAGRAPH_CONTEXT_MENU_INSERT_ATTACH         = 51;
	public static final int PARAGRAPH_CONTEXT_MENU_INSERT                = 52;
	
	/**
	 * Default group name.
	 */
	public static final String TOPIC_GROUP_DEFAULT                       = "Me";
	/**
	 * Out-of-memory message code, filling 7 among the MSG_* values.
	 */
	public static final int MSG_OUTOFMEMORY_ERROR                        = 7;

	
	/* Activity返回码 */
	public static final int ACTIVITY_RESULT_PICKPICTURE                  = 2;
	public static final int ACTIVITY_RESULT_PICKATTACH                   = 3;
	public static final int ACTIVITY_RESULT_EDITTOPIC                    = 4;
	public static final int ACTIVITY_RESULT_EDITTOPIC_TO_LIST            = 5;
	public static final int ACTIVITY_RESULT_PICK_CONTACTS                = 6;
	public static final int ACTIVITY_RESULT_SELECT_CONTACTS              = 8;
	//照相返回时
	public static final int ACTIVITY_RESULT_TAKEPHOTO                    = 1;
	/*从消息盒返回时*/
	public static final int ACTIVITY_RESULT_MESSAGE_BOX                  = 9;
	
	/*从GPS界面返回时*/
	public static final int ACTIVITY_RESULT_GPS_LOCATION                 = 10;
	/* 从帐号设置窗口返回时*/
	public static final int ACTIVITY_RESULT_SETTING                      = 12;
	/*从空间选择窗口返回时或者从帐号选择窗口返回时*/
	public static final int ACTIVITY_RESULT_PICK_SPACES                  = 15;
	/**
	 * 11 sits between the GPS result (10) and settings (12).
	 */
	public static final int ACTIVITY_RESULT_PICK_MY_LOCATION             = 11;
	
	//增加自动上传联系人和话题
	public static final int ACTIVITY_RESULT_UPLOAD_CONTACTS              = 7;
	
	
	/*上传文件对话框*/
	public static final int COPY_FILE_IS_EXIST_DIALOG                    = 1;
	//复制文件等待对话框
	public static final int COPY_FILE_WAIT_DIALOG                        = 2; 
	
	//获取数据等待对话框
	public static final int LOAD_DATA_WAIT_DIALOG                        = 6; 
	/* 登录对话框*/
	public static final int LOGIN_DIALOG = 4; 
	/* 登出对话框*/
	public static final int LOGOUT_DIALOG = 10; 
	/*  保存话题等待对话框*/
	public static final int TOPIC_SAVE_WAIT_DIALOG = 3; 
	/* 创建表格对话框 */
	public static final int CREATE_TABLE_DIALOG = 5;
	

	/**
	 * Data loading finishes with 12 on success or 45 on failure; 21 is a separate error code.
	 */
	public static final int MSG_LOAD_DATA_FINISH_SUCCESS = 12; //加载数据成功
	

	public static final int MSG_LOAD_DATA_FINISH_FAILED  = 45;
	public static final int MSG_LOAD_DATA_ERROR          = 21;
	/**
	 * Nickname update success code.
	 */
	public static final int MSG_UPDATE_SBTTNICKNAME_SUCCESS = 46;
	/* Intent话题标示 */
	public static final String TOPIC_RAWID = "topic_rawid"; 
	public static final String MESSAGE_RAWID = "message_rawid"; 
	/* Intent邮箱标示 */
	public static final String GROUP_KEY = "Group"; 
	public static final String WHISPER_KEY = "Whisper"; 
	/**
	 * Notification event ids 0 to 6; the ACTION_* codes below continue at 7 so both can share one
	 * switch.
	 */
	public static final int GROUPTOPIC_RECEIVED_EVENT_ID = 0; //群组收到新主题
	public static final int INVITEDUSER_JOINED_EVENT_ID  = 1; //某用户接收邀请，加入群组
	public static final int GROUP_INVITE_EVENT_ID        = 2; //被邀请加入群组
	
	public static final int GROUP_DISMISSED_EVENT_ID     = 3; //群组被解散
	public static final int GROUP_KICKED_EVENT_ID        = 4; //被移出群组
	public static final int WHISPER_RECEIVED_EVENT_ID    = 5; //接收到密语
	public static final int GROUP_PICK_CONTRAL_EVENT_ID  = 6; //群组权限管控

	/**
	 * Remove actions for a group or its messages, numbered after the event ids.
	 */
	public static final int ACTION_REMOVE_ONEGROUP       = 7;
	public static final int ACTION_REMOVE_ONESGROUPMSG   = 8;
	public static final int ACTION_REMOVE_ONEGROUPMSG    = 9;

	/* 标签页 */
	public static final int TABHOST_SPACE_READER_ALL     = 101;
	public static final int TABHOST_SPACE_UNREADER       = 102;
	public static final int TABHOST_WHISPER_READER_ALL   = 103;
	public static final int TABHOST_WHISPER_UNREADER     = 104;
	
	
	/* 常量 */
	public static final int CREATE_TABLE_MAX_ROW = 5;
	public static final int CREATE_TABLE_MAX_COL = 5;

	/* 系统对话框 */
	public static final int DIALOG_STORAGE_ERROR = 7;
	public static final int DIALOG_SYNCING_TOPIC = 8;
	public static final int DIALOG_NOT_SAVE_QUIT = 11;
	public static final int DIALOG_PROGRESS_LOGIN = 28;
	public static final int DIALOG_QUIT_APP = 29;
	
	/**
	 * Toast for an empty contact list.
	 */
	public static final int TOAST_EMPTY_CONTACTS = 31;

	/**
	 * Spacing between topic elements.
	 */
	public static final int ELEMENT_DIV_SPACE = 10;
	/**
	 * Not final, so any code can change it and every later reader sees the new width.
	 */
	public static int FIX_TABLE_WIDTH = 160;
	/**
	 * Activity names kept as plain strings.
	 */
	public static final String TURNTO_PAGE_WHISPERPICKACTIVITY = "MobileWhisperPickActivity";
	public static final String TURNTO_PAGE_SPACEPICKACTIVITY = "MobileSpacePickActivity";

	/* 菜单处理 */
	public static final int TOPIC_SHOW_OPTION_MENU_EDIT_TOPIC = 24;
	/**
	 * Topic show menu ids for edit and delete.
	 */
	public static final int TOPIC_SHOW_OPTION_MENU_DELETE_TOPIC = 25;

	// 附件的最大尺寸 
	public static final int ATTACHMENT_MAX_SIZE = 1024 * 1024 * 10; 

	/* 上传话题 */
	public static final String USER_QUICK_SEND_ACCOUNT = "unknown";
	/* 存储手机 */
	public static final String USER_LOGOUT_ACCOUNT = "unknown";
	/**
	 * Name of the private SharedPreferences file; the keys on the following lines are entries
	 * inside it.
	 */
	public static final String USER_LOGIN_INFO = "ttmobile";
	public static final String USER_LOGIN_INFO_ACCOUNT = "account";
	public static final String USER_LOGIN_INFO_NICKNAME = "nickname";
	public static final String USER_LOGIN_INFO_PASSWORD = "password";
	public static final String USER_LOGIN_INFO_DEVICEID = "deviceid";
	public static final String USER_LOGIN_INFO_SID = "sid";
	public static final String USER_LOGIN_INFO_TYPE = "type";
	public static final String USER_LOGIN_INFO_PHOTO_URL = "photourl";
	/**
	 * Key under which initVersion keeps the last app version it saw.
	 */
	public static final String USER_LOGIN_INFO_VERSION = "version";
	public static final String USER_APP_ONLE_ICON = "onleIcon";
	/**
	 * Key for the remember-password flag.
	 */
	public static final String USER_LOGIN_INFO_RECORD_PWD = "record_pwd";
	
	/* 空间帐号信息 */
	public static final String USER_SPACE_INFO_USERID = "userid";
	public static final String USER_SPACE_INFO_SPACEID = "spaceid";
	public static final String USER_SPACE_INFO_REGISTEACCOUNT = "registeAccount";
	public static final String USER_SPACE_INFO_VERIFYCODE = "registeVerifyCode";
	public static final String USER_SPACE_INFO_SPACENAME = "spacename";
	public static final String USER_SPACE_INFO_SPACECREATORID = "spacecreatorid";
	public static final String USER_SPACE_INFO_REGISTETIME = "registeTime";
	public static final String USER_SPACE_INFO_SPACELOGO = "spacelogo";

	/**
	 * Intent keys used when loading an image or opening an attachment.
	 */
	public static final String LOAD_IMG_THREAD_IS_PICKER_KEY = "image_from_picker";
	public static final String LOAD_IMG_THREAD_FILENAME_KEY = "image_path";
	public static final String ATTACH_INTENT_FILENAME_KEY = "filename";

	/* 上次保存的网址 */
	public static final String LAST_SVAED_WEB_ADDRESS = "web_address";

	/**
	 * Intent flag key for a private item.
	 */
	public static final String INTENT_IS_PRIVATE = "is_private";

	/**
	 * Action string for closing the notification.
	 */
	public static final String CLOSE_NOTIFICATION_INTENT = "com.hs.tt.closenotify";
	
	/**
	 * Path suffix for the camera capture file.
	 */
	public static final String ORIGIN_TAKE_PHOTO_PATH = "/img.jpg";
	/* GPS读取状态 */
	public static final int GPS_NONE    = 0;//没有读取GPS数据
	public static final int GPS_READING = 1; //正在读取GPS数据
	public static final int GPS_GOT     = 2;//已经获取到GPS数据
	public static final int GPS_FAILED  = 3;//获取GPS数据失败
	
	/**
	 * GPS message codes; 27 and 29 sit between the recorder codes.
	 */
	public static final int MSG_NO_GPS_FOUND                   = 29;
	public static final int MSG_SET_GPS_RESULT                 = 27;
	//设置录音文件之后，此时应该关闭进度条，gps,设置上传界面录音可以再用
	public static final int MSG_SET_TOPICELEMENT_RECORDER      = 30;  
	/**
	 * Toast id 30, numbered as a toast and not as a message.
	 */
	public static final int TOAST_EMPTY_TOPIC_WHEN_IGNORE_RECORDER = 30;  
	public static final int MST_CLEAR_TOPICELEMENT_RECORDER    = 31;//录音停止,错误 清除当前录音信息

	public static final int MSG_RECORDER_TOAST_MSG             = 32; 
	public static final int MSG_RECORDER_UPDATE_PROGRESSBAR    = 33; 
	public static final int MSG_SET_RECORDERDATA               = 34; 
	//快速上传错误提示
	public static final int MSG_QUICK_SEND_TOPIC_ERROR         = 35;
	//快速上传成功提示
	public static final int MSG_QUICK_SEND_TOPIC_SUCCESS       = 36;
	// 错误 消息传递接收对象 消息提示
	public static final int MSG_MMS_CANNOT_SURRPORT            = 37;
	// 错误 消息传递接收对象 消息提示
	public static final int TOAST_MMS_CANNOT_SURRPORT          = 32;
	
	// 调取第三方软件调取不用中的联系人
	public static final int MSG_DOWNLOAD_CONTACT_SUCCESS       = 38;
	public static final int MSG_DOWNLOAD_CONTACT_FAILED        = 39;
    //发送消息成功返回消息号
	public static final int MSG_SEND_MESSAGE_SUCCESS           = 40;
	public static final int MSG_SEND_MESSAGE_ERROR             = 41;
	
	public static final int MSG_DELETE_MESSAGE_SUCCESS         = 42;
	public static final int MSG_DELETE_MESSAGE_ERROR            = 43;

	
	/**
	 * Forced-upgrade check results 22 and 23.
	 */
	public static final int MSG_MUST_UPGRADE_VERSION_SUCCESS   = 22;
	public static final int MSG_MUST_UPGRADE_VERSION_ERROR      = 23;

	/**
	 * Icon dialog ids 14 and 15, in the dialog numbering.
	 */
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_PICTURE = 14;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_VIDEO   = 15;

	/**
	 * Suffix added to the version name in debuggable builds and removed again by isSelectUpgrade;
	 * it is not final, so changing it between those two steps makes the removal miss.
	 */
	public static String VERSION_FOR_TEST = "_TEST";
	/**
	 * Cache filled by printVersion; it stays null until the first call and is never reset
	 * afterwards.
	 */
	private static String VERSION_NAME = null;
	public static final int DIALOG_ICON_CONTEXT_MENU_OTHERS_QUICK_SEND      = 25;
	
	/**
	 * Result codes for video capture and audio recording.
	 */
	public static final int ACTIVITY_RESULT_CAPTURE_VIDEO     = 13;
	// 录音功能
	public static final int ACTIVITY_RESULT_RECORD_AUDIO     = 14;

	/**
	 * Fills VERSION_NAME only on the first call and does nothing on later ones. It reads
	 * versionName from the PackageManager and appends VERSION_FOR_TEST when the app has
	 * FLAG_DEBUGGABLE, so 2.3.5 becomes 2.3.5_TEST. If the package lookup throws, it logs the
	 * stack trace and stores 1.0 instead. Despite the name, it prints nothing on success.
	 */
	private static void printVersion(Activity ctx){
		if(VERSION_NAME == null){
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				VERSION_NAME = pi.versionName;
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), 0);
				// Bitmask test: the result equals the flag only when the debuggable bit is set.
				if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
					VERSION_NAME = VERSION_NAME.concat(VERSION_FOR_TEST);
				} 
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// Fallback is assigned after any partial assignment above, so the cache is never
				// left null when this branch runs.
				VERSION_NAME = "1.0";
			}
		}
	}
	
	/**
	 * Fills the cache if needed, then returns it; this is the call that lets isSelectUpgrade run.
	 */
	public static String getVersion(Activity ctx){
		printVersion(ctx);
		return VERSION_NAME;
	}
	
	/**
	 * Runs only for a stored account other than unknown; a missing account also reads as unknown
	 * and is skipped. It saves the current versionName under USER_LOGIN_INFO_VERSION when it
	 * differs from the saved one. With nothing saved yet, the default unknown never matches, so
	 * the first logged-in run writes the version.
	 */
	public static void initVersion(Activity ctx){
		SharedPreferences mSettings = ctx.getSharedPreferences(MobileUIConstant.USER_LOGIN_INFO, Context.MODE_PRIVATE);	
		if (!mSettings.getString(MobileUIConstant.USER_LOGIN_INFO_ACCOUNT,
				MobileUIConstant.USER_LOGOUT_ACCOUNT).equals(
				MobileUIConstant.USER_LOGOUT_ACCOUNT)) {
			String last_version = mSettings.getString(USER_LOGIN_INFO_VERSION, "unknown");
			String cur_version;
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				cur_version = pi.versionName;
				if(cur_version.equals(last_version)){
					return;
				}else{
					// Opens the same file as mSettings, so the write lands where the read came
					// from.
					SharedPreferences settings = ctx.getSharedPreferences(MobileUIConstant.USER_LOGIN_INFO, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(USER_LOGIN_INFO_VERSION, cur_version);
					// commit writes synchronously before returning.
					editor.commit();
				}
			} catch (PackageManager.NameNotFoundException e1) {
				// On lookup failure nothing is written and the saved version stays as it was.
				e1.printStackTrace();
			}
		}
	}
	// 只比较版本号的最后一段
	public static boolean isSelectUpgrade(String version){
		// Reads the cache, so getVersion must have run before this; a null cache fails at
		// endsWith.
		String temp = VERSION_NAME;
		if(temp.endsWith(VERSION_FOR_TEST)){
			// Removes the debug suffix so only digits remain, turning 2.3.5_TEST into 2.3.5.
			temp = temp.replace(VERSION_FOR_TEST, "");
		}
		// Both loops keep only the last dot-separated token; a string with no dot gives the whole
		// string.
		StringTokenizer current_version = new StringTokenizer(temp,".");
		StringTokenizer future_version  = new StringTokenizer(version,".");
		String tmp1 = null;
		String tmp2 = null;
		while(current_version.hasMoreTokens()){
			tmp1 = current_version.nextToken();
		}
		while(future_version.hasMoreTokens()){
			tmp2 = future_version.nextToken();
		}
		// Example: current 2.3.5 against 3.0.7 compares 5 with 7 and returns true, while against
		// 3.0.2 it compares 5 with 2 and returns false. A last token that is not numeric, or an
		// empty version leaving tmp2 null, throws NumberFormatException.
		int ten_major  = Integer.parseInt(tmp1);
		int ten_future = Integer.parseInt(tmp2);
		if(ten_major < ten_future){
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the text after the last dot and matches it case-insensitively, so Photo.JPG gives
	 * image/jpeg. With no dot, lastIndexOf returns -1 and the whole name is tested, so a file
	 * named txt gives text/plain. A trailing dot leaves an empty extension and the unknown type.
	 */
	public static String getMimeType(String filename){
		String type = MobileUIConstant.TTMOBILE_MIMETYPE_UNKNOWN; 
		String postfix = filename.substring(filename.lastIndexOf(".")+1);
		// compareToIgnoreCase returning 0 means the two are equal ignoring case; both two- and
		// three-letter Office extensions map to the same type.
		if(postfix.compareToIgnoreCase("doc") == 0 || postfix.compareToIgnoreCase("docx") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MSWORD;
		}else if(postfix.compareToIgnoreCase("xls") == 0 || postfix.compareToIgnoreCase("xlsx") == 0 ){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MSEXCEL;
		}else if(postfix.compareToIgnoreCase("ppt") == 0 || postfix.compareToIgnoreCase("pptx") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MSPPT;
		}else if(postfix.compareToIgnoreCase("html") == 0 || postfix.compareToIgnoreCase("htm") == 0 ){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_HTML;
		}else if(postfix.compareToIgnoreCase("xml") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_XML;
		}else if(postfix.compareToIgnoreCase("mp3") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MP3;
		}else if(postfix.compareToIgnoreCase("mp4") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MP4;
		}else if(postfix.compareToIgnoreCase("avi") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_AVI;
		}else if(postfix.compareToIgnoreCase("3gp") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_3GP;
		}else if(postfix.compareToIgnoreCase("mid") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_MID;
		}else if(postfix.compareToIgnoreCase("wav") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_WAV;
		}else if(postfix.compareToIgnoreCase("txt") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_TEXT;
		}else if(postfix.compareToIgnoreCase("pdf") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_PDF;
		}else if(postfix.compareToIgnoreCase("rar") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_RAR;
		}else if(postfix.compareToIgnoreCase("jpg") == 0 || postfix.compareToIgnoreCase("jpeg") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_JPEG;
		}else if(postfix.compareToIgnoreCase("gif") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_GIF;
		}else if(postfix.compareToIgnoreCase("png") == 0){
			type = MobileUIConstant.TTMOBILE_MIMETYPE_PNG;
		}
		// Any extension not listed keeps the fallback set at the start.
		return type;
	}

	/**
	 * Returns true whenever an account entry exists, whatever its value. Unlike initVersion, it
	 * does not compare that value with USER_LOGOUT_ACCOUNT.
	 */
	public static boolean finishLogin(Context ctx) {
		SharedPreferences mSettings = ctx.getSharedPreferences(
				MobileUIConstant.USER_LOGIN_INFO, Context.MODE_PRIVATE);
		String account = mSettings.getString(
				MobileUIConstant.USER_LOGIN_INFO_ACCOUNT, null);
		if(account != null){
			return true;
		}
		return false;
	}
}
