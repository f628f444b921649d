/*
 * Converts between the mail and contact value objects and org.json objects, and builds the session
 * header string that prefixes server requests. Each value object has a writer, which turns it into
 * a JSONObject, and a reader, which rebuilds it with opt* getters so that missing keys fall back
 * to defaults. Nested types reuse these helpers: a MailExtVo holds two MailVo objects, each with
 * its attachments and author, plus a list of follower contacts. getTTRequest reads the stored
 * session id and the device's IPv4 addresses each time it is called. isSuccess and isExpired read
 * the response code from a server reply.
 */
package com.hs.ttmail.util;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.ModuleManager;
import com.hs.ttmail.TTMailApp;
import com.hs.ttmail.net.IUserPrivacyModule;
import com.hs.ttmail.net.intercepter.UserPrivacy;
import com.hs.ttmail.net.intercepter.UserPrivacyHandler;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.GroupMemberVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailVo;
import com.hs.ttmail.vo.MessageSource;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	
	/** HTTP Content-Type */
	public final static String HTTP_CONTENTTYPE = "application/x-www-form-urlencoded;charset=UTF-8";
	public final static String HTTP_CONTENTTYPE_GBK = "application/x-www-form-urlencoded;charset=GBK";
	
	/**
	 * Each of these two names selects a request variant in getTTRequest and also becomes the key
	 * before '=' in the string it returns.
	 */
	public final static String TTREQUEST = "ttRequest";
	public final static String TTGROUPREQUEST = "ttGroupRequest";
	
	/**
	 * Builds "type={...}" with the JSON written by hand, so values are not escaped. For type
	 * "ttRequest" the result starts with ttRequest={"sid":"..." and ends with
	 * "channel":"100000111"}. The two accepted types produce the same body and differ only in the
	 * prefix. The session id is looked up before the type is checked.
	 */
	public static String getTTRequest(String type, String chamel) throws TTException {
		
		// Default sid, used when no privacy handler exists or the stored privacy has no sid.
		String sid = "MTY0NzcyNTY1MDE0NzIubW1zLjEzMjEwMDAyMzMxNzYuNmMyOGJhY2VmMDVlZTg0YmI1NjZlOTZkY2M4MTM2ODM=";
		
		IUserPrivacyModule UserPrivacyModule = ModuleManager.getInstance().newModule(IUserPrivacyModule.class);
		UserPrivacyHandler handler = UserPrivacyModule.getUserPrivacyHandler();
		if (handler != null) {
			UserPrivacy privacy = handler.load();
			if (privacy != null && privacy.getSid() != null) {
				sid = privacy.getSid();
			}
		}
		
		// terminalType and requestTime are written unquoted as numbers, and the other values are
		// quoted; userAgent is always "" because getDeviceInfo returns an empty string.
		if (TTREQUEST.equals(type)) {	
			return type
					+ "={\"sid\":" + "\"" + sid + "\"" + "," + "\"terminalType\":"
					+ MessageSource
							.getMessageSourceCodeByType(MessageSource.MOBILEANDROID)
					+ "," + "\"userIp\":" + "\""
					+ getIps() + "\"" + ","
					+ "\"userAgent\":" + "\"" + getDeviceInfo() + "\"" + ","
					+ "\"requestTime\":" + System.currentTimeMillis() + ","
					+ "\"local\":" + "\"zh_CN\"" + ","
					+ "\"appversion\":" + "\""+TTMailApp.getInstance().appVersionName+"\"" + "," + "\"channel\":\"100000111\"" + "}";
		} else if (TTGROUPREQUEST.equals(type)) {
			return type
					+ "={\"sid\":" + "\"" + sid + "\"" + "," + "\"terminalType\":"
					+ MessageSource
							.getMessageSourceCodeByType(MessageSource.MOBILEANDROID)
					+ "," + "\"userIp\":" + "\""
					+ getIps() + "\"" + ","
					+ "\"userAgent\":" + "\"" + getDeviceInfo() + "\"" + ","
					+ "\"requestTime\":" + System.currentTimeMillis() + ","
					+ "\"local\":" + "\"zh_CN\"" + ","
					+ "\"appversion\":" + "\""+TTMailApp.getInstance().appVersionName+"\"" + "," + "\"channel\":\"100000111\"" + "}";
		}
		// Any other type, including null, ends here after the sid lookup has already run.
		throw new IllegalArgumentException("invalid type");
	}
	
	/**
	 * A missing or non-numeric "rspcd" reads as 0, so a null reply and a reply without a code both
	 * count as failure; only the value 1 counts as success.
	 */
	public static boolean isSuccess(JSONObject json) {
		boolean result = false;
		if (json != null) {
			int r = json.optInt("rspcd", 0);
			result = (r == 1);
		}
		return result;
	}
	
	/**
	 * Code 1000 marks an expired session, kept apart from the success code 1 checked in isSuccess.
	 */
	public static boolean isExpired(JSONObject json){
		if(json!=null) {
			int r = json.optInt("rspcd", 0);
			return (r == 1000);
		}
		return false;
	}
	
	/**
	 * Pairs names and values by index, so filedValues must be at least as long as filedNames or
	 * the loop throws ArrayIndexOutOfBoundsException. An empty name array returns null rather than
	 * "{}", and a JSONException also returns null after the stack trace is printed.
	 */
	public static String strArry2Json(String[] filedNames,
			Object[] filedValues) {
		String result = null;
		JSONObject jsonObj = new JSONObject();
		if (filedNames.length > 0) {
			for (int i = 0; i < filedNames.length; i++) {
				try {
					jsonObj.put(filedNames[i], filedValues[i]);
				} catch (JSONException e) {
					e.printStackTrace();
					return result;
				}
			}
			result = jsonObj.toString();
		}
		return result;
	}

	//从添加好友时返回的json信息中构建ContactVo对象
	public static ContactVo json2ContactVoFromAddTTContact(JSONObject jsonm,
			String userName, String phoneNum){
		// Only the ids, isRegUser and spellingName come from the reply; the nickname and phone
		// come from the caller, and the initials are derived from userName. A null reply still
		// returns a ContactVo, with just its defaults set.
		ContactVo vo = new ContactVo();
		if (jsonm != null) {
			vo.setContactUserId(jsonm.optString("contactUserId", ""));
			vo.setPhoneNum(phoneNum);
			vo.setNickName(userName);
			vo.setContactId(jsonm.optString("contactId", ""));
			vo.setIsRegUser(jsonm.optInt("isRegUser", 0));
			vo.setInitialsName(NameListProvider.getUserFWD(userName));
			vo.setSpellingName(jsonm.optString("spellingName", ""));
		}
		return vo;
	}
	
	/**
	 * ["a","b"] becomes the text ["a","b"]; elements are quoted but not escaped. A null or empty
	 * array gives "", not "[]".
	 */
	public static String joinArray(String []array) {
		if (array != null && array.length > 0) {
			final StringBuilder strb = new StringBuilder("[");
			for (String ele : array) {
				strb.append("\"").append(ele).append("\"").append(",");
			}
			strb.deleteCharAt(strb.length()-1);
			strb.append("]");
			return strb.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Each comma-separated entry must be "value|key": "Ann|123,Bob|456" gives
	 * {"123":"Ann","456":"Bob"}. An entry without '|' makes index 1 out of range and throws.
	 */
	public static String contacts2JSON (String contacts) {
		if (contacts != null && !contacts.equals("")) {
			String []cs = contacts.split(",");
			final StringBuilder b = new StringBuilder("{");
			for (String c : cs) {
				b.append("\"").append(c.split("\\|")[1]).append("\":\"").append(c.split("\\|")[0]).append("\",");
			}
			b.deleteCharAt(b.length()-1);
			b.append("}");
			return b.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Each element becomes a key mapped to an empty string, so {"a","b"} gives {"a":"","b":""};
	 * null or empty input gives "".
	 */
	public static String array2JsonMap(String []yes) {
		if (yes != null && yes.length != 0) {
			final StringBuilder b = new StringBuilder("{");
			for (String s : yes) {
				b.append("\"").append(s).append("\":\"\",");
			}
			b.deleteCharAt(b.length()-1);
			b.append("}");
			return b.toString();
		} else {
			return "";
		}
	}
	
	public static GroupMemberVo json2GroupMemberVo(JSONObject jo) {
		final GroupMemberVo cvo = new GroupMemberVo();
		if (jo != null) {
			cvo.setContactType(jo.optInt("contactType"));
			cvo.setContactUserId(jo.optString("contactUserId"));
			// A missing timestamp defaults to -1, giving a Date one millisecond before the epoch
			// rather than null.
			cvo.setCtime(new Date(jo.optLong("ctime", -1)));
			cvo.setItime(new Date(jo.optLong("itime", -1)));
			cvo.setJtime(new Date(jo.optLong("jtime", -1)));
			cvo.setUtime(new Date(jo.optLong("utime", -1)));
			cvo.setEmail(jo.optString("email"));
			cvo.setGroupId(jo.optString("groupId"));
			cvo.setGroupMemberId(jo.optString("groupMemberId"));
			cvo.setIcon(jo.optString("icon"));
			cvo.setInitialsName(jo.optString("initialsName"));
			cvo.setNickName(jo.optString("nickName"));
			cvo.setPhoneNum(jo.optString("phoneNum"));
			cvo.setPriv(jo.optString("priv"));
			cvo.setSpellingName(jo.optString("spellingName"));
			cvo.setStatus(jo.optString("status"));
		}
		return cvo;
	}
	
	/**
	 * A null array yields Collections.emptyList(), which cannot be added to, while a non-null
	 * array yields a mutable ArrayList. JSON null entries are skipped, but other non-object
	 * entries still add a blank member, because json2GroupMemberVo gets null.
	 */
	public static List<GroupMemberVo> jsonArray2ListGroupMemberVo(JSONArray data) {
		List<GroupMemberVo> list = new ArrayList<GroupMemberVo>();
		if (data == null) {
			list = Collections.emptyList();
		} else {
			for (int i =0;i<data.length();i++) {
				if(!data.isNull(i)){
					list.add(json2GroupMemberVo(data.optJSONObject(i)));
				}
			}
		}
		return list;
	}

	
	/**
	 * putOpt leaves out keys whose value is null, while isOnline goes through put. A null vo gives
	 * an empty object rather than null, so an author that is missing is written as {}.
	 */
	public static JSONObject  contactVO2Json(ContactVo vo) throws JSONException {
		JSONObject json = new JSONObject();
		if(vo != null) {
			json.put("isOnline", vo.getIsOnline());
			json.putOpt("isRegUser", vo.getIsRegUser());
			json.putOpt("contactType", vo.getContactType());
			json.putOpt("contactId", vo.getContactId());
			json.putOpt("contactUserId", vo.getContactUserId());
			json.putOpt("nickName", vo.getNickName());
			json.putOpt("icon", vo.getIcon());
			json.putOpt("email", vo.getEmail());
			json.putOpt("phoneNum", vo.getPhoneNum());
			json.putOpt("initialsName", vo.getInitialsName());
			json.putOpt("spellingName", vo.getSpellingName());
			json.putOpt("utime", vo.getUtime());
			json.putOpt("relation", vo.getRelation());
			json.putOpt("uNickName", vo.getuNickName());
			json.putOpt("distance", vo.getDistance());
			json.putOpt("dtime", vo.getDtime());
			json.putOpt("jtime", vo.getJtime());
			json.putOpt("status", vo.getStatus());
		}
		return json;
	}
	
	public static ContactVo json2ContactVo(JSONObject json) {
		final ContactVo vo = new ContactVo();
		if(json != null) {
			vo.setContactId(json.optString("contactId"));
			vo.setIsOnline(json.optInt("isOnline", 0));
			vo.setIsRegUser(json.optInt("isRegUser", 0));
			// contactType defaults to 1 here, unlike the 0 default used for the other ints, so an
			// empty object such as {} from a missing author reads back with contactType 1.
			vo.setContactType(json.optInt("contactType",1));
			vo.setContactUserId(json.optString("contactUserId"));
			vo.setNickName(json.optString("nickName"));
			vo.setIcon(json.optString("icon"));
			vo.setEmail(json.optString("email"));
			vo.setPhoneNum(json.optString("phoneNum"));
			vo.setInitialsName(json.optString("initialsName"));
			vo.setSpellingName(json.optString("spellingName"));
			vo.setUtime(json.optLong("utime"));
			vo.setRelation(json.optString("relation"));
			vo.setuNickName(json.optString("uNickName"));
			vo.setDistance(json.optString("distance"));
			vo.setDtime(json.optLong("dtime"));
			vo.setJtime(json.optLong("jtime"));
			vo.setStatus(json.optInt("status"));
		}
		return vo;
	}
	
	public static JSONObject mailAttachmentVo2Json(MailAttachmentVo vo) throws JSONException {
		JSONObject json = new JSONObject();
		if(vo != null) {
			json.putOpt("name", vo.getName());
			json.putOpt("rid",vo.getRid());
			json.putOpt("type", vo.getType());
			json.putOpt("size", vo.getSize());
			json.putOpt("ctime", vo.getCtime());
			json.putOpt("url", vo.getUrl());
			json.putOpt("isDownLoading", vo.isDownLoading());
			json.putOpt("progress", vo.getProgress());
		}
		return json;
	}
	
	/**
	 * optDouble gives NaN for a missing size; a null json returns null instead of a blank
	 * attachment.
	 */
	public static MailAttachmentVo json2MailAttachmentVol(JSONObject json) {
		MailAttachmentVo vo = null;
		if(json != null) {
			vo = new MailAttachmentVo();
			vo.setName(json.optString("name"));
			vo.setRid(json.optString("rid"));
			vo.setType(json.optString("type"));
			vo.setSize(json.optDouble("size"));
			vo.setCtime(json.optLong("ctime"));
			vo.setUrl(json.optString("url"));
			vo.setDownLoading(json.optBoolean("isDownLoading", false));
			vo.setProgress(json.optInt("progress",0));
		}
		return vo;
	}
	
	/**
	 * Returns null for a null mail, which makes putOpt in mailExtVo2Json leave out the "mail" or
	 * "lastReply" key. The attachments key is always written, as an empty array when there are
	 * none.
	 */
	public static JSONObject mailVo2Json(MailVo vo) throws JSONException {
		JSONObject json = null;
		if(vo != null) {
			json = new JSONObject();
			json.putOpt("pmid", vo.getPmid());
			json.putOpt("id", vo.getId());
			json.putOpt("title", vo.getTitle());
			json.putOpt("content", vo.getContent());
			json.putOpt("adder", vo.isAdder());
			List<MailAttachmentVo> list = vo.getAttachments();
			JSONArray array = new JSONArray();
			if (list != null && !list.isEmpty()) {
				for(int i=0;i<list.size();i++) {
					array.put(mailAttachmentVo2Json(list.get(i)));
				}					
			}
			
			json.putOpt("attachments", array);
			json.putOpt("from", vo.getFrom());
			json.putOpt("ctime", vo.getCtime());
			json.putOpt("utime", vo.getUtime());
			json.putOpt("author", contactVO2Json(vo.getAuthor()));
			json.putOpt("type", vo.getType());
			
			// The flags become numeric tags: star is 2 and trash is 1, so a starred trashed mail
			// gives [2,1]. json2MailVo maps them back by comparing their string forms.
			JSONArray tagArray = new JSONArray();
			if(vo.isStarMail())tagArray.put(2);
			if(vo.isTrashMail())tagArray.put(1);
			
			json.putOpt("tag", tagArray);
		}
		return json;
	}
	
	public static MailVo json2MailVo(JSONObject json) {
		MailVo vo = null;
		if (json != null) {
			vo = new MailVo();
			vo.setPmid(json.optString("pmid"));
			vo.setId(json.optString("id"));
			vo.setTitle(json.optString("title"));
			vo.setContent(json.optString("content"));
			vo.setAdder(json.optBoolean("adder"));
			
			JSONArray array = json.optJSONArray("attachments");
			List<MailAttachmentVo> list = new ArrayList<MailAttachmentVo>();
			// A non-object attachment element is added as null, since json2MailAttachmentVol
			// returns null for null input.
			if(array != null && array.length() > 0) {
				for(int i=0;i<array.length();i++) {
					list.add(json2MailAttachmentVol(array.optJSONObject(i)));
				}
			}
			vo.setAttachments(list);
			vo.setFrom(json.optString("from"));
			vo.setCtime(json.optLong("ctime"));
			vo.setUtime(json.optLong("utime"));
			
			// A missing author still produces a ContactVo with defaults, so after a round trip a
			// null author comes back non-null.
			vo.setAuthor(json2ContactVo(json.optJSONObject("author")));
			vo.setType(json.optString("type"));
			
			JSONArray tagArray = json.optJSONArray("tag");
			if(tagArray != null && tagArray.length() > 0) {
				for(int i=0;i<tagArray.length();i++) {
					String s = tagArray.optString(i);
					if("2".equals(s)) {
						vo.setStarMail(true);
					}else if("1".equals(s)) {
						vo.setTrashMail(true);
					}
				}
			}
		}
		return vo;
	}
	
	public static JSONObject mailExtVo2Json(MailExtVo vo) throws JSONException {
		JSONObject json = new JSONObject();
		if(vo != null) {
			json.putOpt("rtime", vo.getRtime());
			json.putOpt("utime", vo.getUtime());
			json.putOpt("mcount", vo.getMcount());
			json.putOpt("newMc", vo.getNewMc());
			json.putOpt("status", vo.getStatus());
			json.putOpt("dtime", vo.getDtime());
			json.putOpt("mail", mailVo2Json(vo.getMail()));
			json.putOpt("lastReply", mailVo2Json(vo.getLastReply()));
			json.putOpt("existAttachment", vo.isExistAttachment());
			json.putOpt("contacts", mailFollows2JsonArray(vo.getMailFollows()));
		}
		
		return json;
	}
	/**
	 * Returns null, not an empty list, for a null or empty array, which matches
	 * mailFollows2JsonArray writing null for an empty list. Each element must be a JSON object, or
	 * obj is null and the optString call throws.
	 */
	public static List<ContactVo> mailFollowJson2List(JSONArray array) {
		List<ContactVo> list = null;
		if(array != null && array.length() > 0) {
			list = new ArrayList<ContactVo>();
			for(int i=0;i<array.length();i++) {
				JSONObject obj = array.optJSONObject(i);
				ContactVo vo = new ContactVo();
				vo.setIcon(obj.optString("icon"));
				vo.setNickName(obj.optString("nickName"));
				list.add(vo);
			}
		}
		return list;
	}
	
	/**
	 * Uses put rather than putOpt, and returns null for a null contact.
	 */
	public static JSONObject Contatact2Json(ContactVo vo) throws JSONException {
		JSONObject obj = null;
		if(vo != null) {
			obj = new JSONObject();
			obj.put("nickName", vo.getNickName());
			obj.put("icon", vo.getIcon());
			obj.put("email", vo.getEmail());
			obj.put("phoneNum", vo.getPhoneNum());
			obj.put("initialsName", vo.getInitialsName());
			obj.put("spellingName", vo.getSpellingName());
			obj.put("uNickName", vo.getuNickName());
			obj.put("utime", vo.getUtime());
			obj.put("dtime", vo.getDtime());
			obj.put("jtime", vo.getJtime());
		}
		return obj;
	}
	/**
	 * Reads the same ten keys that Contatact2Json writes. It is an instance method and needs a
	 * non-null json.
	 */
	public ContactVo json2Contacts(JSONObject json){
		final ContactVo vo = new ContactVo();
		vo.setNickName(json.optString("nickName"));
		vo.setIcon(json.optString("icon"));
		vo.setEmail(json.optString("email"));
		vo.setPhoneNum(json.optString("phoneNum"));
		vo.setInitialsName(json.optString("initialsName"));
		vo.setSpellingName(json.optString("spellingName"));
		vo.setUtime(json.optLong("utime"));
		vo.setuNickName(json.optString("uNickName"));
		vo.setDtime(json.optLong("dtime"));
		vo.setJtime(json.optLong("jtime"));
		return vo;
		
	}
	
	/**
	 * Writes only icon and nickName for each follower, the same two keys that mailFollowJson2List
	 * reads back.
	 */
	public static JSONArray mailFollows2JsonArray(List<ContactVo> follows) throws JSONException {
		JSONArray array = null;
		if(follows != null && !follows.isEmpty()) {
			array = new JSONArray();
			for(int i=0;i<follows.size();i++) {
				ContactVo vo = follows.get(i);
				JSONObject obj = new JSONObject();
				obj.putOpt("icon", vo.getIcon());
				obj.putOpt("nickName", vo.getNickName());
				array.put(obj);
			}
		}
		return array;
	}
	
	/**
	 * Always returns a MailExtVo, even for null input; nested mails that are absent stay null
	 * because json2MailVo returns null for them.
	 */
	public static MailExtVo json2MailExtVo(JSONObject json) {
		MailExtVo vo = new MailExtVo();
		if (json != null) {
			vo.setRtime(json.optLong("rtime"));
			vo.setUtime(json.optLong("utime"));
			vo.setMcount(json.optInt("mcount"));
			vo.setNewMc(json.optInt("newMc"));
			vo.setStatus(json.optInt("status"));
			vo.setDtime(json.optLong("dtime"));
			vo.setMail(json2MailVo(json.optJSONObject("mail")));
			vo.setLastReply(json2MailVo(json.optJSONObject("lastReply")));
			vo.setExistAttachment(json.optBoolean("existAttachment"));
			vo.setMailFollows(mailFollowJson2List(json.optJSONArray("contacts")));
		}
		return vo;
	}

	private static String getIps() {
        StringBuilder ips = new StringBuilder();
        String ipst = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().contains(".")) {
                        ips.append(inetAddress.getHostAddress()).append(",");
                    }
                }
            }
            // Drops the trailing comma left by the loop; the length check keeps an empty builder
            // from throwing.
            if (ips.length() > 0) {
                ips.deleteCharAt(ips.length() - 1);
            }
        } catch (SocketException ex) {
            return ipst;
        }
        ipst = ips.toString();
        return ipst;
    }
	
	private static String getDeviceInfo() {
		String info = "";
		return info;
	}
}
