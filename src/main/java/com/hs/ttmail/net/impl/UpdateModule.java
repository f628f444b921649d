/*
 * Asks the business host for the latest phone app release of the ttmail type and turns the JSON
 * reply into a Version, raising a TTException whose code tells an expired session apart from other
 * failures.
 */
package com.hs.ttmail.net.impl;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IUpdateModule;
import com.hs.ttmail.util.HttpUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.vo.EnumType;
import com.hs.ttmail.vo.Version;

import org.json.JSONObject;

public class UpdateModule implements IUpdateModule{
	/** 数据节点名称 */
	private final String JSON_DATA = "data";
	public UpdateModule(){
	}
	
	@Override
	public Version getAppUpInfo(String currentVersion) throws TTException {
		Version version = null;
		// The type parameter is appended to the form-encoded body built by JSONUtil.getTTRequest.
		String request = JSONUtil.getTTRequest("ttRequest",null);
		String type = EnumType.AppType.ttmail.name();
		JSONObject jsonObject = HttpUtil.execRequest(
				"application/x-www-form-urlencoded;charset=UTF-8",
				NetworkConstants.Business_Host
						+ "/app/phone/getPhoneAppInfo", "POST", request
						+ "&type=" + type);
		
		if (JSONUtil.isSuccess(jsonObject)) {
			JSONObject dataObject = jsonObject.optJSONObject(JSON_DATA);
			// A successful reply always yields a Version; if "data" is missing its fields stay
			// unset, and optString turns absent keys into empty strings.
			version = new Version();
			if (dataObject != null) {
				String changeText = dataObject.optString("desc");
				//去掉回车符(\r)
				if(changeText!=null && changeText.indexOf("\r") > -1){
					changeText = changeText.replaceAll("\r", "");
				}
				version.setDesc(changeText);
				version.setMustup(dataObject.optString("mustup"));
				version.setPubtime(dataObject.optString("pubtime"));
				version.setSize(dataObject.optString("size"));
				version.setUrl(dataObject.optString("url"));
				version.setVersion(dataObject.optString("version"));
			}
		} else {
			// An expired session maps to NET_SESSION_FAILED; every other failure maps to
			// NET_GETAPPUPINFO_FAILED.
			if (JSONUtil.isExpired(jsonObject))
				throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),NetworkErrorCode.NET_SESSION_FAILED.getDescription());
			else {
				throw new TTException(NetworkErrorCode.NET_GETAPPUPINFO_FAILED.getCode(),NetworkErrorCode.NET_GETAPPUPINFO_FAILED.getDescription());
			}
		}
		
		return version;
	}

}
