/*
 * Holds account and session fields as a plain mutable bean: each field has a getter and setter
 * with no checks or conversion. A new instance starts with null strings and zero for registeTime
 * and sex. Instances are shared by reference; MyService reads getUid() from the activity's copy,
 * so one setter call is seen by every holder.
 */
package com.hs.ttmail.net.intercepter;

/**
 * 用户隐私信息: the signed-in account and session that a UserPrivacyHandler loads and saves.
 */
public class UserPrivacy {
	/**
	 * userName: 登录帐号(手机号码)
	 * sid: 会话ID
	 * type: 用户类型
	 * uid: 用户ID
	 * registeAccount, registeTime, registeVerifyCode: 注册或找回密码时的手机号码、发送验证码的时间(毫秒)和验证码
	 * sex: 仅在内存中, 不保存
	 */
	private String userName;
	/**
	 * Stored exactly as given; this class neither encodes nor clears it.
	 */
	private String password;
	private String sid;
	private String version;
	private String nickName;
	private String photoUrl;
	private String deviceId;
	private String type;
	private String spaceId;
	private String spaceName;
	private String uid;
	private String spaceLogo;
	private String spaceCreatorId;
	private String registeAccount;
	private String spellingName;
	private String registeVerifyCode;
	/**
	 * A long, so a millisecond time fits without overflow; it starts at 0 in a new instance.
	 */
	private long registeTime;
	private int sex;
	
	/**
	 * The no-arg constructor leaves every field at its default, so a loader can fill them through
	 * the setters one by one.
	 */
	public UserPrivacy() {
	}
	
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getSpaceLogo() {
		return spaceLogo;
	}

	public void setSpaceLogo(String spaceLogo) {
		this.spaceLogo = spaceLogo;
	}

	public String getSpaceCreatorId() {
		return spaceCreatorId;
	}

	public void setSpaceCreatorId(String spaceCreatorId) {
		this.spaceCreatorId = spaceCreatorId;
	}

	public String getRegisteAccount() {
		return registeAccount;
	}

	public void setRegisteAccount(String registeAccount) {
		this.registeAccount = registeAccount;
	}

	public String getSpellingName() {
		return spellingName;
	}

	public void setSpellingName(String spellingName) {
		this.spellingName = spellingName;
	}

	public String getRegisteVerifyCode() {
		return registeVerifyCode;
	}

	public void setRegisteVerifyCode(String registeVerifyCode) {
		this.registeVerifyCode = registeVerifyCode;
	}

	public long getRegisteTime() {
		return registeTime;
	}

	public void setRegisteTime(long registeTime) {
		this.registeTime = registeTime;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
