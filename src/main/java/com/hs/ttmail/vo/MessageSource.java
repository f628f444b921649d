/*
 * Maps each of seven message sources between its enum constant, an integer code from 1 to 7 and an
 * exact uppercase name string, and gives each a Chinese display label. The code and name lookups
 * fall back to WWW or 1 on input they do not recognise, so they never return null.
 */
package com.hs.ttmail.vo;

import java.io.Serializable;

/**
 * 邮件来源
 */
public enum MessageSource implements Serializable{

	WWW	{ public String getName(){ return "WWW";}	},
	PLUGIN	{ public String getName(){ return "PLUGIN"; }	},
	SMS	{ public String getName(){ return "SMS";}},				 //手机短信
	WAP	{ public String getName(){ return "WAP";}},				 //WAP
	MOBILEWEB	{ public String getName(){ return "MOBILEWEB";}},  //移动版
	MOBILEANDROID	{ public String getName(){ return "MOBILEANDROID";}},  //Android客户端
	MOBILEIPHONE	{ public String getName(){ return "MOBILEIPHONE";}};  //iPhone客户端

	/**
	 * Each of the seven constants overrides this with its own body, so a call on any constant
	 * returns that constant's literal name.
	 */
	public String getName() {
  		return this.getName();
  	}
	public static MessageSource getMessageSourceByCode(int code){
		MessageSource tempType = MessageSource.WWW;
		// Codes follow declaration order, so 6 gives MOBILEANDROID, while any other value such as
		// 0, 8 or -1 keeps the WWW default.
		switch(code){
			case 1:
				tempType = MessageSource.WWW;
				break;
			case 2:
				tempType = MessageSource.PLUGIN;
				break;
			case 3:
				tempType = MessageSource.SMS;
				break;
			case 4:
				tempType = MessageSource.WAP;
				break;
			case 5:
				tempType = MessageSource.MOBILEWEB;
				break;
			case 6:
				tempType = MessageSource.MOBILEANDROID;
				break;
			case 7:
				tempType = MessageSource.MOBILEIPHONE;
				break;	
		}
		return tempType;
	}
	
	public static int getMessageSourceCodeByType(MessageSource name){
		int tempType = 1;
		switch(name){
			case WWW:
				tempType = 1;
				break;
			case PLUGIN:
				tempType = 2;
				break;
			case SMS:
				tempType = 3;
				break;
			case WAP:
				tempType  = 4;
				break;
			case MOBILEWEB:
				tempType = 5;
				break;
			case MOBILEANDROID:
				tempType = 6;
				break;		
			case MOBILEIPHONE:
				tempType = 7;
				break;	

		}
		return tempType;
	}
	
	public static int getMessageSourceCodeByString(String name){
		int tempType = 1;
		// The comparison is exact and case-sensitive with name as the argument, so null or "wap"
		// matches nothing and yields 1, while "WAP" yields 4.
		if(MessageSource.WWW.getName().equals(name)){
			tempType = 1;
		}
		else if(MessageSource.PLUGIN.getName().equals(name)){
			tempType = 2;
		}
		else if(MessageSource.SMS.getName().equals(name)){
			tempType = 3;
		}
		else if(MessageSource.WAP.getName().equals(name)){
			tempType  = 4;
		}
		else if(MessageSource.MOBILEWEB.getName().equals(name)){
			tempType = 5;
		}
		else if(MessageSource.MOBILEANDROID.getName().equals(name)){
			tempType = 6;
		}
		else if(MessageSource.MOBILEIPHONE.getName().equals(name)){
			tempType = 7;
		}
		return tempType;
	}
	
	public static String toString(MessageSource tempType){
		String name = "示例网";
		// A null argument throws NullPointerException here; each constant maps to a fixed Chinese
		// or plain label.
		switch(tempType){
			case WWW:
				name =  "示例网";
				break;
			case PLUGIN:
				name =  "示例插件";
				break;
			case SMS:
				name =  "手机短信";
				break;
			case WAP:
				name =  "WAP";
				break;
			case MOBILEWEB:
				name =  "移动版";
				break;			
			case MOBILEANDROID:
				name =  "Android客户端";
				break;
			case MOBILEIPHONE:
				name =  "iPhone客户端";
				break;
		}
		return name;
	}
}
