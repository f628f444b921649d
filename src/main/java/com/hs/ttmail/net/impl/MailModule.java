/*
 * Wraps the mail server's HTTP endpoints for an Android client. Most public methods start a form
 * body with the session string from JSONUtil.getTTRequest, add their parameters as "&key=value",
 * post it to Business_Host plus an endpoint path through HttpUtil.execRequest, and, where the
 * reply carries data, turn the JSON into value objects. The list and detail methods share the
 * private readers initMail, initContactVo, dealMailFollower and the two attachment readers.
 * Several calls write shared static state in Constants: list calls overwrite MAIL_COUNT and
 * MAIL_UNREAD_COUNT, and the tag-count calls write onto the entries of Constants.TAG_LIST, so that
 * list must be filled before those calls. Except for the location lookup, a reply is checked with
 * JSONUtil.isSuccess, then JSONUtil.isExpired, which raises the shared session-failed error, and
 * any other reply raises an endpoint-specific TTException.
 */
package com.hs.ttmail.net.impl;

import android.text.Html;

import com.hs.tt.exception.TTException;
import com.hs.ttmail.config.NetworkConstants;
import com.hs.ttmail.constants.Constants;
import com.hs.ttmail.error.NetworkErrorCode;
import com.hs.ttmail.net.IMailModule;
import com.hs.ttmail.util.HttpUtil;
import com.hs.ttmail.util.JSONUtil;
import com.hs.ttmail.util.ListTagHandler;
import com.hs.ttmail.vo.ContactVo;
import com.hs.ttmail.vo.LocaltionVo;
import com.hs.ttmail.vo.MailAttachmentVo;
import com.hs.ttmail.vo.MailExtVo;
import com.hs.ttmail.vo.MailTagVo;
import com.hs.ttmail.vo.MailVo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no fields; everything it remembers between calls lives in static members of
 * Constants. If two calls run at once, both write the same counters and the reply handled last
 * decides what is stored.
 */
