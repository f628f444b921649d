/*
 * Holds a user id and two Dates that go with the base account record. The setters keep the Date
 * objects they are given, not copies, and fields that were never set read null.
 */
package com.hs.ttmail.vo;

import java.util.Date;

/**
 * Extra account details sent with the user's base record.
 */
public class UserExtendVo {
	private String userId;
	private Date lastLoginTime;
	private Date registerTime;
	
	public UserExtendVo() {
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public Date getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(Date registerTime) {
		this.registerTime = registerTime;
	}

}
