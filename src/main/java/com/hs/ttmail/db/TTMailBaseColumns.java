package com.hs.ttmail.db;

/**
 * Constants for TTMail
 * 
 */
public interface TTMailBaseColumns {

	/**********联系人列表信息******************/
	/** 数据自增长ID */
	public static final String ID = "ID";
	/** 在线标识 */
	public static final String ISONLINE = "ISONLINE";
	/** 用户类型 */
	public static final String ISREGUSER = "ISREGUSER";
	/** 关联ID */
	public static final String CONTACTID = "CONTACTID";
	/** 联系人ID */
	public static final String CONTACTUSERID = "CONTACTUSERID";
	/** 通讯录数最后一个ID */
	public static final String UTIME = "UTIME";
	/** 联系人类型：1-平台用户，2=邮件地址 */
	public static final String CONTACTTYPE = "CONTACTTYPE";
	/** 用户昵称 */
	public static final String NICKNAME = "NICKNAME";
	/**用户备注*/
	public static final String UNICKNAME = "UNICKNAME";
	/** 用户头像 */
	public static final String ICON = "ICON";
	/** 邮件地址 */
	public static final String EMAIL = "EMAIL";
	/** 手机号 */
	public static final String PHONENUM = "PHONENUM";
	/** 名字简写 */
	public static final String INITIALSNAME = "INITIALSNAME";
	/** 中文拼音全称 */
	public static final String SPELLINGNAME = "SPELLINGNAME";
	/** 备注/关系 */
	public static final String RELATION = "RELATION";
	/**距离*/
	public static final String DISTANCE = "DISTANCE";
	/**删除状态*/
	public static final String DTIME = "DTIME";
	/**最近加入时间*/
	public static final String JTIME = "JTIME";
	/**用户状态*/
	public static final String STATUS = "STATUS";
	
	/********************邮件列表*********************/
	/** 内容集合 */
	public static final String CONTENTS = "CONTENTS";
}
