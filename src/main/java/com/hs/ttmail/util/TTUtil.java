/*
 * Small helpers for joining paths, MD5 hex digests, random digit codes and a five-minute freshness
 * check. Also contact helpers that read the logged-in user by calling load on TTMailApp's
 * UserPrivacyHandler each time.
 */
package com.hs.ttmail.util;

import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.vo.ContactVo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class TTUtil {
	/**
	 * Joins with exactly one slash when at most one side has one: ("a/", "/b"), ("a", "b") and
	 * ("a", "/b") all give "a/b"; a null argument throws.
	 */
	public static String appendUri(String basePath, String name) {

		if (basePath.endsWith("/")) {
			if (!name.startsWith("/")) {
				return basePath + name;
			} else {
				return basePath + name.substring(1);
			}
		} else {
			if (name.startsWith("/")) {
				return basePath + name;
			} else {
				return basePath + "/" + name;
			}
		}
	}

	/**
	 * get MD5 encode
	 * 
	 * @param s
	 * @return
	 */
	public static String getMD5(String s) {
		// Returns 32 lower-case hex digits, two per digest byte; a byte of 0xF or less gets a
		// leading '0', so 0x0a becomes "0a". The input bytes come from the platform default
		// charset.
		String uniqueID = "";
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] bytes = s.getBytes();
		m.update(bytes, 0, bytes.length);
		byte[] p_md5Data = m.digest();
		for (int i = 0; i < p_md5Data.length; i++) {
			int b = 0xFF & p_md5Data[i];
			if (b <= 0xF)
				uniqueID += "0";
			uniqueID += Integer.toHexString(b);
		}
		return uniqueID;
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param len
	 * @return
	 */
	public static String verifycode(int len) {
		// Each of the len characters is a digit 0–9 drawn from SecureRandom; len of 0 or less
		// gives an empty string.
		SecureRandom rand = new SecureRandom();
		StringBuffer verStr = new StringBuffer();
		for (int i = 0; i < len; i++) {
			int digit = rand.nextInt(10);
			verStr.append(String.valueOf(digit));
		}
		return verStr.toString();
	}
	
	public static Boolean validateTime(long createTime){
		Boolean flag = false;
		// Five minutes in milliseconds (300000). A time created at 1000 is valid while now is
		// below 301000.
		long DEFAULT_MAX_TIMESTAMP_AGE = 5 * 60 * 1000;
		long currtime = System.currentTimeMillis();
		if(currtime < (createTime+DEFAULT_MAX_TIMESTAMP_AGE)){
			flag =true;
		}else{
			flag = false;
		}
		return flag;
	}
	
	/**
	 * 过滤登陆者自己
	 * @param list
	 * @return
	 */
	public static List<ContactVo> WhisperMemberTransfer(List<ContactVo> list) {
		// Keeps contacts whose user id is set and differs from the logged-in uid; if that uid is
		// null, nothing is kept. The input list is emptied before returning, so callers must use
		// the returned list.
		List<ContactVo> new_list = new ArrayList<ContactVo>();
		UserPrivacyHandler privacyHandler = TTMailApp.getInstance()
				.getUserPrivacyHandler();
		UserPrivacy user = privacyHandler.load();
		String loginerUid = user.getUid();

		for (ContactVo vo : list) {
			if (vo.getContactUserId() != null && loginerUid != null
					&& !loginerUid.equals(vo.getContactUserId())) {
				new_list.add(vo);
			}
		}
		list.removeAll(list);
		return new_list;
	}

	/**
	 * 获取群成员的昵称，无昵称取phoneNum，为空Unknow
	 * @param member
	 * @return
	 */
	public static String getMemberName(Object member) {
		// Falls back from nickname to phone number to "Unknow", treating null, "" and the text
		// "null" as missing; a non-null member that is not a ContactVo gives "".
		String name="";
		if (member == null) {
			name = "Unknow";
		} else {
			if (member instanceof ContactVo) {
				ContactVo vo = (ContactVo) member;
				String temp = vo.getNickName();
				if (temp == null || "".equals(temp) || "null".equals(temp)) {
					temp = vo.getPhoneNum();
					if (temp == null || "".equals(temp) || "null".equals(temp)) {
						temp = "Unknow";
					}
				}
				name=temp;
			} else if (member instanceof ContactVo) {
				ContactVo vo = (ContactVo) member;
				String temp = vo.getNickName();
				if (temp == null || "".equals(temp) || "null".equals(temp)) {
					temp = vo.getPhoneNum();
					if (temp == null || "".equals(temp) || "null".equals(temp)) {
						temp = "Unknow";
					}
				}
				name=temp;
			}
		}
		return name;
	}
	
	/**
	 * True only when phoneNum is non-empty and equals the stored user name of the logged-in user.
	 */
	public static boolean checkIsLoginer(String phoneNum){
		UserPrivacyHandler privacyHandler = TTMailApp.getInstance()
				.getUserPrivacyHandler();
		UserPrivacy user = privacyHandler.load();
		String loginerPhoneNum = user.getUserName();
		if(phoneNum!=null && !"".equals(phoneNum) && phoneNum.equals(loginerPhoneNum)){
			return true;
		}
		return false;
	}
}
