/*
 * Requests the news mail endpoint on the business host through NewsMailHttpUtil, with sid and uid
 * joined into the query string by plain concatenation.
 */
package com.hs.ttmail.net.impl;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.net.INewsMail;
import com.hs.ttmail.util.NewsMailHttpUtil;

public class NewsMail implements INewsMail{

	/**
	 * 获取信箱
	 */
	@Override
	public void getNewsMail(String sid,String uid) throws TTException {
		String	url = NetworkConstants.Business_Host
						+ "/news/mail?";
		String params = "sid=" + sid + "&uid="
				+uid;
		NewsMailHttpUtil.execRequest(url+params);
	}

}
