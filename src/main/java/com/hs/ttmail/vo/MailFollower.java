/*
 * Holds one mail follower's contact fields and is Java-serializable. Its fields mirror
 * ContactVo's, and setContactProp fills most of them from a ContactVo. email, dtime, jtime and
 * status are set separately through their own setters.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;

/**
 * 描述：邮件跟随人vo
 */
public class MailFollower implements Serializable {
	private static final long serialVersionUID = -1685574502328463587L;
	
	/**
	 * 联系人实体ID
	 */
	private String contactId;
	
	/**
	 * 联系人分组IDs
	 */
	private String contactGroupIds[];
	/**
	 * 默认0，联系人非在线状态  注意:此属性在同步联系人的时候是没有值的,仅仅是在查询联系人和群成员的时候才有值
	 * isRegUser:联系人是否是注册用户。1：相应联系人是注册用户 0：相应联系人不是注册用户
	 * 注意:此属性在同步联系人的时候是没有值的,仅仅是在查询联系人和群成员的时候才有值
	 */
	private int isOnline = 0;
	private int isRegUser = 0;
	/**
	 * 1:用户 2:群   注意：此属性在同步联系人的时候是没有值的
	 */
	protected int contactType = 1;
	
	/**
	 * 联系人帐号ID(例如任务信箱用户的包括群)
	 */
	protected String contactUserId = "";
	
	/**
	 *   联系人姓名,如果是群,这里代表群名称 
	 */
	protected String nickName = "";
	
	/**
	 * 联系人图标
	 */
	protected String icon = "";
	
	/**
	 * 联系人邮箱
	 */
	protected String email = "";
	
	/**
	 * 联系人手机号码
	 */
	protected String phoneNum = "";
	
	/**
	 * 名称首字母
	 */
	protected String initialsName ;
	
	/**
	 * 名称全拼
	 */
	protected String spellingName;
	
	private long dtime = 0;
	
	/**
	 * 跟随人加入时间
	 */
	private long jtime = 0;
	
	/**
	 * 状态
	 */
	private int status = 0;

	/**
	 * Stored as given; setContactProp copies the contact's value without checking it.
	 */
	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public String getContactUserId() {
		return contactUserId;
	}

	public void setContactUserId(String contactUserId) {
		this.contactUserId = contactUserId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * Unlike ContactVo, this class does not define equals, so followers compare by Object
	 * identity, not by phone number.
	 */
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getInitialsName() {
		return initialsName;
	}

	public void setInitialsName(String initialsName) {
		this.initialsName = initialsName;
	}

	public String getSpellingName() {
		return spellingName;
	}

	public void setSpellingName(String spellingName) {
		this.spellingName = spellingName;
	}

	public long getDtime() {
		return dtime;
	}

	public void setDtime(long dtime) {
		this.dtime = dtime;
	}

	public long getJtime() {
		return jtime;
	}

	public void setJtime(long jtime) {
		this.jtime = jtime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setContactProp(ContactVo con){
		// A null contact leaves this follower unchanged.
		if(null != con){
			// Eleven fields are copied; email, dtime, jtime and status are not, so they keep their
			// current values. For example, an email set earlier survives the copy.
			this.setContactId(con.getContactId());
			this.setContactType(con.getContactType());
			this.setContactUserId(con.getContactUserId());
			this.setNickName(con.getNickName());
			this.setIcon(con.getIcon());
			this.setPhoneNum(con.getPhoneNum());
			this.setInitialsName(con.getInitialsName());
			this.setSpellingName(con.getSpellingName());
			// The group ID array is stored as the same object, so both the follower and the
			// contact see later changes to its elements.
			this.setContactGroupIds(con.getContactGroupIds());
			this.setIsOnline(con.getIsOnline());
			this.setIsRegUser(con.getIsRegUser());
		}
	}
	
	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String[] getContactGroupIds() {
		// Returns the stored array itself rather than a copy.
		return contactGroupIds;
	}

	public void setContactGroupIds(String[] contactGroupIds) {
		this.contactGroupIds = contactGroupIds;
	}

	public int getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(int isOnline) {
		this.isOnline = isOnline;
	}

	public int getIsRegUser() {
		return isRegUser;
	}

	public void setIsRegUser(int isRegUser) {
		this.isRegUser = isRegUser;
	}
}
