/*
 * Talks to the user-account endpoints on the business host and turns each JSON reply into a return
 * value or a TTException. Every request body starts with the JSONUtil.getTTRequest prefix,
 * followed by form fields escaped with encodeParam, and is sent as a POST through
 * HttpUtil.execRequest. A reply that JSONUtil.isSuccess accepts gives the result. One that
 * JSONUtil.isExpired flags usually becomes a session-failed error, and anything else becomes a
 * method-specific error carrying the server's rspmsg. login writes credentials and profile into
 * the UserPrivacy held by the IUserPrivacyModule handler. The icon and nickname updates read that
 * stored record back, so they depend on an earlier successful login.
 */
package com.hs.ttmail.net.impl;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IUserModule;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.util.HttpUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.UserBaseVo;
import com.hs.ttmail.vo.UserExtendVo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so calls share no state except the UserPrivacy record reached through the
 * handler.
 */
public class UserModule implements IUserModule {

	@Override
	public UserBaseVo login(String uid, String password, String version) throws TTException {// 登录接口
		// Built up front but returned only on success; every failing path throws instead.
		UserBaseVo vo = new UserBaseVo();
		StringBuilder sb = new StringBuilder();
		// Each field after the prefix starts with "&" so it joins whatever getTTRequest produced.
		sb.append(JSONUtil.getTTRequest("ttRequest", null));		
		sb.append("&userName=").append(encodeParam(uid));
		sb.append("&password=").append(encodeParam(password));
		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/base/login", "POST",
				sb.toString());
		if (JSONUtil.isSuccess(res)) {
			// optString and optInt return "" and 0 for missing keys, so absent fields become
			// defaults instead of errors.
			JSONObject data = res.optJSONObject("data");
			vo.setSid(data.optString("sid"));
			vo.setIcon(data.optString("icon"));
			vo.setSex(data.optInt("sex"));
			vo.setPassword(data.optString("password"));
			vo.setUserType(data.optInt("userType"));
			vo.setPhoneNum(data.optString("phoneNum"));
			vo.setNickName(data.optString("nickName"));
			vo.setEmail(data.optString("email"));
			vo.setBindType(data.optInt("bindType"));
			vo.setUserId(data.optString("userId"));
			vo.setUserName(data.optString("userName"));
			vo.setSpellingName(data.optString("spellingName"));
			JSONObject jsonUserextendVo = data.optJSONObject("userextend");//用户扩展信息
			if(jsonUserextendVo != null)	
			{
				UserExtendVo userExtendVo = new UserExtendVo();
				// A missing timestamp falls back to -1, so the Date is still created and lands one
				// millisecond before the Unix epoch.
				userExtendVo.setLastLoginTime(new Date(jsonUserextendVo.optLong("lastLoginTime", -1)));
				userExtendVo.setRegisterTime(new Date(jsonUserextendVo.optLong("registerTime", -1)));
				userExtendVo.setUserId(jsonUserextendVo.optString("userId"));
				vo.setUserExtend(userExtendVo);
			}
			// 保存数据 IUserPrivacyModule
			IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
					.newModule(IUserPrivacyModule.class);			
			UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
			// 保存
			UserPrivacy privacy = handler.load();
			// Stores the uid and password exactly as the caller passed them, not the userName or
			// password fields from the reply.
			privacy.setUserName(uid);
			privacy.setPassword(password);
			privacy.setVersion(version);
			privacy.setSid(vo.getSid());
			privacy.setRegisteAccount(vo.getPhoneNum());
			String nickname = vo.getNickName();
			// optString never yields null, so in practice the empty check matters: nickName ""
			// with userName "alice" stores "alice".
			if(nickname == null || nickname.equals("")) {
				nickname = vo.getUserName();				
			}
			privacy.setNickName(nickname);
			privacy.setPhotoUrl(vo.getIcon());
			// The int type is stored as text, so userType 2 becomes "2".
			privacy.setType(vo.getUserType() + "");
			privacy.setUid(vo.getUserId());
			privacy.setSex(vo.getSex());
			// Saved before returning; if save throws, the caller gets the exception even though
			// the server accepted the login.
			handler.save(privacy);
			return vo;
		} else if (JSONUtil.isExpired(res)) {
			// Reached only when isSuccess is false, so a reply is never treated as both successful
			// and expired.
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		}
		// Uses the server's rspmsg as the message, which is "" when the reply has none.
		throw new TTException(NetworkErrorCode.NET_LOGIN_FAILED.getCode(),
				res.optString("rspmsg"));
	}

	@Override
	public void logout() throws TTException {// 退出登录
		String ttRequest = JSONUtil.getTTRequest("ttRequest", null);
		
		// The body is only the prefix; concatenating with "" turns a null prefix into the text
		// "null".
		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/base/logout", "POST", ttRequest + "");
		// No expired branch here, so an expired session also surfaces as the unknown-error code.
		// The stored UserPrivacy is left untouched.
		if (!JSONUtil.isSuccess(res)) {
			throw new TTException(
					NetworkErrorCode.NET_LOGIN_UNKNOWN_ERROR.getCode(),
					res.optString("rspmsg"));
		}

	}

	@Override
	public void register(String uid, String username, String password) throws TTException {// 注册
		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		// The same username is sent as both nickName and userName, while uid is sent as the phone
		// number.
		sb.append("&nickName=").append(encodeParam(username));
		sb.append("&phoneNum=").append(encodeParam(uid));
		sb.append("&password=").append(encodeParam(password));
		sb.append("&userName=").append(encodeParam(username));
		// The icon is always blank and sex is always 0 at registration.
		sb.append("&icon=").append("");
		sb.append("&sex=").append(0);
		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/base/registerByPhone",
				"POST", sb.toString());

		if (JSONUtil.isSuccess(res)) {//完成注册，更新群组
			StringBuilder sb1 = new StringBuilder();
			sb1.append(JSONUtil.getTTRequest("ttGroupRequest", null));
			sb1.append("&phone=").append(encodeParam(uid));
			// The reply to this group update is ignored, so a failure here does not fail the
			// registration.
			HttpUtil.execRequest(
					"application/x-www-form-urlencoded;charset=UTF-8",
					NetworkConstants.Business_Host + "/group/updGrpMemberUidByPhone",
					"POST", sb1.toString());			
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		}else {
			throw new TTException(
					NetworkErrorCode.NET_REGISTER_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean checkIsRegistered(String phoneNum) throws TTException {// 检查账号是否已经注册
		Boolean b = false;

		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		sb.append("&phoneNum=").append(encodeParam(phoneNum));
		JSONObject res = HttpUtil
				.execRequest(
						"application/x-www-form-urlencoded;charset=UTF-8",
						NetworkConstants.Business_Host + "/base/checkUserByPhoneNum",
						"POST", sb.toString());
		// data == 1 is tested before isSuccess, so any reply carrying data 1 returns true. A
		// successful reply with any other data value returns false. Expired replies take the
		// generic failure branch.
		if (res.optInt("data") == 1) {// 1表示存在
			return true;
		} else if (JSONUtil.isSuccess(res)) {
			return false;
		} else {
			throw new TTException(
					NetworkErrorCode.NET_CHECKISREGISTERED_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean addConcacts(ContactVo vo) throws TTException {// 增加好友
		// Returns false on every call without sending a request.
		Boolean flag = false;
		return flag;
	}

	@Override
	public Boolean sendSms(String sendNum, String reciveNum, String msg)
			throws TTException {// 发送短信验证码
		Boolean b = false;

		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		sb.append("&sendNum=").append(encodeParam(sendNum));
		sb.append("&reciveNum=").append(encodeParam(reciveNum));
		sb.append("&msg=").append(encodeParam(msg));

		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/sms/sendSms", "POST",
				sb.toString());
		// Either returns true or throws; this method never returns false.
		if (JSONUtil.isSuccess(res)) {
			return true;
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		} else {
			throw new TTException(
					NetworkErrorCode.NET_SENDSMS_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean changePasswordByPhoneNum(String phoneNum, String newPassword)
			throws TTException {// 忘记密码时根据手机号重置密码
		Boolean b = false;
		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		sb.append("&phoneNum=").append(encodeParam(phoneNum));
		// Touches no stored UserPrivacy, so this works without a prior login.
		sb.append("&newPassword=").append(encodeParam(newPassword));

		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host
						+ "/base/changePasswordByPhoneNum", "POST",
				sb.toString());
		if (JSONUtil.isSuccess(res)) {
			return true;
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		} else {
			throw new TTException(
					NetworkErrorCode.NET_SETPASSWORD_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean updateUserIcon(String iconRid) throws TTException {// 修改用户头像icon
		Boolean b = false;
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
				.newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule
				.getUserPrivacyHandler();
		// The current nickname and sex are resent unchanged alongside the new icon. The stored
		// record is not updated after success, so its photo URL keeps the old value.
		UserPrivacy privacy = handler.load();
		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		// A null stored nickname is encoded as the text "null" by encodeParam.
		sb.append("&nickName=").append(encodeParam(privacy.getNickName()));
		sb.append("&icon=").append(encodeParam(iconRid));
		sb.append("&sex=").append(privacy.getSex());

		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/base/updateIcon", "POST",
				sb.toString());

		if (JSONUtil.isSuccess(res)) {
			return true;
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		} else {
			throw new TTException(
					NetworkErrorCode.NET_UPDATEUSERICON_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean updateUserNickName(String nickname) throws TTException {// 修改用户昵称nickname
		Boolean b = false;
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
				.newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule
				.getUserPrivacyHandler();
		// The stored photo URL comes from the icon returned at login, so without a prior login
		// this sends whatever load yields.
		UserPrivacy privacy = handler.load();
		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null).concat(""));
		sb.append("&nickName=").append(encodeParam(nickname));
		sb.append("&icon=").append(encodeParam(privacy.getPhotoUrl()));
		sb.append("&sex=").append(privacy.getSex());

		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/base/changeUserInfo", "POST",
				sb.toString());
		if (JSONUtil.isSuccess(res)) {
			return true;
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		} else {
			throw new TTException(
					NetworkErrorCode.NET_UPDATEUSERICON_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}

	@Override
	public Boolean updateConcactInfo(String nickName, String spaceMemberId)
			throws TTException {// 修改好友昵称和归属group
		{
			Boolean b = false;
			// 先根据uid查询到phonenum
			IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance()
					.newModule(IUserPrivacyModule.class);
			UserPrivacyHandler handler = UserPrivacyModule
					.getUserPrivacyHandler();
			handler.load();
			StringBuilder sb = new StringBuilder();
			sb.append(JSONUtil.getTTRequest("ttRequest", null));
			// Two requests are needed: the contact is first fetched by spaceMemberId to get its
			// contactId, phoneNum and group ids, which the change request then repeats.
			sb.append("&contactUid=").append(encodeParam(spaceMemberId));

			JSONObject res = HttpUtil
					.execRequest(
							"application/x-www-form-urlencoded;charset=UTF-8",
							NetworkConstants.Business_Host + "/base/getContactByUid",
							"POST", sb.toString());
			if (JSONUtil.isSuccess(res)) {
				JSONObject contactObject = res.optJSONObject("data");
				// encodeParam uses String.valueOf, so the array goes out as its JSON text, for
				// example ["g1","g2"]; a missing array becomes "null".
				JSONArray jsonArray = contactObject.optJSONArray("contactGroupIds");			
				StringBuilder sb1 = new StringBuilder();
				sb1.append(JSONUtil.getTTRequest("ttRequest", null));
				sb1.append("&contactId=").append(encodeParam(contactObject.optString("contactId")));
				// The new nickname is sent in the userName field.
				sb1.append("&userName=").append(encodeParam(nickName));
				sb1.append("&phoneNum=").append(encodeParam(contactObject.optString("phoneNum")));
				sb1.append("&contactGroupIds=").append(encodeParam(jsonArray));
				JSONObject newRes = HttpUtil.execRequest(
						"application/x-www-form-urlencoded;charset=UTF-8",
						NetworkConstants.Business_Host + "/base/changeContactByPhone",
						"POST", sb1.toString());
				// The second reply has no expired check; any non-success becomes the update-friend
				// error with its rspmsg.
				if (JSONUtil.isSuccess(newRes)) {
					return true;
				}else {
					throw new TTException(
							NetworkErrorCode.NET_UPDATEFRIEND_FAILED.getCode(),
							newRes.optString("rspmsg"));
				}
			}else if (JSONUtil.isExpired(res)) {
				throw new TTException(
						NetworkErrorCode.NET_SESSION_FAILED.getCode(),
						NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			}else {
				throw new TTException(
						NetworkErrorCode.NET_UPDATEFRIEND_FAILED.getCode(),
						res.optString("rspmsg"));
			}			
		}
	}

	@Override
	public boolean createFeedback(String feedback) throws TTException {// 创建意见反馈
		// Encoded inline rather than through encodeParam. A null feedback skips encoding, and the
		// concatenation below sends "null". An encoding failure is only printed, leaving the raw
		// text to be sent.
		if (feedback != null) {
			try {
				feedback = URLEncoder.encode(feedback, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		String ttRequest = JSONUtil.getTTRequest("ttRequest", null);
		JSONObject res = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/feedback/saveFeedBack",
				"POST", ttRequest + "&suggestion=" + feedback);
		// The error carries the fixed description rather than rspmsg, and expired sessions are not
		// told apart.
		if (!JSONUtil.isSuccess(res)) {
			throw new TTException(
					NetworkErrorCode.NET_CREATEFEEDBACK_FAILED.getCode(),
					NetworkErrorCode.NET_CREATEFEEDBACK_FAILED
							.getDescription());
		}
		return true;
	}

	@Override
	public UserBaseVo getUserInfoByUid(String uid) throws TTException {// 根据UID获取用户信息
		UserBaseVo vo = null;
		// A null or empty uid returns null without any request, so callers must handle a null
		// result.
		if (uid != null && !"".equals(uid)) {
			vo = new UserBaseVo();
			StringBuilder sb = new StringBuilder();
			sb.append(JSONUtil.getTTRequest("ttRequest", null));
			sb.append("&uid=").append(encodeParam(uid));
			JSONObject res = HttpUtil.execRequest(
					"application/x-www-form-urlencoded;charset=UTF-8",
					NetworkConstants.Business_Host + "/base/getUserInfo",
					"POST", sb.toString());
			

			if (JSONUtil.isSuccess(res)) {
				JSONObject data = res.optJSONObject("data");
				vo.setIcon(data.optString("icon"));
				vo.setSex(data.optInt("sex"));
				vo.setUserType(data.optInt("userType"));
				vo.setRegisterType(data.optInt("registerType"));
				vo.setPhoneNum(data.optString("phoneNum"));
				vo.setEmail(data.optString("email"));
				vo.setNickName(data.optString("nickName"));
				vo.setUserName(data.optString("userName"));
				vo.setUserId(data.optString("userId"));
				vo.setUsergroup(data.optString("usergroup"));
				String sid = data.optString("sid");
				// The sid is set only when the reply carries a non-empty one, otherwise the new
				// vo's own default stays.
				if (sid != null && !"".equals(sid)) 
				{
					vo.setSid(sid);
				}
			} else if (JSONUtil.isExpired(res)) {
				throw new TTException(
						NetworkErrorCode.NET_SESSION_FAILED.getCode(),
						NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			} else if (res.optInt("rspcd") == 29) {
				// Only a reply whose rspcd is 29 passes the server message through; other failures
				// use the fixed description.
				throw new TTException(
						NetworkErrorCode.NET_GETALLNEWMC_FAILED.getCode(),  res.optString("rspmsg"));
			} else {
				throw new TTException(
						NetworkErrorCode.NET_GETALLNEWMC_FAILED.getCode(), NetworkErrorCode.NET_GETALLNEWMC_FAILED.getDescription());
			}

		}
		return vo;
	}
	
	@Override
	public Integer changePasswordByUIdAndOldPassword(String oldPassword,
			String newPassword) throws TTException {// 根据旧密码修改密码

		StringBuilder sb = new StringBuilder();
		sb.append(JSONUtil.getTTRequest("ttRequest", null));
		sb.append("&oldPassword=").append(encodeParam(oldPassword));
		sb.append("&newPassword=").append(encodeParam(newPassword));
		JSONObject res = HttpUtil.execRequest(
				"application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host
						+ "/base/changePasswordByUIdAndOldPassword", "POST",
				sb.toString());
		if (JSONUtil.isSuccess(res)) {
			int data = res.optInt("data");
			// Only 1 and 2 pass through; any other value, including a missing one that optInt
			// reads as 0, returns 0. For example, data 5 returns 0.
			if (data == 1)
				return 1;
			else if (data == 2)
				return 2;
			else
				return 0;
		} else if (JSONUtil.isExpired(res)) {
			throw new TTException(
					NetworkErrorCode.NET_SESSION_FAILED.getCode(),
					NetworkErrorCode.NET_SESSION_FAILED.getDescription());
		} else {
			throw new TTException(
					NetworkErrorCode.NET_SETPASSWORD_FAILED.getCode(),
					res.optString("rspmsg"));
		}
	}
	
	@Override
	public boolean LogPhoneUseInfo(String ua, String channel, String deviceId,String appVersion,String sdkVersion) throws TTException{//记录手机信息
		StringBuilder sb = new StringBuilder();
		// Unlike the other calls, this body has no getTTRequest prefix. appVersion is sent as
		// appId and sdkVersion as systemId.
		sb.append("ua=").append(encodeParam(ua));
		sb.append("&channel=").append(encodeParam(channel));
		sb.append("&deviceId=").append(encodeParam(deviceId));
		sb.append("&appId=").append(encodeParam(appVersion));
		sb.append("&systemId=").append(encodeParam(sdkVersion));
		// The reply is ignored, so the method returns true unless execRequest itself throws.
		HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host + "/param/phone/addPhoneUseInfo", "POST",
				sb.toString());
		return true;
	}

	/**
	 * Converts with String.valueOf and then form-encodes as UTF-8, so null becomes "null" and "a
	 * b&c" becomes "a+b%26c". UTF-8 is always available in Java, so the checked exception is
	 * rethrown unchecked rather than declared.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
