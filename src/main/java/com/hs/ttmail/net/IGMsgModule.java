package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;
import com.hs.ttmail.vo.ContactVo;

import java.util.List;

/**
 * Contact queries; the int codes for t, t_u and s_lc use 0 for "all", as documented below.
 */
public interface IGMsgModule extends IModule {

	/**
	 * Takes no filter arguments, unlike getTTContacts; UserTest reaches it by command path with
	 * none.
	 */
	public List<ContactVo> getGroupMembersInMyAllGrp() throws TTException;

	/**
	 * 此方法获取所有邮件联系人信息
	 * 
	 * @param t
	 *            t == 0 获取全部 t == 1 获取系统邮件联系人 t == 2 获取个人群组邮件联系人
	 * 
	 * @param s
	 *            起始ID,l_pmid
	 * @param n
	 *            获取的条数
	 * 
	 * @param t_u
	 *            用户类型 t_u == 0 获取全部 t_u == 1 获取自然人 t_u == 2 获取公司帐户
	 * 
	 * @param nhl
	 *            获取所有联系人,无论是否是同口号或者黑名单
	 * 
	 * @param s_lc
	 *            获取具体的小类 0 获取全部联系人 1 获取邮件联系人 2 获取摩天沟通联系人
	 * 
	 * @return 读取的联系人数目为 n 个或者0个
	 * 
	 * @throws TTException
	 */
	public List<ContactVo> getTTContacts(int t, int s, int n, int t_u, int nhl,
			int s_lc) throws TTException;

	/**
	 * 此方法增加一个好友到邮件联系人里面
	 * 
	 * @param u 用户ID
	 * 
	 * @param t
	 *            添加到邮件联系人里面 t = 0 添加到邮件联系人 t = 1 添加到摩天沟通联系人
	 */
	public ContactVo addOneTTContact(String u, String t) throws TTException;

	/**
	 * 获取联系人 1： 获取邮件联系人 2： 获取摩天沟通联系人
	 * 
	 * @param t_lc
	 *            类型
	 * 
	 * @param l
	 *            指定获取开始位置,定义缺省是0
	 * 
	 * @param n
	 *            取的数量，定义取的条数缺省是10
	 * 
	 * @return
	 */
	public List<ContactVo> getContactVosByUtime(long l, int n, int t_lc)
			throws TTException;

}
