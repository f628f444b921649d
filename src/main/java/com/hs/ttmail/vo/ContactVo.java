/*
 * Holds one contact or group entry and passes it between Android components as a Parcelable.
 * writeToParcel and the CREATOR write and read the same fourteen fields in the same order, so a
 * new parcelled field must be added to both at the same position. Equality and hashing use only
 * the phone number, so collections treat two contacts with the same number as one.
 */
package com.hs.ttmail.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactVo implements Parcelable{

	private static final long serialVersionUID = -9132677758366914467L;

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
	
	private long jtime = 0;
	
	private int status = 0;
	
	private String uNickName ;
	
	private String relation ;
	
	private long utime ;
	
	private String distance;
	
	
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getuNickName() {
		return uNickName;
	}
	public void setuNickName(String uNickName) {
		this.uNickName = uNickName;
	}
	public String getRelation() {
		return relation;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public long getUtime() {
		return utime;
	}
	public void setUtime(long utime) {
		this.utime = utime;
	}
	
	/**
	 * Returns 0 because no field is a file descriptor that needs special parcel handling.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here is the format that createFromParcel reads back; contactGroupIds,
	 * uNickName, relation, utime and distance are not written, so a copy read from a parcel holds
	 * null or 0 for them.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactId);
		dest.writeInt(isOnline);
		dest.writeInt(isRegUser);
		dest.writeInt(contactType);
		dest.writeString(contactUserId);
		dest.writeString(nickName);
		dest.writeString(icon);
		dest.writeString(email);
		dest.writeString(phoneNum);
		dest.writeString(initialsName);
		dest.writeString(spellingName);
		dest.writeLong(dtime);
		dest.writeLong(jtime);
		dest.writeInt(status);
	}
	
	/**
	 * Android looks up this static CREATOR field to rebuild ContactVo instances from a parcel.
	 */
	public static final Parcelable.Creator<ContactVo> CREATOR = new Parcelable.Creator<ContactVo>() {
		
		// The framework calls this to allocate arrays of parcelled contacts.
		public ContactVo[] newArray(int size) {
			return new ContactVo[size];
		}
		
		public ContactVo createFromParcel(Parcel source) {
			// Reads must follow writeToParcel's order exactly; any mismatch shifts every later
			// value into the wrong field.
			ContactVo model = new ContactVo();
			model.contactId = source.readString();
			model.isOnline = source.readInt();
			model.isRegUser = source.readInt();
			model.contactType = source.readInt();
			model.contactUserId = source.readString();
			model.nickName = source.readString();
			model.icon = source.readString();
			model.email = source.readString();
			model.phoneNum = source.readString();
			model.initialsName = source.readString();
			model.spellingName = source.readString();
			model.dtime = source.readLong();
			model.jtime= source.readLong();
			model.status = source.readInt();
			return model;
		}
	};

	@Override
	public boolean equals(Object vo) {
		// A null argument fails the instanceof test, so the result is false.
		if (!(vo instanceof ContactVo)) return false;
		ContactVo model = (ContactVo) vo;
		// Two contacts with the same phone number are equal even if their names and IDs differ,
		// and two with null numbers are also equal.
		return this.phoneNum == null ? model.getPhoneNum() == null : this.phoneNum.equals(model.getPhoneNum());
	}
	
	@Override
	public int hashCode() {
		// A null or empty number hashes to 0, which keeps hashCode consistent with equals, since
		// equals compares numbers only.
		if(phoneNum != null && !"".equals(phoneNum)){
			return phoneNum.hashCode();
		}else{
			return 0;
		}
	}
	
	/**
	 * Lists the fields for logging; uNickName, relation, utime and distance are not included.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("ContactVo=[")
		  .append("contactId=").append(contactId)
		  .append(",contactGroupIds=").append(contactGroupIds)
		  .append(",isOnline=").append(isOnline)
		  .append(",isRegUser=").append(isRegUser)
		  .append(",contactType=").append(contactType)
		  .append(",contactUserId=").append(contactUserId)
		  .append(",nickName").append(nickName)
		  .append(",icon=").append(icon)
		  .append(",email=").append(email)
		  .append(",phoneNum=").append(phoneNum)
		  .append(",initialsName=").append(initialsName)
		  .append(",spellingName=").append(spellingName)
		  .append(",dtime=").append(dtime)
		  .append(",jtime=").append(jtime)
		  .append(",status").append(status).append("]");
	    return sb.toString();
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
		// The phone number drives equals and hashCode, so change it only while the contact is
		// outside hash-based sets or maps.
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
	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made through it affect this contact.
	 */
	public String[] getContactGroupIds() {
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
	
}
