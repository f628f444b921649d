/*
 * Holds a group id and name and writes them as JSON by hand. toJsonString builds the object text
 * with both values passed through quote. The tagged form wraps that text under one key, and
 * toString returns the same text as toJsonString.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A contact group: its id (the key of MailContactsVo.contacts) and its name.
 */
public class ContactGroupVo implements IBaseVo, Serializable {
	private static final long serialVersionUID = -4386024151529870235L;
	
	private String groupId;
	private String groupName;
	
	public ContactGroupVo() {
	}
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * For example {"groupId":"12","groupName":"家人"}; a null field is written as null.
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		// The keys are fixed literals; only the values go through quote, so the output always has
		// both keys in this order.
		sb.append("{\"groupId\":").append(quote(groupId))
		  .append(",\"groupName\":").append(quote(groupName))
		  .append("}");
		return sb.toString();
	}
	
	/**
	 * The same object wrapped under objTag, e.g. {"group":{...}}. A null or empty tag gives
	 * toJsonString().
	 */
	public String toJsonString(String objTag) {
		if (objTag == null || objTag.length() == 0) {
			return toJsonString();
		}
		// The tag is quoted the same way as the values, so a tag containing quotes still gives a
		// valid key.
		return "{" + JSONObject.quote(objTag) + ":" + toJsonString() + "}";
	}
	
	private static String quote(String value) {
		// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
		// characters, so a name containing a quote still gives valid JSON; null becomes the bare
		// literal null.
		return value == null ? "null" : JSONObject.quote(value);
	}
	
	public String toString() {
		return toJsonString();
	}
}