public class MailModule implements IMailModule {
	 /**
     * 某人的所有邮件列表，分页拉取(要分页请求)
     * */
    @Override
    public List<MailExtVo> getMailsByTimePoint(long time, int limit, int direction)throws TTException {
        // Returns null, not an empty list, when the success reply has no inner "data" array. Any
        // non-success reply throws, so a null return still means the server answered with success.
        // The reply's "data" object must be present, or reading totalSize below throws
        // NullPointerException.
        List<MailExtVo> list = null;
        StringBuilder sb = new StringBuilder();
        // Parameter values are appended raw, with no URL encoding; the three values here are
        // numbers, so none is needed.
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&time=").append(time);
        sb.append("&limit=").append(limit);
        sb.append("&direction=").append(direction);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getMailsByTimePoint",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            JSONObject mailDataList = (JSONObject) result.opt("data");
            // These totals come from this page's reply and replace whatever an earlier list call
            // stored. The counters therefore reflect the most recent successful list reply of any
            // kind, not only this endpoint.
            Constants.MAIL_COUNT = mailDataList.optInt("totalSize");
            Constants.MAIL_UNREAD_COUNT = mailDataList.optInt("unreadCount");
            JSONArray dataArray = (JSONArray)mailDataList.opt("data");
            // The "contacts" array is read as parallel to "data": entry i holds the followers of
            // mail i, and joinMailExtVo pairs them by that position after the loop.
            List<List<ContactVo>> mailContactsList = dealMailFollower(mailDataList.optJSONArray("contacts"));
            if(dataArray != null) {
                list = new ArrayList<MailExtVo>();
                for(int i = 0; i < dataArray.length(); i++) {
                    // A non-object entry in the data array makes this cast or the next optLong
                    // call fail, so the server must send only objects here.
                    JSONObject mailObject = (JSONObject) dataArray.opt(i);
                    MailExtVo model = new MailExtVo();
                    // optLong, optInt and optBoolean give 0 or false for missing keys, so an
                    // absent timestamp shows up as 0 rather than as an error.
                    model.setUtime(mailObject.optLong("utime"));
                    model.setStatus(mailObject.optInt("status"));
                    model.setNewMc(mailObject.optInt("newMc"));
                    model.setRtime(mailObject.optLong("rtime"));
                    model.setDtime(mailObject.optLong("dtime"));
                    model.setExistAttachment(mailObject.optBoolean("existAttachment"));
                    model.setMcount(mailObject.optInt("mcount"));
                    JSONObject mail = mailObject.optJSONObject("mail");
                    // initMail returns null for a missing key, so a MailExtVo can carry a null
                    // mail or a null lastReply when the reply omits them.
                    MailVo mailVo = initMail(mail);
                    model.setMail(mailVo);
                    MailVo lastReplyMailVo = initMail(mailObject.optJSONObject("lastReply"));
                    model.setLastReply(lastReplyMailVo);
                    list.add(model);
                }
            }
            // Runs after the loop so that every MailExtVo exists before followers are attached by
            // index. When list stayed null, joinMailExtVo returns at once.
            joinMailExtVo(list, mailContactsList);
        }
        else if(JSONUtil.isExpired(result)) {
            // An expired session always maps to the one shared error code and its fixed
            // description; the server's rspmsg is not passed on in this case.
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            // Any other non-success reply uses the server's rspmsg text as the exception message,
            // under this endpoint's own error code.
            throw new TTException(NetworkErrorCode.NET_GETMAILSBYTIMEPOINT_FAILED.getCode(),result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * Pairs follower lists with mails by position: list i of mailContactLists goes to mail i. The
     * loop walks mailContactLists, not the mail list, so there must be no more follower lists than
     * mails. A mail without a matching entry is left untouched. Example: 3 mails and 2 follower
     * lists give followers to mails 0 and 1, and mail 2 keeps whatever it had.
     */
    private void joinMailExtVo(List<MailExtVo> mailExtVoList, List<List<ContactVo>> mailContactLists) {
        if(mailExtVoList == null || mailContactLists.isEmpty()) {
            return;
        }
        for(int i = 0; i < mailContactLists.size(); i++) {
            mailExtVoList.get(i).setMailFollows(mailContactLists.get(i));
        }
    }

    /**
     * Converts the nested "contacts" array into one inner list per mail. An entry that is missing,
     * not an array, or empty still yields an empty inner list, which keeps the positions aligned
     * with the mail array. Example: [[a,b], [], [c]] becomes three lists of sizes 2, 0 and 1. The
     * result is never null.
     */
    private List<List<ContactVo>> dealMailFollower(JSONArray followerArray) {
        List<List<ContactVo>> list = new ArrayList<List<ContactVo>>();
        if(followerArray == null || followerArray.length() <= 0) {
            return list;
        }
        for(int i = 0; i < followerArray.length(); i++) {
            List<ContactVo> childList = new ArrayList<ContactVo>();
            JSONArray childArray = followerArray.optJSONArray(i);
            if(childArray != null && childArray.length() > 0) {
                for(int j = 0; j < childArray.length(); j++) {
                    // Only icon and nickName are read for each follower. Every entry of an inner
                    // array must be a JSON object, because a null contactObject makes the next
                    // calls throw.
                    JSONObject contactObject = childArray.optJSONObject(j);
                    ContactVo vo = new ContactVo();
                    vo.setIcon(contactObject.optString("icon"));
                    vo.setNickName(contactObject.optString("nickName"));
                    childList.add(vo);
                }
            }
            list.add(childList);
        }
        return list;
    }

    /**
     * Builds a MailVo from a mail JSON object, or returns null when the object is null. The list
     * readers use it for each summary and last reply, and sendMail uses it for the reply. The
     * detail readers build their MailVo inline instead, because they render HTML with
     * Html.fromHtml and also read location fields.
     */
    private MailVo initMail(JSONObject mail) {
        MailVo vo = null;
        if(mail != null) {
            vo = new MailVo();
            String str = mail.optString("content");
            if (str != null) {
                // The order of these replacements matters. "&amp;" is decoded after "&lt;" and
                // "&gt;", so "&amp;lt;" becomes the literal text "&lt;" and not "<". The final
                // "\\s" pass removes every whitespace character, including the spaces just made
                // from "&nbsp;". So "a&nbsp;b\n&lt;i&gt;" becomes "ab<i>".
                str = str.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;", " ").replaceAll("&amp;", "&").
                        replaceAll("&quot;", "\"").replaceAll("\\s", "");//去掉空格  换行符
            }
            vo.setContent(str);
            // The one "id" value is written to both id and pmid, so the two are equal for mails
            // read here. The detail readers take pmid from its own key instead.
            vo.setId(mail.optString("id"));
            vo.setPmid(mail.optString("id"));
            vo.setUtime(mail.optLong("utime"));
            String title = mail.optString("title");
            // The title gets the same entity decoding as the content but keeps its whitespace. For
            // example, "a&nbsp;b" becomes "a b" here, while in the content it would become "ab".
            if (title != null) {
                title = title.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;", " ").replaceAll("&amp;", "&").
                        replaceAll("&quot;", "\"");
            }
            vo.setTitle(title);
            vo.setFrom(mail.optString("from"));
            // The type string is stored as given. initMail does not use it to add a location
            // attachment the way the detail readers do.
            String type = mail.optString("type");
            vo.setType(type);
            vo.setCtime(mail.optLong("ctime"));
            vo.setAdder(mail.optBoolean("adder"));
            // meta is cleared, and nothing from the reply fills it.
            vo.setMeta(null);
            List<MailAttachmentVo> attachmentList = getmailAttachmentForMailList(mail.optJSONArray("attachments"));
            vo.setAttachments(attachmentList);
            JSONObject author = mail.optJSONObject("author");
            // Tag codes are compared as strings: "2" sets the star flag, "1" sets the trash flag,
            // and any other code is ignored. The flags are only ever set to true here, never
            // cleared. Example: ["1","2","7"] sets both flags.
            JSONArray tagArray = mail.optJSONArray("tag");
            if(tagArray != null) {
                for(int i = 0; i < tagArray.length(); i++) {
                    String tag = tagArray.optString(i);
                    if("2".equals(tag)) {
                        vo.setStarMail(true);
                    }else if("1".equals(tag)) {
                        vo.setTrashMail(true);
                    }
                }
            }
            // When author is absent, initContactVo returns null and the MailVo's author is null.
            ContactVo contactVo = initContactVo(author);
            vo.setAuthor(contactVo);
        }
        return vo;
    }

	//获取邮件附件
	public List<MailAttachmentVo> getmailAttachmentForMailList(JSONArray attachments){
		// Returns null when the array is null and an empty list when it is empty. Entries that are
		// not JSON objects are skipped, so the result can be shorter than the array. The size is
		// read as a double, and Android's optDouble gives NaN when the key is missing.
		List<MailAttachmentVo> list = null;
		if(attachments != null) {
			list = new ArrayList<MailAttachmentVo>();
			for(int i = 0; i < attachments.length(); i++) {
				JSONObject object = attachments.optJSONObject(i);
				if(object != null) {
					MailAttachmentVo mailAttachmentVo = new MailAttachmentVo();
					mailAttachmentVo.setType(object.optString("type"));
					mailAttachmentVo.setCtime(object.optLong("ctime"));
					mailAttachmentVo.setRid(object.optString("rid"));
					mailAttachmentVo.setSize(object.optDouble("size"));
					mailAttachmentVo.setName(object.optString("name"));
					list.add(mailAttachmentVo);
				}
			}
		}
		return list ;
	}

    //获取邮件附件
    public List<MailAttachmentVo> getMailAttachments(String type, JSONArray attachments, LocaltionVo localtionVo){
        // Unlike getmailAttachmentForMailList, this never returns null: a null array still yields
        // an empty list. The field mapping is the same as there, so a change to attachment fields
        // has to be made in both methods.
        List<MailAttachmentVo> list = new ArrayList<MailAttachmentVo>();
        if(attachments != null) {
            for(int i = 0; i < attachments.length(); i++){
                JSONObject object = attachments.optJSONObject(i);
                if(object != null) {
                    MailAttachmentVo mailAttachmentVo = new MailAttachmentVo();
                    mailAttachmentVo.setType(object.optString("type"));
                    mailAttachmentVo.setCtime(object.optLong("ctime"));
                    mailAttachmentVo.setRid(object.optString("rid"));
                    mailAttachmentVo.setSize(object.optDouble("size"));
                    mailAttachmentVo.setName(object.optString("name"));
                    list.add(mailAttachmentVo);
                }
            }
        }
        // When the mail type is "user" in any letter case and a location was built, an extra
        // attachment of type "100" carrying that location is appended after the real attachments,
        // so it is always the last entry. Example: two file attachments plus a location give three
        // entries, with the location at index 2. For any other type the location is dropped from
        // the list.
        if("user".equalsIgnoreCase(type) && localtionVo != null) {
            MailAttachmentVo vo = new MailAttachmentVo();
            vo.setType("100");
            vo.setLocaltion(localtionVo);
            list.add(vo);
        }
        return list ;
    }

	/**
	 * Builds a ContactVo from an author or contact object, or returns null for null input. It is
	 * shared by initMail, the detail readers and the follower and contact list methods;
	 * dealMailFollower reads only two fields and does not use it.
	 */
	public ContactVo initContactVo(JSONObject author){
		ContactVo vo = null;
		if(author != null){
			vo = new ContactVo();
			vo.setIsOnline(author.optInt("isOnline"));
			vo.setContactUserId(author.optString("contactUserId"));
			vo.setIcon(author.optString("icon"));
			vo.setIsRegUser(author.optInt("isRegUser"));
			// Group ids are never read from the reply and are cleared here.
			vo.setContactGroupIds(null);
			vo.setContactId(author.optString("contactId"));
			vo.setNickName(author.optString("nickName"));
			vo.setEmail(author.optString("email"));
			String phoneNume = author.optString("phoneNum");
			// A phone number that is empty or only spaces is replaced by the email value set just
			// above, so setEmail must run before this check. Example: phoneNum "  " with email
			// value E stores E as the phone number, while a non-blank phoneNum is stored
			// untrimmed.
			if (phoneNume == null || "".equals(phoneNume.trim())) {
				vo.setPhoneNum(vo.getEmail());	
			} else {
				vo.setPhoneNum(phoneNume);
			}
			// Numeric fields default to 0 and timestamps to 0L when their keys are missing.
			vo.setContactType(author.optInt("contactType"));
			vo.setSpellingName(author.optString("spellingName"));
			vo.setInitialsName(author.optString("initialsName"));
			vo.setJtime(author.optLong("jtime"));
			vo.setStatus(author.optInt("status"));
			vo.setDtime(author.optLong("dtime"));
		}
		return vo;
	}

    /**
     * 单个邮件明细列表(具体某个邮件的列表，在邮件列表页中展开对应那封邮件的所有列表时候)
     * */
    @Override
    public List<MailVo> getDetailByTimePoint(String[] mid, long time, int limit, int direction) throws TTException {
        // Reads one mail's detail entries, paged by a time point and direction rather than an
        // offset. The field mapping matches getMailsByPage, apart from the HTML tag handler used
        // for content.
        List<MailVo> list = null;

        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        // Only the first element of mid is sent, so the array must hold at least one element; any
        // later elements are ignored. The value is appended without URL encoding.
        sb.append("&mid=").append(mid[0]);
        sb.append("&time=").append(time);
        sb.append("&limit=").append(limit);
        sb.append("&direction=").append(direction);

        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getDetailByTimePoint",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)){
            // A success reply without a "data" object throws NullPointerException on the next
            // line. When only the inner array is missing, the method returns null.
            JSONObject object = result.optJSONObject("data");
            JSONArray array = object.optJSONArray("data");
            if(array != null){
                list = new ArrayList<MailVo>();
                for(int i = 0; i < array.length(); i ++){
                    // Each entry must be a JSON object; a null content here makes the optString
                    // call throw.
                    JSONObject content = array.optJSONObject(i);
                    MailVo mailVo = new MailVo();
                    String str = content.optString("content");
                    if(str != null){
                            // Content is converted from HTML to plain text, with ListTagHandler
                            // passed as the tag handler that Html.fromHtml calls for tags it does
                            // not handle itself. deleteStringEnd then cuts the trailing whitespace
                            // that the conversion can leave, for example after a final paragraph.
                            str = deleteStringEnd(Html.fromHtml(str,null, new ListTagHandler()).toString());
                    }
                    mailVo.setContent(str);
                    mailVo.setId(content.optString("id"));
                    ContactVo contactVo = initContactVo(content.optJSONObject("author"));
                    mailVo.setAuthor(contactVo);
                    mailVo.setUtime(content.optLong("utime"));
                    String title = content.optString("title");
                    if(title != null ){
                            // The title uses the plain fromHtml overload, with no tag handler, and
                            // is not trimmed.
                            title = Html.fromHtml(title).toString();
                    }
                    mailVo.setTitle(title);
                    mailVo.setPmid(content.optString("pmid"));
                    String longitude = content.optString("longitude");
                    String latitude = content.optString("latitude");
                    String address = content.optString("address");
                    // The raw coordinate and address strings are stored on the MailVo before any
                    // parsing, so they are kept even when no location is built.
                    mailVo.setLongitude(longitude);
                    mailVo.setLatitude(latitude);
                    mailVo.setAddress(address);
                    LocaltionVo localtionVo = null;
                    // A location is built only when both coordinates are non-empty text. They must
                    // then be numeric, because Double.parseDouble throws NumberFormatException
                    // otherwise and nothing here catches it, which aborts the whole page.
                    if(longitude != null && !"".equals(longitude) && latitude != null && !"".equals(latitude)) {
                        localtionVo = new LocaltionVo();
                        localtionVo.setLongitude(Double.parseDouble(longitude));
                        localtionVo.setLatitude(Double.parseDouble(latitude));
                        localtionVo.setAddress(address);
                    }
                    String type = content.optString("type");
                    mailVo.setType(type);
                    // The type is passed along so that getMailAttachments can append the location
                    // entry for "user" mails.
                    List<MailAttachmentVo> attachmentList = getMailAttachments(type, content.optJSONArray("attachments"), localtionVo);
                    mailVo.setAttachments(attachmentList);
                    mailVo.setFrom(content.optString("from"));
                    mailVo.setCtime(content.optLong("ctime"));
                    // meta is cleared here as in initMail.
                    mailVo.setMeta(null);
                    list.add(mailVo);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETDETAILBYTIMEPOINT_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 创建一封邮件
     * @param title 邮件主题
     * @param content 邮件内容
     * @param rids 群组id(可为空)
     * @param phones 单个联系人(可为空)
     * @param localtion 地理位置(可为空)
     * @throws TTException
     */
    @Override
    public MailVo sendMail(String title, String content, String rids, String[] phones,LocaltionVo localtion, int flag) throws TTException {
        MailVo mailVo = null;
        // dealString turns null or whitespace-only into "", and that case is replaced by the fixed
        // default subject. A non-blank title is sent with its original spacing.
        String titleOrEmpty = dealString(title);
        title = (titleOrEmpty.equals("")) ? "无主题" : titleOrEmpty ;
        // rids is sent only when it is non-blank and, unlike title and content, it is not
        // URL-encoded.
        String ridsOrEmpty = dealString(rids);
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        // Escape "&" before "<" and ">" so that the entities added next are not escaped a second
        // time. For example, "a<b&c" becomes "a&lt;b&amp;c" and not "a&amp;lt;b&amp;amp;c". The
        // result is then URL-encoded as a form value.
        sb.append("&title=").append(URLEncoder.encode(title.replaceAll("&", "&amp;").
                replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("&quot;", "\"")));
        // content must not be null. Newlines are turned into "<br>" after escaping, so the tag
        // survives as markup. For example, "x<y\nz" is sent as "x&lt;y<br>z" before URL encoding.
        sb.append("&content=").append(URLEncoder.encode(content.replaceAll("&", "&amp;").
                replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("&quot;", "\"").replaceAll("\\n", "<br>")));
        // phones is joined by JSONUtil.joinArray and appended without URL encoding. flag is sent
        // as a plain number.
        sb.append("&phones=").append(JSONUtil.joinArray(phones));
        sb.append("&flag=").append(flag);
        // The location's display name, not its address field, is sent as the address parameter,
        // escaped and URL-encoded like the title. getName must not return null when a location is
        // given. The city code and coordinates are appended unencoded.
        if(localtion != null) {
            sb.append("&city=").append(localtion.getCityCode());
            sb.append("&longitude=").append(localtion.getLongitude());
            sb.append("&latitude=").append(localtion.getLatitude());
            sb.append("&address=").append(URLEncoder.encode(localtion.getName().replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                    replaceAll(">", "&gt;").replaceAll("&quot;", "\"")));
        }
       if(ridsOrEmpty != null && !"".equals(ridsOrEmpty)){
            sb.append("&rids=").append(ridsOrEmpty);
        }
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/sendMail",
                "POST", sb.toString());

        // On success the reply must contain a "data" object. The returned mail is null when that
        // object has no "mail" key. When present, the mail is read through initMail, which strips
        // all whitespace from the content it returns.
        if(JSONUtil.isSuccess(result)) {
            JSONObject data = result.optJSONObject("data");
            JSONObject mail = data.optJSONObject("mail");
            if(mail != null) {
                mailVo = initMail(mail);
            }
        }
        else if(JSONUtil.isExpired(result)){
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_SENDMAIL_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return mailVo;
    }

    /**
     * 删除邮件
     * @param mid
     * @throws TTException
     */
    @Override
    public boolean deleteMail(String mid) throws TTException {

        // Posts only the session string and mid. Returns true on success and throws otherwise, so
        // false is never returned.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/deleteMail",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_DELETEMAIL_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 获取邮件的联系人列表
     * @param mid
     * @return
     * @throws TTException
     */
    @Override
    public List<ContactVo> getFollowers(String mid)throws TTException {
        // Returns null when the reply has no follower array. Each entry goes through
        // initContactVo, so a non-object entry adds a null element instead of being skipped.
        List<ContactVo> list = null;

        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getFollowers",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            JSONObject object = result.optJSONObject("data");
            // The "data" object must be present on success, or this line throws
            // NullPointerException.
            JSONArray followerArray = object.optJSONArray("data");
            if(followerArray != null){
                list = new ArrayList<ContactVo>();
                for(int i = 0; i < followerArray.length(); i ++){
                    JSONObject contact = followerArray.optJSONObject(i);
                    ContactVo model = initContactVo(contact);
                    list.add(model);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETFOLLOWERS_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 邮件添加联系人
     * @param mid
     * @param phones (传递 多个联系人电话号码)
     * @return
     * @throws TTException
     */
    @Override
    public List<ContactVo> addFollowers(String mid, String[] phones)throws TTException {
        List<ContactVo> list = null;
        // Sends the phones joined by JSONUtil.joinArray, unencoded. The contacts in the reply are
        // read as in getFollowers, with null elements for non-object entries and a null result
        // when the inner array is missing.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        sb.append("&phones=").append(JSONUtil.joinArray(phones));
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/addFollowers",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            JSONObject object = result.optJSONObject("data");
            JSONArray contactList = object.optJSONArray("data");
            if(contactList != null){
                list = new ArrayList<ContactVo>();
                for(int i =0; i < contactList.length(); i ++){
                    JSONObject contact = contactList.optJSONObject(i);
                    ContactVo contactVo = initContactVo(contact);
                    list.add(contactVo);
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_ADDFOLLOWERS_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 删除邮件的联系人
     * @param mid
     * @param tuid
     * @return
     * @throws TTException
     */
    @Override
    public boolean deleteFollower(String mid, String tuid)throws TTException {

        // Both ids are appended unencoded. Returns true on success and throws on any other reply.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        sb.append("&tuid=").append(tuid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/deleteFollower",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            return true;
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_DELETEFOLLOWER_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /*邮件回复*/
    @Override
    public boolean addReply(String pmid, String[] rids, String content, LocaltionVo localtion) throws TTException {

        // Unlike sendMail, there is no default text here: content must be non-null, and an empty
        // reply body is sent as an empty value.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmid=").append(pmid);
        // Uses the same escape order and newline conversion as sendMail's content, but without the
        // &quot; step. Example: "a&b<c\nd" is sent as "a&amp;b&lt;c<br>d" before URL encoding.
        sb.append("&content=").append(URLEncoder.encode(content.replaceAll("&", "&amp;").
                replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\\n", "<br>")));
       if(localtion != null) {
            sb.append("&city=").append(localtion.getCityCode());
            sb.append("&longitude=").append(localtion.getLongitude());
            sb.append("&latitude=").append(localtion.getLatitude());
            // As in sendMail, the location's name is what goes out as the address parameter.
            sb.append("&address=").append(URLEncoder.encode(localtion.getName().
                    replaceAll("&", "&amp;").replaceAll("<", "&lt;").
                    replaceAll(">", "&gt;").replaceAll("&quot;", "\"")));
        }
        if(rids != null){
            // rids is added whenever the array is non-null; an empty array still adds the
            // parameter, with whatever joinArray produces for no elements.
            sb.append("&rids=").append(JSONUtil.joinArray(rids));
        }
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/addReply",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_ADDREPLY_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 附件
     * @param time
     * @param pmid
     * @param limit
     * @param order
     * @param direction
     * @return
     * @throws TTException
     */
    @Override
    public List<MailAttachmentVo> getAttachmentsByTimePoint(long time, String pmid, int limit, int order, int direction) throws TTException {
        // The list comes from getmailAttachmentForMailList, so it is null when the reply's data
        // object has no inner array. The data object itself must be present, or the chained call
        // throws NullPointerException.
        List<MailAttachmentVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&time=").append(time);
        sb.append("&pmid=").append(pmid);
        sb.append("&limit=").append(limit);
        // order and direction are sent as given integers; this code does not check their range.
        sb.append("&order=").append(order);
        sb.append("&direction=").append(direction);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getAttachmentsByTimePoint",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            list = getmailAttachmentForMailList(result.optJSONObject("data").optJSONArray("data"));
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETATTACHMENTSBYTIMEPOINT_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 获取所有的个人邮件未读数
     * @throws TTException
     */
    @Override
    public void getUnreadMailsCount()throws TTException {

        // The body is only the session string. The count is not returned; it is stored in
        // Constants.MAIL_UNREAD_COUNT, the same field that the list calls overwrite from their own
        // replies.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getUnreadMailsCount",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            // Here "data" is read as a plain number, not an object. A missing or non-numeric value
            // stores 0.
            int num = result.optInt("data");
            Constants.MAIL_UNREAD_COUNT = num;
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETUNREADMAILSCOUNT_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 刷新时间戳
     * @param mid
     * @return
     * @throws TTException
     */
    @Override
    public boolean refreshRtime(String mid)throws TTException {

        // Sends only the session string and mid. On success the reply body is not read.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/refreshRtime",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {

        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_REFRESHRTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return false;
    }

    /**
     * 处理字符串
     * @param string
     * @return
     */
    public String dealString(String string){
        // Returns "" for null or whitespace-only input and otherwise the original string,
        // untrimmed. Examples: " a " stays " a ", and "  " becomes "". sendMail relies on this to
        // pick the default subject and to leave out blank rids.
        return (string == null || "".equals(string.trim()))? "" :string;
    }

    /**
     * 根据多个pmid获取已删除的邮件
     * @param userId
     * @param pmids
     * @return
     * @throws TTException
     */
    @Override
    public List<String> getDelMailsByPmids(String userId, String[] pmids) throws TTException {
        // Only the session string and the joined pmids are sent; userId does not appear in the
        // request.
        List<String> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmids=").append(JSONUtil.joinArray(pmids));
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getDelMailsByPmids",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            // Here "data" is read as a top-level array. The result is null when it is not an
            // array, and each element goes through optString, so a number such as 5 comes back as
            // "5".
            JSONArray array = result.optJSONArray("data");
            if(array != null ){
                list = new ArrayList<String>();
                for(int i =0; i < array.length(); i ++){
                    String pmid = array.optString(i);
                    list.add(pmid);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETDELMAILSBYPMIDS_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 添加垃圾邮件
     * @param pmid
     * @return
     * @throws TTException
     */
    @Override
    public boolean addTrash(String pmid)throws TTException {

        // addTrash, addStar, removeStar and removeTrash share one shape and differ only in path
        // and error code. Each posts pmid, unencoded, to a /mailTag endpoint, returns true on
        // success and throws otherwise.
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmid=").append(pmid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/addTrash",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_ADDTRASH_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 添加星标邮件
     * @param pmid
     * @return
     * @throws TTException
     */
    @Override
    public boolean addStar(String pmid)throws TTException {

        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmid=").append(pmid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/addStar",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_ADDSTAR_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 按时间范围获取邮件列表
     * @param mintime
     * @param maxtime
     * @return
     * @throws TTException
     */
    @Override
    public List<MailExtVo> getMailsByTime(long mintime, long maxtime) throws TTException {
        // Same summary parsing as getMailsByTimePoint, but for a closed time range. The contacts
        // array is not read, so the results come back without followers attached.
        List<MailExtVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mintime=").append(mintime);
        sb.append("&maxtime=").append(maxtime);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getMailsByTime",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            JSONObject mailDataList = (JSONObject) result.opt("data");
            Constants.MAIL_COUNT = mailDataList.optInt("totalSize");
            Constants.MAIL_UNREAD_COUNT = mailDataList.optInt("unreadCount");
            JSONArray dataArray = (JSONArray)mailDataList.opt("data");
            if(dataArray != null){
                list = new ArrayList<MailExtVo>();
                for(int i = 0; i < dataArray.length(); i ++){
                    JSONObject mailObject = (JSONObject) dataArray.opt(i);
                    // This loop body is repeated in four list methods. A change to the summary
                    // fields has to be made in each of them.
                    MailExtVo model = new MailExtVo();
                    model.setUtime(mailObject.optLong("utime"));
                    model.setStatus(mailObject.optInt("status"));
                    model.setNewMc(mailObject.optInt("newMc"));
                    model.setRtime(mailObject.optLong("rtime"));
                    model.setDtime(mailObject.optLong("dtime"));
                    model.setExistAttachment(mailObject.optBoolean("existAttachment"));
                    model.setMcount(mailObject.optInt("mcount"));
                    JSONObject mail = mailObject.optJSONObject("mail");
                    MailVo mailVo = initMail(mail);
                    model.setMail(mailVo);
                    MailVo lastReplyMailVo = initMail(mailObject.optJSONObject("lastReply"));
                    model.setLastReply(lastReplyMailVo);
                    list.add(model);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILSBYTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 删除星标邮件
     * @param pmid
     * @return
     * @throws TTException
     */
    @Override
    public boolean removeStar(String pmid)throws TTException {
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmid=").append(pmid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/removeStar",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_REMOVESTAR_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 删除垃圾邮件
     * @param pmid
     * @return
     * @throws TTException
     */
    @Override
    public boolean removeTrash(String pmid)throws TTException {
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&pmid=").append(pmid);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/removeTrash",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)) {
            return true;
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_REMOVETRASH_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
    }

    /**
     * 根据邮件类型获取相关信息
     * @param tag
     * @param offset
     * @param limit
     * @return
     * @throws TTException
     */
    @Override
    public List<MailExtVo> getMailListByTag(String tag, Integer offset, Integer limit) throws TTException {
        // Pages by offset and limit over the given tag. The counters in Constants are overwritten
        // as in the other list calls, and the result is null when the inner array is missing.
        List<MailExtVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        // offset and limit are Integer objects, so a null value is appended as the text "null".
        // tag is appended unencoded.
        sb.append("&tag=").append((tag));
        sb.append("&offset=").append(offset);
        sb.append("&limit=").append(limit);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/getMailListByTag",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            JSONObject mailDataList = (JSONObject) result.opt("data");
            Constants.MAIL_COUNT = mailDataList.optInt("totalSize");
            Constants.MAIL_UNREAD_COUNT = mailDataList.optInt("unreadCount");
            JSONArray dataArray = (JSONArray)mailDataList.opt("data");
            if(dataArray != null){
                list = new ArrayList<MailExtVo>();
                for(int i = 0; i < dataArray.length(); i ++){
                    JSONObject mailObject = (JSONObject) dataArray.opt(i);
                    MailExtVo model = new MailExtVo();
                    model.setUtime(mailObject.optLong("utime"));
                    model.setStatus(mailObject.optInt("status"));
                    model.setNewMc(mailObject.optInt("newMc"));
                    model.setRtime(mailObject.optLong("rtime"));
                    model.setDtime(mailObject.optLong("dtime"));
                    model.setExistAttachment(mailObject.optBoolean("existAttachment"));
                    model.setMcount(mailObject.optInt("mcount"));
                    JSONObject mail = mailObject.optJSONObject("mail");
                    MailVo mailVo = initMail(mail);
                    model.setMail(mailVo);
                    MailVo lastReplyMailVo = initMail(mailObject.optJSONObject("lastReply"));
                    model.setLastReply(lastReplyMailVo);
                    list.add(model);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILLISTBYTAG_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 根据邮件和时间获取相关信息
     * @param tag
     * @param time
     * @param limit
     * @param upOrDown
     * @return
     * @throws TTException
     */
    @Override
    public List<MailExtVo> getMailListByTagAndTime(String tag, Long time, Integer limit, Integer upOrDown) throws TTException {
        // Pages by a time point and upOrDown instead of an offset. A null Long or Integer argument
        // is appended as the text "null".
        List<MailExtVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&tag=").append((tag));
        sb.append("&time=").append(time);
        sb.append("&limit=").append(limit);
        sb.append("&upOrDown=").append(upOrDown);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/getMailListByTagAndTime",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            // Unlike the other list readers, the list is created before parsing, so a success
            // reply without a data array returns an empty list rather than null.
            list = new ArrayList<MailExtVo>();
            JSONObject mailDataList = (JSONObject) result.opt("data");
            Constants.MAIL_COUNT = mailDataList.optInt("totalSize");
            Constants.MAIL_UNREAD_COUNT = mailDataList.optInt("unreadCount");
            JSONArray dataArray = (JSONArray)mailDataList.opt("data");
            if(dataArray != null){
                for(int i = 0; i < dataArray.length(); i ++){
                    JSONObject mailObject = (JSONObject) dataArray.opt(i);
                    MailExtVo model = new MailExtVo();
                    model.setUtime(mailObject.optLong("utime"));
                    model.setStatus(mailObject.optInt("status"));
                    model.setNewMc(mailObject.optInt("newMc"));
                    model.setRtime(mailObject.optLong("rtime"));
                    model.setDtime(mailObject.optLong("dtime"));
                    model.setExistAttachment(mailObject.optBoolean("existAttachment"));
                    model.setMcount(mailObject.optInt("mcount"));
                    JSONObject mail = mailObject.optJSONObject("mail");
                    MailVo mailVo = initMail(mail);
                    model.setMail(mailVo);
                    MailVo lastReplyMailVo = initMail(mailObject.optJSONObject("lastReply"));
                    model.setLastReply(lastReplyMailVo);
                    list.add(model);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILLISTBYTAGANDTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 获取自定义标签列表
     * @param offset
     * @param limit
     * @return
     * @throws TTException
     */
    @Override
    public List<MailTagVo> getTags(int offset, int limit)throws TTException{
        // Returns null when the reply has no data object, and an empty list when that object has
        // no inner array.
        List<MailTagVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&offset=").append(offset);
        sb.append("&limit=").append(limit);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/getTags",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)){
            JSONObject tagObject = (JSONObject) result.opt("data");
            if(tagObject != null){
                JSONArray dataArray = (JSONArray) tagObject.opt("data");
                list = new ArrayList<MailTagVo>();
                if(dataArray != null){
                    list = new ArrayList<MailTagVo>();
                    for(int i = 0; i < dataArray.length(); i ++){
                        // Each entry must be a JSON object; a null data here makes the optString
                        // calls throw.
                        JSONObject data = dataArray.optJSONObject(i);
                        // Every tag read here gets type 1 and uses its name as the activity key,
                        // so two tags with the same name share one key.
                        MailTagVo vo = new MailTagVo();
                        vo.setType(1);//自定义标签
                        String name = data.optString("name");
                        vo.setActivityKey(name);//当做key
                        vo.setName(name);
                        vo.setId(data.optString("id"));
                        // index and utime are kept as strings, exactly as optString returns them.
                        vo.setIndex(data.optString("index"));
                        vo.setUid(data.optString("uid"));
                        vo.setUtime(data.optString("utime"));
                        vo.setColor(data.optString("color"));
                        list.add(vo);
                    }
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILLISTBYTAGANDTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 获取某一类型邮件的有刷新数
     * @return
     * @throws TTException
     */
    @Override
    public Map<String, String> getMailNewCountByTag()throws TTException{
        // The refresh counts are written onto the Constants.TAG_LIST entries, not into the
        // returned map. The map is null when the reply has no data object and empty otherwise.
        Map<String, String> map = null;
        // Only the session parameters are sent. The ""+ttRequest form turns a null request string
        // into the text "null".
        String ttRequest = JSONUtil.getTTRequest("ttRequest", null);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/getMailNewCountByTag",
                "POST", ""+ttRequest);
        if(JSONUtil.isSuccess(result)){
            JSONObject jsonObject = result.optJSONObject("data");
            if(jsonObject != null) {
                map = new HashMap<String, String>();
                if(Constants.TAG_LIST != null && !Constants.TAG_LIST.isEmpty()) {
                    for(int i = 0; i < Constants.TAG_LIST.size(); i ++) {
                        // Example: for TAG_LIST ids "2","3","1","5", tags "2" and "3" take their
                        // counts from the data keys "2" and "3", the loop stops at "1", and "5"
                        // keeps its old count. A key missing from the reply sets the count to 0.
                        if(!("1".equals(Constants.TAG_LIST.get(i).getId()) || "4".equals(Constants.TAG_LIST.get(i).getId()))) {//遇到id为1或4的标签即停止
                            int refreshCount = jsonObject.optInt(Constants.TAG_LIST.get(i).getId());
                            Constants.TAG_LIST.get(i).setRefreshCount(refreshCount);
                        }else {
                            break;
                        }
                    }
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILLISTBYTAGANDTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return map;
    }

    /**
     * 邮件标签 按照类型获取总数
     * @return
     * @throws TTException
     */
    @Override
    public Map<String, String> getMailCountByTag()throws TTException{
        // Unlike getMailNewCountByTag, this updates every TAG_LIST entry, with no stop at ids "1"
        // or "4". A tag whose id is absent from the reply gets sumCount 0. The returned map is
        // null without a data object and empty otherwise.
        Map<String, String> map = null;
        String ttRequest = JSONUtil.getTTRequest("ttRequest", null);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mailTag/getMailCountByTag",
                "POST", ""+ttRequest);
        if(JSONUtil.isSuccess(result)){
            JSONObject jsonObject = result.optJSONObject("data");
            if(jsonObject != null) {
                map = new HashMap<String, String>();
                if(Constants.TAG_LIST != null && !Constants.TAG_LIST.isEmpty()) {
                    for(int i = 0; i < Constants.TAG_LIST.size(); i ++) {
                        // Tag ids are used directly as keys in the reply object, so they must
                        // match the server's keys exactly.
                        int sumCount = jsonObject.optInt(Constants.TAG_LIST.get(i).getId());
                        Constants.TAG_LIST.get(i).setSumCount(sumCount);
                    }
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILLISTBYTAGANDTIME_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return map;
    }

    /**
     * 根据两个人的偶邮件列表(作者为自己/关注人为对方); 作者 为对方 关注为自己
     * @param ouid
     * @param offset
     * @param limit
     * @return
     * @throws TTException
     */
    @Override
    public List<MailExtVo> getMailsBetween2Users(String ouid, int offset, int limit)throws TTException{
        // Sends ouid with offset and limit, then reads the reply with the same summary parsing and
        // Constants overwrite as getMailsByTimePoint. Followers are not attached.
        List<MailExtVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&ouid=").append(ouid);
        sb.append("&offset=").append(offset);
        sb.append("&limit=").append(limit);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getMailsBetween2Users",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            JSONObject mailDataList = (JSONObject) result.opt("data");
            Constants.MAIL_COUNT = mailDataList.optInt("totalSize");
            Constants.MAIL_UNREAD_COUNT = mailDataList.optInt("unreadCount");
            JSONArray dataArray = (JSONArray)mailDataList.opt("data");
            if(dataArray != null){
                list = new ArrayList<MailExtVo>();
                for(int i = 0; i < dataArray.length(); i ++){
                    JSONObject mailObject = (JSONObject) dataArray.opt(i);
                    MailExtVo model = new MailExtVo();
                    model.setUtime(mailObject.optLong("utime"));
                    model.setStatus(mailObject.optInt("status"));
                    model.setNewMc(mailObject.optInt("newMc"));
                    model.setRtime(mailObject.optLong("rtime"));
                    model.setDtime(mailObject.optLong("dtime"));
                    model.setExistAttachment(mailObject.optBoolean("existAttachment"));
                    model.setMcount(mailObject.optInt("mcount"));
                    JSONObject mail = mailObject.optJSONObject("mail");
                    MailVo mailVo = initMail(mail);
                    model.setMail(mailVo);
                    MailVo lastReplyMailVo = initMail(mailObject.optJSONObject("lastReply"));
                    model.setLastReply(lastReplyMailVo);
                    list.add(model);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETMAILSBYTIMEPOINT_FAILED.getCode(), result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * Pages one mail's detail entries by offset. The field mapping is the same as
     * getDetailByTimePoint, except that content is rendered with the plain fromHtml overload,
     * without ListTagHandler. A missing "data" object throws NullPointerException; a missing inner
     * array returns null.
     */
    @Override
    public List<MailVo> getMailsByPage(String mid, int offset, int limit) throws TTException {
        List<MailVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&mid=").append(mid);
        sb.append("&offset=").append(offset);
        sb.append("&limit=").append(limit);

        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getMailsByPage",
                "POST", sb.toString());

        if(JSONUtil.isSuccess(result)){
            JSONObject object = result.optJSONObject("data");
            JSONArray array = object.optJSONArray("data");
            if(array != null){
                list = new ArrayList<MailVo>();
                for(int i = 0; i < array.length(); i ++){
                    JSONObject content = array.optJSONObject(i);
                    MailVo mailVo = new MailVo();
                    String str = content.optString("content");
                    if(str != null){
                        str = deleteStringEnd(Html.fromHtml(str).toString());
                    }
                    mailVo.setContent(str);
                    mailVo.setId(content.optString("id"));
                    ContactVo contactVo = initContactVo(content.optJSONObject("author"));
                    mailVo.setAuthor(contactVo);
                    mailVo.setUtime(content.optLong("utime"));
                    String title = content.optString("title");
                    if(title != null ){
                        title = Html.fromHtml(title).toString();
                    }
                    mailVo.setTitle(title);
                    mailVo.setPmid(content.optString("pmid"));
                    String longitude = content.optString("longitude");
                    String latitude = content.optString("latitude");
                    String address = content.optString("address");
                    mailVo.setLongitude(longitude);
                    mailVo.setLatitude(latitude);
                    mailVo.setAddress(address);
                    LocaltionVo localtionVo = null;
                    // Same location rule as getDetailByTimePoint: both coordinates must be
                    // non-empty, and then they must be numeric or parseDouble throws.
                    if(longitude != null && !"".equals(longitude) && latitude != null && !"".equals(latitude)) {
                        localtionVo = new LocaltionVo();
                        localtionVo.setLongitude(Double.parseDouble(longitude));
                        localtionVo.setLatitude(Double.parseDouble(latitude));
                        localtionVo.setAddress(address);
                    }
                    String type = content.optString("type");
                    mailVo.setType(type);
                    List<MailAttachmentVo> attachmentList = getMailAttachments(type, content.optJSONArray("attachments"), localtionVo);
                    mailVo.setAttachments(attachmentList);
                    mailVo.setFrom(content.optString("from"));
                    mailVo.setCtime(content.optLong("ctime"));
                    mailVo.setMeta(null);
                    list.add(mailVo);
                }
            }
        }else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETDETAILBYTIMEPOINT_FAILED.getCode(),
                    result.optString("rspmsg"));
        }
        return list;
    }

    /**
     * 获取以前发送过邮件的联系人
     * @return
     * @throws TTException
     */
    @Override
    public List<ContactVo> getMyMailContactList()throws TTException {
        // The reply's "data" is read as a top-level array, and the result is null when it is
        // absent. On failure the exception carries the fixed description of its error code rather
        // than the server's rspmsg.
        List<ContactVo> list = null;
        String ttRequest = JSONUtil.getTTRequest("ttRequest", null);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/mail/getMyMailContactList",
                "POST", ttRequest + "");

        if(JSONUtil.isSuccess(result)) {
            JSONArray data = result.optJSONArray("data");
            if(data != null) {
                list = new ArrayList<ContactVo>();
                for(int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    // initContactVo adds a null element for any non-object entry, so callers must
                    // allow nulls in the list.
                    ContactVo vo = initContactVo(object);
                    list.add(vo);
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getCode(),
                    NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getDescription());
        }
        return list;
    }

    /**
     * 获取邮件联系人和自己的群组列表合并(去重)
     * @param dataScope
     * @param groupScope
     * @param withMe
     * @param isSort
     * @param byCache
     * @return
     * @throws TTException
     */
    @Override
    public List<ContactVo> getGroupContactAndMailContact(int dataScope, int groupScope, int withMe, int isSort, int byCache) throws TTException {
        // Sends the five int options as given and reads a top-level "data" array of contacts
        // through initContactVo. The result is null when the array is absent, and on failure the
        // fixed error description is used instead of rspmsg.
        List<ContactVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append(JSONUtil.getTTRequest("ttRequest", null));
        sb.append("&dataScope=").append(dataScope);
        sb.append("&groupScope=").append(groupScope);
        sb.append("&withMe=").append(withMe);
        sb.append("&isSort=").append(isSort);
        sb.append("&byCache=").append(byCache);
        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=UTF-8",
                NetworkConstants.Business_Host+ "/adaptor/getGroupContactAndMailContact",
                "POST", sb.toString());
        if(JSONUtil.isSuccess(result)) {
            JSONArray data = result.optJSONArray("data");
            if(data != null) {
                list = new ArrayList<ContactVo>();
                for(int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    ContactVo vo = initContactVo(object);
                    list.add(vo);
                }
            }
        }
        else if(JSONUtil.isExpired(result)) {
            throw new TTException(NetworkErrorCode.NET_SESSION_FAILED.getCode(),
                    NetworkErrorCode.NET_SESSION_FAILED.getDescription());
        }
        else {
            throw new TTException(NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getCode(),
                    NetworkErrorCode.NET_GETGROUPMEMBERSINMYALLGRP_FAILED.getDescription());
        }
        return list;
    }

    // 去掉字符串末尾的空白字符
    private String deleteStringEnd(String s) {
        // The pattern matches only when the string ends in whitespace. (?s) lets the lazy group
        // span newlines, and because it is lazy, every trailing whitespace character is left to
        // (\s)+ and dropped. Example: "ab \n\n" becomes "ab". A string without trailing whitespace
        // does not match and is returned unchanged. s must not be null.
        return s.replaceFirst("^(?s)(.*?)(\\s)+$", "$1");
    }

    /**
     * 获取邮件地址列表
     * @param x
     * @param y
     * @param n
     * @param r
     * @return
     * @throws TTException
     */
    @Override
    public List<LocaltionVo> getLocationPoiList(double x, double y, int n, int r)throws TTException {
        // No session string is sent. x, y, n and r go as a GET query, and the content type names
        // GBK rather than UTF-8.
        List<LocaltionVo> list = null;
        StringBuilder sb = new StringBuilder();
        sb.append("x=").append(x);
        sb.append("&y=").append(y);
        sb.append("&n=").append(n);
        sb.append("&r=").append(r);

        JSONObject result = HttpUtil.execRequest(
                "application/x-www-form-urlencoded;charset=GBK",
                NetworkConstants.Business_Host+ "/mail/getLocationPoiList",
                "GET", sb.toString());

        // Success is judged by message equal to "ok" in any letter case and a positive total, not
        // by JSONUtil.isSuccess. The method never returns null: an ok reply whose poilist is
        // missing or empty throws the same error as a failed reply.
        String message = result.optString("message");
        int totalCount = result.optInt("total");
        if(message != null && "ok".equalsIgnoreCase(message) && totalCount > 0) {
            JSONArray poilist = result.optJSONArray("poilist");
            if(poilist != null && poilist.length() > 0) {
                list = new ArrayList<LocaltionVo>();
                for(int i = 0; i < poilist.length(); i++) {
                    JSONObject address = poilist.optJSONObject(i);
                    LocaltionVo vo = new LocaltionVo();
                    // x is stored as longitude and y as latitude. The name read below is what
                    // sendMail and addReply later send as the address parameter.
                    vo.setLongitude(address.optDouble("x"));
                    vo.setLatitude(address.optDouble("y"));
                    vo.setAddress(address.optString("address"));
                    vo.setName(address.optString("name"));
                    vo.setCityCode(address.optString("citycode"));
                    list.add(vo);
                }
            }else {
                throw new TTException(NetworkErrorCode.NET_getLocationPoiList_FAILED.getCode(),
                        NetworkErrorCode.NET_getLocationPoiList_FAILED.getDescription());
            }
        }
        else {
            throw new TTException(NetworkErrorCode.NET_getLocationPoiList_FAILED.getCode(),
                    NetworkErrorCode.NET_getLocationPoiList_FAILED.getDescription());
        }
        return list;
    }

}
