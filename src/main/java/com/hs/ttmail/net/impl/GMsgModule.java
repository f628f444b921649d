/*
 * Calls contact and group endpoints on the business host and turns their JSON replies into
 * ContactVo objects. Each request starts from the form-encoded string built by
 * JSONUtil.getTTRequest, appends its own parameters and is posted through HttpUtil.execRequest. A
 * successful reply's data array is mapped element by element through initContactVo, which uses
 * initContactGroupIds for the group list. An expired session becomes NET_SESSION_FAILED, and any
 * other failure becomes a fixed error code. addOneTTContact refuses the logged-in user's own
 * number before contacting the server.
 */
package com.hs.ttmail.net.impl;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IGMsgModule;
import com.hs.ttmail.util.HttpUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.util.TTUtil;
import com.hs.ttmail.vo.ContactVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GMsgModule implements IGMsgModule {

	/**
	 * Key holding each reply's payload: an array for the contact lists and an object for
	 * addContact.
	 */
	private final String DATA = "data";
	@Override
	public List<ContactVo> getContactVosByUtime(long utime, int size, int flag)
			throws TTException {
		List<ContactVo> infoVos = null;
		String params = JSONUtil.getTTRequest("ttRequest", null);
		params+="&utime="+utime+"&size="+size+"&flag="+flag;
		JSONObject json = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8", NetworkConstants.Business_Host+"/base/getContactVosByUtime", "POST", params);
		if(JSONUtil.isSuccess(json)){
			JSONArray infoArray = json.optJSONArray(DATA);
			if(infoArray!= null){
				infoVos = new ArrayList<ContactVo>();
				for(int i=0;i<infoArray.length();i++){
					// optJSONObject returns null for an element that is not an object, and
					// initContactVo then returns null, so the list can contain null entries.
					ContactVo  infoVo = initContactVo(infoArray.optJSONObject(i));
					infoVos.add(infoVo);
				}
			}		
		}else{
			// Expiry is checked only after isSuccess fails, which separates a lapsed session from
			// other failures. Other failures here reuse the group-members error code.
			if(JSONUtil.isExpired(json)){
				throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
						NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			}else{
				throw new TTException(NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getCode(),
						NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getDescription());
			}
		}
		return infoVos;
	}

	/**
	 * 获取所有群组中的成员联系人信息
	 */
	@Override
	public List<ContactVo> getGroupMembersInMyAllGrp()throws TTException{
		List<ContactVo> infoVos = null;
		String params = JSONUtil.getTTRequest("ttGroupRequest", null);
		JSONObject json = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8", NetworkConstants.Business_Host+"/group/getGroupMembersInMyAllGrp", "POST", "" + params);
		
		if(JSONUtil.isSuccess(json)){
			JSONArray infoArray = json.optJSONArray(DATA);
			if(infoArray!= null){
				infoVos = new ArrayList<ContactVo>();
				for(int i=0;i<infoArray.length();i++){
					ContactVo  infoVo = initContactVo(infoArray.optJSONObject(i));
					infoVos.add(infoVo);
				}
			}		
		}else{
			if(JSONUtil.isExpired(json)){
				throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
						NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			}else{
				throw new TTException(NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getCode(),
						NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getDescription());
			}
		}
		return infoVos;
	}
	
	@Override
	public List<ContactVo> getTTContacts(int withContact, int withGroup,
			int groupScope, int withMe, int isSort, int byCache)
			throws TTException {
		List<ContactVo> infoVos = null;
		String params = JSONUtil.getTTRequest("ttRequest", null);
		params+="&withContact="+withContact+"&withGroup="+withGroup+"&groupScope="+groupScope+"&withMe="+withMe+"&isSort="+isSort+"&byCache="+byCache;
		JSONObject json = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8", NetworkConstants.Business_Host+"/adaptor/getMyContacts", "POST", params);
		if(JSONUtil.isSuccess(json)){
			JSONArray infoArray = json.optJSONArray(DATA);
			if(infoArray!= null){
				infoVos = new ArrayList<ContactVo>();
				for(int i=0;i<infoArray.length();i++){
					ContactVo  infoVo = initContactVo(infoArray.optJSONObject(i));
					infoVos.add(infoVo);
				}
			}		
		}else{
			if(JSONUtil.isExpired(json)){
				throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
						NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			}else{
				throw new TTException(NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getCode(),
						NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getDescription());
			}
		}
		return infoVos;
	}
	
	/**
	 * Missing keys fall back to org.json defaults: an empty string for optString and 0 for optLong
	 * and optInt, so a sparse object still yields a ContactVo. A null data object gives null.
	 */
	public ContactVo initContactVo(JSONObject data){
		ContactVo contactVo = null;
		if(data != null){
			contactVo = new ContactVo();
			contactVo.setIcon(data.optString("icon"));
			contactVo.setUtime(data.optLong("utime"));
			String [] groupId = initContactGroupIds(data.optJSONArray("contactGroupIds"));
			contactVo.setContactGroupIds(groupId);
			contactVo.setRelation(data.optString("relation"));
			contactVo.setSpellingName(data.optString("spellingName"));
			contactVo.setuNickName(data.optString("uNickName"));
			contactVo.setIsOnline(data.optInt("isOnline"));
			contactVo.setContactUserId(data.optString("contactUserId"));
			contactVo.setIsRegUser(data.optInt("isRegUser"));
			contactVo.setPhoneNum(data.optString("phoneNum"));
			contactVo.setDistance(data.optString("distance"));
			contactVo.setContactId(data.optString("contactId"));
			contactVo.setNickName(data.optString("nickName"));
			contactVo.setEmail(data.optString("email"));
			contactVo.setContactType(data.optInt("contactType"));
			contactVo.setInitialsName(data.optString("initialsName"));
		}
		return contactVo;
	}
	
	/**
	 * Each element goes through optString, so numeric ids become text; for example, [12, "a"]
	 * gives {"12", "a"}. A null or empty array gives null rather than an empty array.
	 */
	public String[] initContactGroupIds(JSONArray contactGroupIds){
		String [] str = null;
		if(contactGroupIds!=null&&contactGroupIds.length()>0){
			str = new String[contactGroupIds.length()];
			for(int i=0;i<contactGroupIds.length();i++){
				str[i] = contactGroupIds.optString(i);
			}	
		}
		return str;
	}

	@Override
	public ContactVo addOneTTContact(String name, String phoneNum) throws TTException {
		boolean isLoginer = TTUtil.checkIsLoginer(phoneNum);
		if(isLoginer){
			//添加自己为联系人
			TTException tte = new TTException("不能添加自己为联系人!");
			throw tte;
		}
		
		// fileds and values are parallel arrays: the entries at each index form one key/value pair
		// in the contact JSON, here nickName=name and phoneNum=phoneNum.
		String[] fileds = {"nickName","phoneNum"};//addVo字段
		String[] values = {name,phoneNum};
		String params = JSONUtil.getTTRequest("ttRequest", null);//ttrequest
		String addVo = JSONUtil.strArry2Json(fileds,values);//json格式的addVo
		params+="&contact="+addVo;
		
		JSONObject json = HttpUtil.execRequest("application/x-www-form-urlencoded;charset=UTF-8", NetworkConstants.Business_Host+"/base/addContact", "POST", params);
		
		if(JSONUtil.isSuccess(json)){
			JSONObject jobj = json.optJSONObject(DATA);
			return JSONUtil.json2ContactVoFromAddTTContact(jobj,name,phoneNum);
		}else{
			if(JSONUtil.isExpired(json)){
				throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode()
						, NetworkErrorCode.NET_SESSION_FAILED.getDescription());
				
			}else{
				// When rspcd is 0, or absent because optInt defaults to 0, the server's rspmsg
				// text becomes the message; any other code uses the generic description.
				if(json.optInt("rspcd")==0){
					throw new TTException(NetworkErrorCode.NET_GETALLNEWMC_FAILED.getCode()
							, json.optString("rspmsg"));
				}else{
					
					throw new TTException(NetworkErrorCode.NET_GETALLNEWMC_FAILED.getCode()
							, NetworkErrorCode.NET_GETALLNEWMC_FAILED.getDescription());
				}
			}
		}
	}
}
