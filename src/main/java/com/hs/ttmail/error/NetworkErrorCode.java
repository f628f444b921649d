/*
 * Enum of network error codes, each pairing a number with a Chinese message for the user. The
 * stored code is TTException.ERRORCODE_NETWORK plus the number given in the constant. Constants
 * given only a number get the generic message 出错了. Raw numbers 1 to 78 name failed requests, 81 to
 * 83 cover session and login states, and 91 to 93 cover connection problems. No number is used
 * twice, so the stored codes are distinct.
 */
package com.hs.ttmail.error;

import com.hs.tt.exception.TTException;

public enum NetworkErrorCode {
	NET_SESSION_FAILED(81, "登录已失效，请重新登录"),
	NET_MUSTUPDATE_NOTICE(82),
	NET_AUTOLOGIN_FAILED(83),
	/**
	 * These three share one message, so the text alone does not tell them apart; getCode does.
	 */
	NET_CONNECTION_ERROR(91, "无法连接到网络，请检查网络配置"),//网络连接错误
	NET_MALFORMEDURL_ERROR(92, "无法连接到网络，请检查网络配置"),
	NET_UNKNOWN_ERROR(93, "无法连接到网络，请检查网络配置"),
	
	/**
	 * Per-request failures restart numbering from 1, and most of them show the same generic
	 * connection message.
	 */
	NET_ADDTOPIC_FAILED(1),
	NET_LOGIN_FAILED(2),
	NET_LOGIN_MISS_SID(3),
	NET_LOGIN_UNKNOWN_ERROR(4, "网络连接错误"),
	NET_GETMYSPACE_FAILED(5, "网络连接错误"),	
	NET_USERPRIVACYHANDLER_NULL(6),
	NET_JOINSPACE_FAILED(7, "网络连接错误"),
	NET_GETSPACEMEMBER_FAILED(8, "网络连接错误"),
	NET_ADDCONTACT_FAILED(9, "网络连接错误"),
	NET_UPDATEFRIEND_FAILED(10, "网络连接错误"),
	NET_SENDPHOTO2ALBUMS_FAILED(11, "网络连接错误"),
	NET_UPLOAD_FAILED(12),
	NET_TOPICLIST_FAILED(13, "网络连接错误"),
	NET_MESSAGELIST_FAILED(14),
	NET_LOADIMAGE_FAILED(15, "加载图片出现IO错误"),
	NET_SETTOPICREAD_FAILED(16, "设置主题已读失败"),
	NET_REGISTER_FAILED(17),
	NET_CHECKISREGISTERED_FAILED(18),
	NET_SENDSMS_FAILED(19),

	NET_INVITESPACEMEMBER_FAILED(20, "网络连接错误"),
	NET_CREATESPACE_FAILED(21, "网络连接错误"),
	NET_UPDATESPACEMEMBER_FAILED(22, "网络连接错误"),
	NET_UPDATESPACENAME_FAILED(23, "网络连接错误"),
	NET_UPDATESPACELOGO_FAILED(24, "网络连接错误"),
	NET_GETSPACEBYID_FAILED(25, "网络连接错误"),
	NET_GETAPPUPINFO_FAILED(26, "网络连接错误"),
	NET_DELETESPACEMEMBER_FAILED(27, "网络连接错误"),
	NET_DISBANDSPACE_FAILED(28, "网络连接错误"),
	NET_EXITSPACE_FAILED(29, "网络连接错误"),
	NET_LOADRESOURCE_FAILED(30, "网络连接错误"),
	
	NET_SETPASSWORD_FAILED(31, "网络连接错误"),
	NET_UPDATEUSERICON_FAILED(32, "网络连接错误"),//更换用户头像失败
	NET_UPDATEUSERNICKNAME_FAILED(33, "网络连接错误"),
	NET_DELETESPACEUNMEMBER_FAILED(34, "网络连接错误"),
	
	NET_GETMSGGROUPBYTIME_FAILED(35, "网络连接错误"),
	NET_GETMSGBYTIME_FAILED(36, "网络连接错误"),//继续请求指定会话组指定之前时间的会话记录失败
	NET_GETGROUPMEMBERSINMYALLGRP_FAILED(37, "网络连接错误"),//获取自己所有会话组中的成员失败
	NET_SENDFIRSTMSG_FAILED(38, "网络连接错误"),
	NET_SENDMSG_FAILED(39, "网络连接错误"),
	NET_SETSPACEREADTIME_FAILED(40, "网络连接错误"),
	NET_GETMSGGROUPMEMBERS_FAILED(41, "网络连接错误"),//获取指定会话组的成员失败
	NET_ADDORUPDATECONTACT_FAILED(42, "修改联系人失败"),
	
