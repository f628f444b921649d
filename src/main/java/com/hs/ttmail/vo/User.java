/*
 * Plain holder for an account being registered: name, phone number, password, the SMS code and
 * when the code was sent. Each value is read and written through its own getter and setter, with
 * no checks.
 */
package com.hs.ttmail.vo;

/**
 * An account being registered: the values kept between the registration steps.
 */
public class User {
	/**
	 * msisdn: 手机号码
	 * description: 短信验证码
	 * registerTime: 注册(发送验证码)时间, 毫秒
	 */
	private String name;
	private String msisdn;
	private String password;
	private String description;
	/**
	 * Reads 0 until setRegisterTime is called.
	 */
	private long registerTime;
	
	public User() {
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getRegisterTime() {
		return registerTime;
	}

	public void setRegisterTime(long registerTime) {
		this.registerTime = registerTime;
	}

}
