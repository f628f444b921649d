/*
 * Holds the string keys that name commands for CommandCenter; AutoLoginIntercepter passes two of
 * them to executeCommand. Each key is APPLICATION_URI, then a module segment ending in a slash,
 * then a method name. Keys in one module therefore share a prefix and differ only in the last
 * segment. The class has only static constant strings and holds no state.
 */
package com.hs.ttmail.ui;

/**
 * 命令列表
 *
 */
public class TopicBoxCommandList {
    /**
     * Root prefix of every key. Changing it changes all keys below, because each one is
     * concatenated from it.
     */
    public static final String APPLICATION_URI = "/ttmail/";

    /**************************************************************************
     * 下载模块 开始
     ***************************************************************************/
    public static final String DOWNLOAD_NET_MODULE_URL = APPLICATION_URI
            + "IDownloadModule/";
    /**
     * Resolves to "/ttmail/IDownloadModule/downloadUrlResourceByProgress".
     */
    public static final String DOWNLOAD_NET_MODULE_DOWNLOADURLRESOURCEBYPROGRESS_URL = DOWNLOAD_NET_MODULE_URL
            + "downloadUrlResourceByProgress";
    
    /**************************************************************************
     * 邮件模块 开始
     ***************************************************************************/
    public static final String MAIL_NET_MODULE_URL = APPLICATION_URI
            + "IMailModule/";

    /**
     * All mail keys start with "/ttmail/IMailModule/"; this one resolves to
     * "/ttmail/IMailModule/getMailsByPage".
     */
    public static final String MAIL_NET_MODULE_GETMAILSBYPAGE = MAIL_NET_MODULE_URL
            + "getMailsByPage";
    // 获得指定邮件的所有跟随者
    public static final String MAIL_NET_MODULE_GETFOLLOWERS = MAIL_NET_MODULE_URL
            + "getFollowers";
    // 添加跟随者
    public static final String MAIL_NET_MODULE_ADDFOLLOWERS = MAIL_NET_MODULE_URL + "addFollowers";
    // 删除跟随者
    public static final String MAIL_NET_MODULE_DELETEFOLLOWER = MAIL_NET_MODULE_URL
            + "deleteFollower";
    // 置顶
    public static final String MAIL_NET_MODULE_ADDSTAR = MAIL_NET_MODULE_URL + "addStar";
    // 取消置顶
    public static final String MAIL_NET_MODULE_REMOVESTAR = MAIL_NET_MODULE_URL + "removeStar";
    // 放入垃圾箱
    public static final String MAIL_NET_MODULE_ADDTRASH = MAIL_NET_MODULE_URL + "addTrash";
    // 从垃圾箱中取消
    public static final String MAIL_NET_MODULE_REMOVETRASH = MAIL_NET_MODULE_URL + "removeTrash";
    // 删除邮件，服务器上永久删除
    public static final String MAIL_NET_MODULE_DELETEMAIL = MAIL_NET_MODULE_URL + "deleteMail";
    // 添加回复, 回复邮件插入
    public static final String MAIL_NET_MODULE_ADDREPLY = MAIL_NET_MODULE_URL + "addReply";
    // 获得标记
    public static final String MAIL_NET_MODULE_GETTAGS = MAIL_NET_MODULE_URL + "getTags";
    // 获得指定标记的邮件
    public static final String MAIL_NET_MODULE_GETMAILLISTBYTAG = MAIL_NET_MODULE_URL + "getMailListByTag";
    // 根据标签和老的最近访问时间获得邮件列表
    public static final String MAIL_NET_MODULE_GETMAILLISTBYTAGANDTIME = MAIL_NET_MODULE_URL + "getMailListByTagAndTime";
    //根据标签得到未查看的邮件数量
    public static final String MAIL_NET_MODULE_GETMAILNEWCOUNTBYTAG =  MAIL_NET_MODULE_URL + "getMailNewCountByTag";
    //获得标签的总邮件数
    public static final String MAIL_NET_MODULE_GETMAILCOUNTBYTAG = MAIL_NET_MODULE_URL + "getMailCountByTag";

    // 刷新邮件的访问时间
    public static final String MAIL_NET_MODULE_REFRESHRTIME = MAIL_NET_MODULE_URL + "refreshRtime";
    //根据邮件.id,获得多个邮件信息
    public static final String MAIL_NET_MODULE_GETDELMAILSBYPMIDS = MAIL_NET_MODULE_URL + "getDelMailsByPmids";