	NET_GETGROUPLISTANDLASTMSG_FAILED(43, "网络连接错误"),
	NET_GETGROUPIMALLRESOURCEPAGE_FAILED(44, "网络连接错误"),
	NET_GETGROUPIMRESOURCEPAGE_FAILED(45, "网络连接错误"),
	NET_GETLASTEDGROUPIMGRESOURCEPAGE_FAILED(46, "网络连接错误"),
	NET_DELETEMESSAGEBYAUTHOR_FAILED(47, "网络连接错误"),
	


	NET_DELETEMESSAGEBYGRPCTR_FAILED(48, "网络连接错误"),
	NET_CREATEFEEDBACK_FAILED(49, "网络连接错误"),
	NET_GMSG_DELMSG_FAILED(50, "网络连接错误"),
	NET_GMSG_DELGROUP_FAILED(51, "网络连接错误"),
	NET_GETGROUPUNREADMSGCOUNT_FAILED(52, "网络连接错误"),
	
	NET_FINDLASETEDNUMGROUPIMGRESOURCELIST_FAILED(53, "网络连接错误"),
	NET_GETGROUPIMRESOURCEPAGEBYUID_FAILED(54, "网络连接错误"),
	NET_FINDRIDOFGROUPS_FAILED(55, "网络连接错误"),
	NET_SENDPHOTO2ALBUM_FAILED(56, "网络连接错误"),

	NET_GETALLMYBASESPACELIST_FAILED(57, "网络连接错误"),
	NET_GETMAILSBYTIMEPOINT_FAILED(58, "网络连接错误"),
	NET_GETDETAILBYTIMEPOINT_FAILED(59, "网络连接错误"),
	NET_SENDMAIL_FAILED(60, "网络连接错误"),
	NET_DELETEMAIL_FAILED(61, "网络连接错误"),
	NET_GETFOLLOWERS_FAILED(62, "网络连接错误"),
	NET_ADDFOLLOWERS_FAILED(63, "网络连接错误"),
	NET_DELETEFOLLOWER_FAILED(64, "网络连接错误"),
	NET_ADDREPLY_FAILED(65, "网络连接错误"),
	NET_GETATTACHMENTSBYTIMEPOINT_FAILED(66, "网络连接错误"),
	NET_GETUNREADMAILSCOUNT_FAILED(67, "网络连接错误"),
	NET_REFRESHRTIME_FAILED(68, "网络连接错误"),
	NET_GETDELMAILSBYPMIDS_FAILED(69, "网络连接错误"),
	NET_ADDTRASH_FAILED(70, "网络连接错误"),
	NET_ADDSTAR_FAILED(71, "网络连接错误"),
	NET_GETMAILSBYTIME_FAILED(72, "网络连接错误"),
	NET_GETALLNEWMC_FAILED(73, "网络连接错误"),
	NET_REMOVESTAR_FAILED(74, "网络连接错误"),
	NET_REMOVETRASH_FAILED(75, "网络连接错误"),
	NET_GETMAILLISTBYTAG_FAILED(76, "网络连接错误"),
	NET_GETMAILLISTBYTAGANDTIME_FAILED(77, "网络连接错误"),
	NET_getLocationPoiList_FAILED(78, "网络连接错误")
	;
	
	private int code;//错误码为传入值加上20000
	private String description;
	
	/**
	 * Delegates to the two-argument constructor; for example NET_LOGIN_FAILED(2) gets code
	 * ERRORCODE_NETWORK + 2 and the message 出错了.
	 */
	NetworkErrorCode(int code) {
		this(code, "出错了");
	}
	
	NetworkErrorCode(int code, String description) {
		// The offset is added once here, so getCode returns the full code rather than the raw
		// number passed in.
		this.code = TTException.ERRORCODE_NETWORK + code;
		this.description = description;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Enum constants are single shared instances, so a new description is seen by every later
	 * caller in the process until it is set again.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Returns the constructor's message unless setDescription has replaced it.
	 */
	public String getDescription() {
		return description;
	}
}
