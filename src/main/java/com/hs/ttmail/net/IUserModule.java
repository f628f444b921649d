package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.UserBaseVo;

/**
 * 
 * 用户操作的接口
 * 
 */
public interface IUserModule extends IModule {
	/**
	 * Sends device details (title, phoneModel, api, EsotericaInfo, imei) and returns a boolean.
	 * Login below takes an account string, a password and the app version name; UserTest passes a
	 * phone number as the account and TTMailApp.getAppVersionName for the version. Several methods
	 * return boxed Boolean or Integer rather than primitives; a boxed result can be null, and
	 * unboxing a null throws NullPointerException, so callers that assign it to boolean or int
	 * should check for null first.
	 */
	public boolean LogPhoneUseInfo(String title, String phoneModel, String api,
			String EsotericaInfo, String imei) throws TTException;

	/**
	 * 
	 * @param content
	 *            反馈内容
	 * @return false 失败，true 成功
	 * @throws TTException
	 */
	public boolean createFeedback(String content) throws TTException;

	/**
	 * 根据手机
	 * 
	 * @param userAccount
	 *            用户账号
	 * @param userPwd
	 *            用户密码
	 * @param versionName
	 * @return
	 * @throws TTException
	 */
	public UserBaseVo login(String userAccount, String userPwd, String versionName)
			throws TTException;

	/**
	 * 用户注销接口
	 * 
	 * @throws TTException
	 */
	public void logout() throws TTException;

	/**
	 * 
	 * @param userAccount
	 *            用户帐号
	 * @param versionName
	 *            系统版本
	 * @param imei
	 * @throws TTException
	 * 
	 */
	public void register(String userAccount, String versionName, String imei)
			throws TTException;

	/**
	 * 更改用户头像
	 * 
	 * @param iconUrl
	 *            头像URL
	 * @return
	 * @throws TTException
	 */
	public Boolean updateUserIcon(String iconUrl) throws TTException;

	/**
	 * 修改昵称
	 * 
	 * @param nickName
	 *            昵称
	 * @return
	 * @throws TTException
	 */
	public Boolean updateUserNickName(String nickName) throws TTException;

	/**
	 * 通过手机号发送短信
	 * 
	 * @param phone
	 *            电话
	 * @param uid
	 *            用户 ID
	 * @param pwd
	 *            邀请码
	 * @return
	 * @throws TTException
	 */
	public Boolean sendSms(String phone, String uid, String pwd)
			throws TTException;

	/**
	 * 通过手机号检查用户 是否已经注册
	 * 
	 * @param phoneNum
	 * @return
	 * @throws TTException
	 */
	public Boolean checkIsRegistered(String phoneNum) throws TTException;

	/**
	 * 通过手机号设置或修改密码
	 * 
	 * @param phoneNum
	 * @param pwd
	 * @return
	 * @throws TTException
	 */
	public Boolean changePasswordByPhoneNum(String phoneNum, String pwd)
			throws TTException;

	/**
	 * 通过原密码设置或修改密码
	 * 
	 * @param password
	 * @param oldPassword
	 * @return
	 * @throws TTException
	 */
	public Integer changePasswordByUIdAndOldPassword(String password,
			String oldPassword) throws TTException;

	/**
	 * 通过用户id获取用户信息
	 * 
	 * @param uid
	 * @return
	 * @throws TTException
	 */
	public UserBaseVo getUserInfoByUid(String uid) throws TTException;

	/**
	 * 添加用户
	 * 
	 * @param contact
	 * @return
	 * @throws TTException
	 */
	public Boolean addConcacts(ContactVo contact) throws TTException;

	/**
	 * 更新用户
	 * 
	 * @param userId
	 * @param contactId
	 * @return
	 * @throws TTException
	 */
	public Boolean updateConcactInfo(String userId, String contactId)
			throws TTException;

}
