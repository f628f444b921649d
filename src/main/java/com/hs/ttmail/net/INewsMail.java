package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;

/**
 * 
 * 新闻邮接口
 */
public interface INewsMail extends IModule {

	/**
	 * 
	 * @param uId
	 *            用户id
	 * @param objectId
	 *            新闻id
	 * @throws TTException
	 */
	public void getNewsMail(String uId,String objectId) throws TTException;
}
