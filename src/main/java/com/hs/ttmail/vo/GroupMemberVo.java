/*
 * Holds one entry of a group's member list: which group, which contact and of what kind, how to
 * show and reach the member, text fields for permission and status, and four Date stamps. Every
 * setter stores its argument as given and every getter returns it, with no checks or conversion.
 * Until they are set, the strings and Dates read null and contactType reads 0.
 */
package com.hs.ttmail.vo;

import java.util.Date;

/**
 * A member of a group as the group member list reports it.
 */
public class GroupMemberVo {
	/**
	 * contactType: 1 用户 2 群
	 * priv: 成员权限
	 * ctime, itime, jtime, utime: 创建、邀请、加入、更新时间
	 */
	private String groupMemberId;
	private String groupId;
	/**
	 * Because contactType is an int, a value that was never set cannot be told apart from an
	 * explicit 0.
	 */
	private int contactType;
	private String contactUserId;
	private String nickName;
	private String icon;
	private String email;
	private String phoneNum;
	private String initialsName;
	private String spellingName;
	/**
	 * priv and status are kept as strings exactly as given; nothing in this class parses them.
	 */
	private String priv;
	private String status;
	/**
	 * The Date fields keep the very object handed to their setters, not copies. Changing a Date
	 * after setting it, or one got back from a getter, therefore changes this member's value too.
	 */
	private Date ctime;
	private Date itime;
	private Date jtime;
	private Date utime;
	
	public GroupMemberVo() {
	}
	
	public void setGroupMemberId(String groupMemberId) {
		this.groupMemberId = groupMemberId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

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

	public void setPriv(String priv) {
		this.priv = priv;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public void setItime(Date itime) {
		this.itime = itime;
	}

	public Date getJtime() {
		return jtime;
	}

	public void setJtime(Date jtime) {
		this.jtime = jtime;
	}

	public Date getUtime() {
		return utime;
	}

	public void setUtime(Date utime) {
		this.utime = utime;
	}

}
