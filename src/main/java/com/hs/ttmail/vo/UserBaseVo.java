/*
 * Holds the signed-in user's account fields, from the session id to the nested UserExtendVo, as
 * plain fields behind getters and setters with no checks. It is neither Parcelable nor
 * Serializable, so it cannot be put into a Bundle or Intent extra as it stands. sex and the int
 * type codes read 0 until set, and the strings and userExtend read null.
 */
package com.hs.ttmail.vo;

/**
 * The signed-in user's account, as login and the user info call return it.
 */
public class UserBaseVo {
	/**
	 * sid: 会话ID
	 * icon: 头像地址
	 * userType, bindType, registerType: 服务器给出的类型编号
	 * userExtend: 用户扩展信息
	 */
	private String sid;
	private String icon;
	private String password;
	private String phoneNum;
	private String nickName;
	private String email;
	private String userId;
	private String userName;
	private String spellingName;
	private String usergroup;
	/**
	 * sex is an int code, and nothing here limits its range.
	 */
	private int sex;
	private int userType;
	private int bindType;
	private int registerType;
	private UserExtendVo userExtend;
	
	public UserBaseVo() {
	}
	
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSpellingName() {
		return spellingName;
	}

	public void setSpellingName(String spellingName) {
		this.spellingName = spellingName;
	}

	public void setUsergroup(String usergroup) {
		this.usergroup = usergroup;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setBindType(int bindType) {
		this.bindType = bindType;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	/**
	 * Keeps the UserExtendVo object passed in, so later changes to that object show through this
	 * account.
	 */
	public void setUserExtend(UserExtendVo userExtend) {
		this.userExtend = userExtend;
	}

	/**
	 * The password is left out.
	 */
	public String toString() {
		// Besides the password, sid, spellingName and userExtend are also not printed. The
		// remaining eleven fields go out in a fixed order for logs.
		StringBuilder sb = new StringBuilder();
		sb.append("UserBaseVo=[")
		  .append("userId=").append(userId)
		  .append(",userName=").append(userName)
		  .append(",nickName=").append(nickName)
		  .append(",phoneNum=").append(phoneNum)
		  .append(",email=").append(email)
		  .append(",icon=").append(icon)
		  .append(",sex=").append(sex)
		  .append(",userType=").append(userType)
		  .append(",bindType=").append(bindType)
		  .append(",registerType=").append(registerType)
		  .append(",usergroup=").append(usergroup).append("]");
		return sb.toString();
	}
}
