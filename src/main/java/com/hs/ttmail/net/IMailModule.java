package com.hs.ttmail.net;

import com.hs.tt.exception.TTException;
import com.hs.tt.module.IModule;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.LocaltionVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailTagVo;
import com.hs.ttmail.vo.MailVo;

import java.util.List;
import java.util.Map;

/**
 * 
 * 邮件管理接口，为基础类，包含与邮件的基础常用操作
 */
public interface IMailModule extends IModule {

	/**
	 * 发送邮件
	 * 
	 * @param topic
	 *            主题
	 * @param content
	 *            正文
	 * @param plocale
	 *            地理位置
	 * @param receivers
	 *            收件人
	 * @param lco
	 *            位置信息
	 * @param mailsize
	 *            大小
	 * @return 返回发送后的邮件实体
	 * @throws TTException
	 */
	public MailVo sendMail(String topic, String content, String plocale,
			String[] receivers, LocaltionVo lco, int mailsize)
			throws TTException;

	/**
	 * 读取邮件
	 * 
	 * @param timePoint
	 *            邮件读取的时间点（毫秒数值）
	 * @param count
	 *            要读取的邮件数量
	 * @param order
	 *            -1:逆向，1:顺向
	 * @return
	 * @throws TTException
	 */
	public List<MailExtVo> getMailsByTimePoint(long timePoint, int count,
			int order) throws TTException;

	/**
	 * 通过时间点获取邮件附件列表
	 * 
	 * @param timePoint
	 *            邮件读取的时间点（毫秒数值）
	 * @param userId
	 *            发件人
	 * @param count
	 *            返回邮件附件个数
	 * @param order
	 *            读取的顺序（1:顺序，-1:逆序）
	 * @param space
	 *            邮件大小索引
	 * @return
	 * @throws TTException
	 */
	public List<MailAttachmentVo> getAttachmentsByTimePoint(long timePoint,
			String userId, int count, int order, int space) throws TTException;

	/**
	 * 获取邮件内容
	 * 
	 * @param pmids
	 *            指定条目，数组
	 * @param timePoint
	 *            时间点
	 * @param count
	 *            获取的条目数
	 * @param order
	 *            排列（1：顺向，2：逆向）
	 * @return
	 */
	public List<MailVo> getDetailByTimePoint(String[] pmids, long timePoint,
			int count, int order) throws TTException;

	/**
	 * 获取邮件联系人
	 * 
	 * @return
	 */
	public List<ContactVo> getMyMailContactList() throws TTException;

	/**
	 * 获取邮件联系人和自己的群组列表合并(去重)
	 */
	public List<ContactVo> getGroupContactAndMailContact(int dataScope,
			int groupScope, int withMe, int isSort, int byCache) throws TTException;

	/**
	 * 删除邮件
	 * 
	 * @param mailId
	 *            邮件PMid
	 * @return
	 * @throws TTException
	 */
	public boolean deleteMail(String mailId) throws TTException;

	/**
	 * 获取关注人
	 * 
	 * @param mailId
	 * @return
	 * @throws TTException
	 */
	public List<ContactVo> getFollowers(String mailId) throws TTException;

	/**
	 * 返回已经删除的邮件列表
	 * 
	 * @param userId
	 * @param pmids
	 * @return
	 * @throws TTException
	 */
	public List<String> getDelMailsByPmids(String userId, String[] pmids)
			throws TTException;

	/**
	 * 增加标签
	 * 
	 * @param mailId
	 * @return
	 * @throws TTException
	 */
	public boolean addStar(String mailId) throws TTException;

	/**
	 * 取消标签
	 * 
	 * @param mailId
	 * @return
	 * @throws TTException
	 */
	public boolean removeStar(String mailId) throws TTException;

	/**
	 * 获取未读邮件数量
	 */
	public void getUnreadMailsCount() throws TTException;

	/**
	 * 获取集合时间范围内的数据
	 * 
	 * @param start
	 * @param end
	 * @return
	 * @throws TTException
	 */
	public List<MailExtVo> getMailsByTime(long start, long end)
			throws TTException;

	/**
	 * 添加回复邮件
	 * 
	 * @param mailId
	 * @param receivers
	 * @param content
	 * @return
	 * @throws TTException
	 */
	public boolean addReply(String mailId, String[] receivers, String content,
			LocaltionVo locaiton) throws TTException;

	/**
	 * 添加回收站
	 * 
	 * @param mailId
	 * @return
	 * @throws TTException
	 */
	public boolean addTrash(String mailId) throws TTException;

	/**
	 * 移除回收站
	 * 
	 * @param mailId
	 * @return
	 * @throws TTException
	 */
	public boolean removeTrash(String mailId) throws TTException;

	/**
	 * 获取回复列表
	 * 
	 * @param userId
	 * @param offSet
	 * @param maxCount
	 * @return
	 * @throws TTException
	 */
	public List<MailExtVo> getMailsBetween2Users(String userId, int offSet,
			int maxCount) throws TTException;

	/**
	 * 分页获取邮件
	 * 
	 * @param type
	 * @param offSet
	 * @param maxCount
	 * @return
	 * @throws TTException
	 */
	public List<MailVo> getMailsByPage(String type, int offSet, int maxCount)
			throws TTException;

	/**
	 * 绑定用户啊
	 * @param mailId
	 * @param userIds
	 * @return
	 * @throws TTException
	 */
	public List<ContactVo> addFollowers(String mailId, String[] userIds)
			throws TTException;

	/**
	 * 解绑用户
	 * 
	 * @param mailId
	 * @param userId
	 * @return
	 * @throws TTException
	 */
	public boolean deleteFollower(String mailId, String userId)
			throws TTException;

	/**
	 * 根据标签获取邮件
	 * @param tagId
	 * @param offSet
	 * @param maxCount
	 * @return
	 * @throws TTException
	 */
	public List<MailExtVo> getMailListByTag(String tagId, Integer offSet,
			Integer maxCount) throws TTException;

	/**
	 * 根据标签和时间获取 邮件
	 * @param tagId
	 * @param timePoint
	 * @param count
	 * @param order
	 * @return
	 * @throws TTException
	 */
	public List<MailExtVo> getMailListByTagAndTime(String tagId,
			Long timePoint, Integer count, Integer order) throws TTException;

	/**
	 * 获取标签
	 * @param offSet
	 * @param maxCount
	 * @return
	 * @throws TTException
	 */
	public List<MailTagVo> getTags(int offSet, int maxCount) throws TTException;

	/**
	 * 获取新邮件数量
	 * @return
	 * @throws TTException
	 */
	public Map<String, String> getMailNewCountByTag() throws TTException;

	/**
	 * 获取各标签的邮件数量
	 * @return
	 * @throws TTException
	 */
	public Map<String, String> getMailCountByTag() throws TTException;

	/**
	 * 从新获取最后的邮件
	 * @param pmid
	 * @return
	 * @throws TTException
	 */
	public boolean refreshRtime(String pmid) throws TTException;

	/**
	 * 根据经纬度获取位置信息
	 * @param lon
	 * @param lat
	 * @param radius
	 * @param limit
	 * @return
	 * @throws TTException
	 */
	public List<LocaltionVo> getLocationPoiList(double lon, double lat,
			int radius, int limit) throws TTException;

}