    //根据邮件时间戳即邮件id获取邮件的初始内容以及此邮件之后的评论内容
    public static final String MAIL_NET_MODULE_GETDETAILBYTIMEPOINT = MAIL_NET_MODULE_URL + "getDetailByTimePoint";

    /**
     * Only the final segment tells this key apart from getDetailByTimePoint above; it resolves to
     * "/ttmail/IMailModule/getMailsByTimePoint".
     */
    public static final String MAIL_NET_MODULE_GETMAILSBYTIMEPOINT = MAIL_NET_MODULE_URL + "getMailsByTimePoint";

    /**
     * Resolves to "/ttmail/IMailModule/getAttachmentsByTimePoint".
     */
    public static final String MAIL_NET_MODULE_GETATTACHMENTSBYTIMEPOINT = MAIL_NET_MODULE_URL + "getAttachmentsByTimePoint";
    // 发邮件, 非回复
    public static final String MAIL_NET_MODULE_SENDMAIL = MAIL_NET_MODULE_URL + "sendMail";

    public static final String MAIL_NET_MODULE_GETLOCATIONPOILIST = MAIL_NET_MODULE_URL + "getLocationPoiList";

    /**
     * The segment is "getMailsBetween2Users" exactly, digit included.
     */
    public static final String MAIL_NET_MODULE_GETMAILSBETWEEN2USERS = MAIL_NET_MODULE_URL + "getMailsBetween2Users";

    public static final String MAIL_NET_MODULE_GETGROUPCONTACTANDMAILCONTACT = MAIL_NET_MODULE_URL + "getGroupContactAndMailContact";

    public static final String MAIL_NET_MODULE_GETMYMAILCONTACTLIST = MAIL_NET_MODULE_URL + "getMyMailContactList";

    /**
     * Ends in "getUnreadMailsCount", a different key from getMailNewCountByTag and
     * getMailCountByTag above.
     */
    public static final String MAIL_NET_MODULE_GETUNREADMAILSCOUNT = MAIL_NET_MODULE_URL + "getUnreadMailsCount";

    
    /**************************************************************************
     * 更新模块 开始
     ***************************************************************************/
    public static final String UPDATE_NET_MODULE_URI = APPLICATION_URI
            + "IUpdateModule/";
    /**
     * Resolves to "/ttmail/IUpdateModule/getAppUpInfo".
     */
    public static final String UPDATE_NET_MODULE_GETAPPUPINFO_URI = UPDATE_NET_MODULE_URI
            + "getAppUpInfo";

    /**************************************************************************
     * 资源模块 开始
     ***************************************************************************/
    public static final String RESOURCE_NET_MODULE_URI = APPLICATION_URI
            + "IResourceModule/";
    /**
     * All resource keys start with "/ttmail/IResourceModule/"; this one ends in "loadResource".
     */
    public static final String RESOURCE_NET_MODULE_LOADRESOURCE_URI = RESOURCE_NET_MODULE_URI
            + "loadResource";
    public static final String RESOURCE_NET_MODULE_LOADIMAGE_URI = RESOURCE_NET_MODULE_URI
            + "loadImage";
    public static final String RESOURCE_NET_MODULE_UPLOADRESOURCE_URI = RESOURCE_NET_MODULE_URI
            + "uploadResource";
    /**
     * Uses the same final segment as the download key but under IResourceModule, giving
     * "/ttmail/IResourceModule/downloadUrlResourceByProgress", a separate key.
     */
    public static final String RESOURCE_NET_MODULE_LOADRESOURCE_BYPROGRESS_URI = RESOURCE_NET_MODULE_URI
            + "downloadUrlResourceByProgress";
    /**
     * The final segment is "uploadIcon".
     */
    public static final String RESOURCE_NET_MODULE_UPLOADLOGO_URI = RESOURCE_NET_MODULE_URI
            + "uploadIcon";

