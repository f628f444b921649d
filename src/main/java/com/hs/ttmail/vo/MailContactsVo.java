/*
 * Holds a user's contact data as group lists, contacts keyed by group ID and group member lists
 * keyed by string, and is Java-serializable. Its JSON form, from toJson and toString, covers only
 * contactGroups; groups, contacts and groupMembers are not written.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MailContactsVo implements Serializable{
	private static final long serialVersionUID = -920234848626075104L;
	
	/**
	 * 联系人分组列表
	 */
	private List<ContactGroupVo> contactGroups = null;
	
	
	private List<ContactGroupVo> groups = null; 
	
	/**
	 * 所有联系人信息列表
	 * Map<String,List<ContactVo>>
	 * Key:联系人分组ID，联系人分组列表第一个默认为系统默认分组ID，其它的自定义分组ID在可变数组groups中
	 * value:该分组下的联系人列表
	 */
	private Map<String,List<ContactVo>> contacts = null;
	
	/**
	 * 所有群成员信息(只包含群主ID及群成员ID)
	 */
	private Map<String,List<ContactVo>> groupMembers = null;

	//field getter and setter
	
	public List<ContactGroupVo> getContactGroups() {
		return contactGroups;
	}


	public void setContactGroups(List<ContactGroupVo> contactGroups) {
		this.contactGroups = contactGroups;
	}


	public List<ContactGroupVo> getGroups() {
		return groups;
	}


	public void setGroups(List<ContactGroupVo> groups) {
		this.groups = groups;
	}


	public Map<String, List<ContactVo>> getContacts() {
		return contacts;
	}


	public void setContacts(Map<String, List<ContactVo>> contacts) {
		this.contacts = contacts;
	}


	public Map<String, List<ContactVo>> getGroupMembers() {
		return groupMembers;
	}


	public void setGroupMembers(Map<String, List<ContactVo>> groupMembers) {
		this.groupMembers = groupMembers;
	}


	public String normDesc() {
		// Returns null in every case.
		return null;
	}

	/**
	 * list->json
	 */
	public String toJson(){
		// Delegates to toString, which builds the JSON.
		return toString();
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{\"contactGroups\":[");
		// A null or empty list both give {"contactGroups":[]}; group objects are joined with
		// commas.
		if(contactGroups == null){
			sb.append("");
		}else{
			for(ContactGroupVo gvo:contactGroups){
				// A comma is added only when the previous character is not the opening bracket, so
				// two groups A and B give {"contactGroups":[A,B]} with no leading comma.
				if (sb.charAt(sb.length() - 1) != '[') sb.append(",");
				sb.append(gvo.toJsonString());
			}
		}
		sb.append("]}");
		
		return sb.toString();
	}
}