    /**************************************************************************
     * 用户模块 开始
     ***************************************************************************/
    public static final String USER_NET_MODULE_URI = APPLICATION_URI
            + "IUserModule/";
    /**
     * Resolves to "/ttmail/IUserModule/login". AutoLoginIntercepter runs it with user name,
     * password and version to log in again after a session failure.
     */
    public static final String USER_NET_MODULE_LOGIN_URI = USER_NET_MODULE_URI
            + "login";
    /**
     * Resolves to "/ttmail/IUserModule/logout".
     */
    public static final String USER_NET_MODULE_LOGOUT_URI = USER_NET_MODULE_URI
            + "logout";
    /**
     * 发送验证短信
     */
    public static final String USER_NET_SENDSMS_URI = USER_NET_MODULE_URI +
            "sendSms";
    /**
     * 检测用户是否注册
     */
    public static final String USER_NET_MODULE_CHECKISREGISTERED_URI = USER_NET_MODULE_URI
            + "checkIsRegistered";
    /**
     * Resolves to "/ttmail/IUserModule/register".
     */
    public static final String USER_NET_MODULE_REGISTER_URI = USER_NET_MODULE_URI
            + "register";
    /**
     * 根据uid获得用户信息
     */
    public static final String USER_NET_MODULE_GETCURUSERINFO = USER_NET_MODULE_URI
            + "getUserInfoByUid";
    /**
     * 日志记录
     */
    public static final String USER_NET_LOGPHONEUSEINFO_URI = USER_NET_MODULE_URI
            + "LogPhoneUseInfo";

    /**
     * 修改密码(原密码-->新密码)
     */
    public static final String USER_NET_CHANGEPASSWORDBYUIDANDOLDPASSWORD_URI = USER_NET_MODULE_URI
            + "changePasswordByUIdAndOldPassword";
    /**
     * 修改密码(验证码-->新密码)
     */
    public static final String USER_NET_CHANGEPASSWORD_URI = USER_NET_MODULE_URI
            + "changePasswordByPhoneNum";

    /**
     * Resolves to "/ttmail/IUserModule/updateUserNickName".
     */
    public static final String USER_NET_UPDATEUSERNICKNAME_URI = USER_NET_MODULE_URI
            + "updateUserNickName";

    public static final String USER_NET_UPDATEUSERICON_URI = USER_NET_MODULE_URI
            + "updateUserIcon";

    /**
     * The segment is spelled "updateConcactInfo", and the key is that exact string.
     */
    public static final String USER_NET_MODULE_UPDATECONCACTINFO_URI = USER_NET_MODULE_URI
            + "updateConcactInfo";

    /**
     * Lives under IUserModule, giving "/ttmail/IUserModule/createFeedback".
     */
    public static final String USER_NET_MODULE_CREATEFEEDBACK = USER_NET_MODULE_URI
            + "createFeedback";

    /**************************************************************************
     * 用戶隱私模塊 開始
     ***************************************************************************/
    public static final String USER_PRIVACY_MODULE_URI = APPLICATION_URI
            + "IUserPrivacyModule/";

    /**
     * Resolves to "/ttmail/IUserPrivacyModule/getUserPrivacyHandler". AutoLoginIntercepter runs it
     * with no extra arguments and casts the result to UserPrivacyHandler.
     */
    public static final String USER_PRIVACY_MODULE_GETHANDLER_URI = USER_PRIVACY_MODULE_URI
            + "getUserPrivacyHandler";

    /**
     * Same module prefix as the key above, ending in "registerUserPrivacyHandler".
     */
    public static final String USER_PRIVACY_MODULE_REGISTERHANDLER_URI = USER_PRIVACY_MODULE_URI
            + "registerUserPrivacyHandler";

    /**************************************************************************
     * 消息模块 开始
     ***************************************************************************/
    public static final String MSG_NET_MODULE_URI = APPLICATION_URI + "IGMsgModule/";
    /**
     * Message keys use the "IGMsgModule/" segment, so this resolves to
     * "/ttmail/IGMsgModule/getContactVosByUtime".
     */
    public static final String MSG_NET_MODULE_GETCONTACTVOSBYUTIME = MSG_NET_MODULE_URI + "getContactVosByUtime";
    public static final String MSG_NET_MODULE_ADDONETTCONTACT = MSG_NET_MODULE_URI + "addOneTTContact";
    public static final String MSG_NET_MODULE_GETTTCONTACTS = MSG_NET_MODULE_URI + "getTTContacts";
    /**
     * Resolves to "/ttmail/IGMsgModule/getGroupMembersInMyAllGrp".
     */
    public static final String MSG_NET_MODULE_GETGROUPMEMBERSINMYALLGRP = MSG_NET_MODULE_URI + "getGroupMembersInMyAllGrp";

}
