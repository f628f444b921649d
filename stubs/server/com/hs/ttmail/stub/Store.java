// Stands in for the app's backend server (not part of this project): its accounts, mail threads, contacts, files and data files, in memory.
package com.hs.ttmail.stub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Everything the stand-in server knows. Every method is synchronized on the store; a request the
 * real server would refuse throws Refused with the rspcd and the message the app shows.
 */
final class Store {

	static final String TAG_TRASH = "1";
	static final String TAG_STAR = "2";
	static final String FOLDER_ALL = "all";

	static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}

		Refused(String msg) {
			this(0, msg);
		}
	}

	static final class User {
		String id, phone, password = "", nickName = "", userName = "", icon = "", email = "";
		int sex;
		boolean registered;
		long registerTime, lastLoginTime;
	}

	static final class Resource {
		String rid, name, type, ownerId;
		byte[] bytes;
		long ctime;
		boolean icon;
	}

	static final class Message {
		String id, authorId, type, title = "", content = "";
		long ctime;
		String city = "", longitude = "", latitude = "", address = "";
		List<Resource> attachments = new ArrayList<Resource>();
	}

	static final class Follower {
		String userId;
		long jtime, dtime, rtime;
		boolean added, star, trash, deleted;
		Set<String> tags = new LinkedHashSet<String>();
	}

	static final class MailThread {
		String id, title, creatorId;
		int flag;
		List<Message> messages = new ArrayList<Message>();
		Map<String, Follower> followers = new LinkedHashMap<String, Follower>();
	}

	static final class Contact {
		String id, ownerId, userId, name;
		long utime;
		List<String> groupIds = new ArrayList<String>();
	}

	static final class Tag {
		String id, name, color;
		int index;
		long utime;
	}

	/** A place read from places.csv. */
	static final class Place {
		String name, address, cityCode;
		double lat, lon;
	}

	/** Location fields as the app sends them with a mail or a reply. */
	static final class Location {
		String city = "", longitude = "", latitude = "", address = "";
	}

	private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecureRandom random = new SecureRandom();
	private final File dataDir;
	private long lastTime;
	private long nextId = 100000;
	private long nextTagId = 100;

	private final Map<String, User> usersById = new HashMap<String, User>();
	private final Map<String, User> usersByPhone = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, MailThread> threads = new LinkedHashMap<String, MailThread>();
	private final Map<String, Resource> resources = new HashMap<String, Resource>();
	private final Map<String, List<Contact>> contacts = new HashMap<String, List<Contact>>();
	private final Map<String, List<Tag>> tags = new HashMap<String, List<Tag>>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final List<Map<String, Object>> phoneUseLogs = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final List<Place> places;

	Store(File dataDir) {
		this.dataDir = dataDir;
		this.places = loadPlaces(new File(dataDir, "places.csv"));
	}

	// ---- common -------------------------------------------------------------------------------

	/** Milliseconds, strictly increasing, so every stored time is distinct. */
	private long now() {
		long t = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = t;
		return t;
	}

	private String newId() {
		return String.valueOf(++nextId);
	}

	private String randomToken(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
		}
		return sb.toString();
	}

	private static boolean blank(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String spelling(String name) {
		return name == null ? "" : name.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
	}

	/** First letter of each latin word, each other letter as it is: "Li Lei" gives "ll". */
	static String initials(String name) {
		StringBuilder sb = new StringBuilder();
		if (name == null) {
			return "";
		}
		boolean inWord = false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 0x80 && Character.isLetterOrDigit(c)) {
				if (!inWord) {
					sb.append(c);
				}
				inWord = true;
			} else {
				inWord = false;
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
			}
		}
		return sb.toString().toLowerCase(Locale.ROOT);
	}

	// ---- accounts and sessions ----------------------------------------------------------------

	synchronized User userBySid(String sid) {
		String uid = sid == null ? null : sessions.get(sid);
		return uid == null ? null : usersById.get(uid);
	}

	synchronized void expireSessions() {
		sessions.clear();
	}

	/** The account of a phone number (or mail address), created unregistered when first named. */
	private User userForPhone(String phone) {
		User u = usersByPhone.get(phone);
		if (u == null) {
			u = new User();
			u.id = newId();
			u.phone = phone;
			if (phone.indexOf('@') >= 0) {
				u.email = phone;
			}
			usersById.put(u.id, u);
			usersByPhone.put(phone, u);
		}
		return u;
	}

	synchronized User userByPhone(String phone) {
		return phone == null ? null : usersByPhone.get(phone.trim());
	}

	synchronized boolean isRegistered(String phone) {
		User u = blank(phone) ? null : usersByPhone.get(phone.trim());
		return u != null && u.registered;
	}

	synchronized void register(String phone, String password, String nickName, String userName, String icon, int sex) {
		if (blank(phone)) {
			throw new Refused("手机号不能为空");
		}
		if (blank(password)) {
			throw new Refused("密码不能为空");
		}
		phone = phone.trim();
		User u = userForPhone(phone);
		if (u.registered) {
			throw new Refused("该手机号已注册");
		}
		u.registered = true;
		u.password = password;
		u.nickName = blank(nickName) ? phone : nickName;
		u.userName = blank(userName) ? u.nickName : userName;
		u.icon = blank(icon) ? "" : icon;
		u.sex = sex;
		u.registerTime = now();
	}

	/** After registering, the groups' members with this phone are the new account: it already is. */
	synchronized int threadsOfPhone(String phone) {
		User u = blank(phone) ? null : usersByPhone.get(phone.trim());
		int n = 0;
		if (u != null) {
			for (MailThread t : threads.values()) {
				if (t.followers.containsKey(u.id)) {
					n++;
				}
			}
		}
		return n;
	}

	synchronized Map<String, Object> login(String phone, String password) {
		User u = blank(phone) ? null : usersByPhone.get(phone.trim());
		if (u == null || !u.registered) {
			throw new Refused("该账号未注册");
		}
		if (!u.password.equals(password)) {
			throw new Refused("用户名或密码错误");
		}
		String sid = randomToken(32);
		sessions.put(sid, u.id);
		long previous = u.lastLoginTime > 0 ? u.lastLoginTime : u.registerTime;
		u.lastLoginTime = now();
		Map<String, Object> data = Json.obj("sid", sid, "icon", u.icon, "sex", u.sex, "password", "",
				"userType", 1, "phoneNum", u.phone, "nickName", u.nickName, "email", u.email, "bindType", 0,
				"userId", u.id, "userName", u.userName, "spellingName", spelling(u.nickName));
		data.put("userextend", Json.obj("lastLoginTime", previous, "registerTime", u.registerTime, "userId", u.id));
		return data;
	}

	synchronized void logout(String sid) {
		sessions.remove(sid);
	}

	synchronized void changePasswordByPhone(String phone, String newPassword) {
		User u = blank(phone) ? null : usersByPhone.get(phone.trim());
		if (u == null || !u.registered) {
			throw new Refused("该手机号未注册");
		}
		if (blank(newPassword)) {
			throw new Refused("密码不能为空");
		}
		u.password = newPassword;
	}

	/** 1 when changed, 2 when the old password is wrong. */
	synchronized int changePassword(User me, String oldPassword, String newPassword) {
		if (!me.password.equals(oldPassword)) {
			return 2;
		}
		if (blank(newPassword)) {
			throw new Refused("密码不能为空");
		}
		me.password = newPassword;
		return 1;
	}

	synchronized void updateProfile(User me, String nickName, String icon, String sex) {
		if (!blank(nickName)) {
			me.nickName = nickName.trim();
		}
		if (icon != null && !"null".equals(icon)) {
			me.icon = icon;
		}
		try {
			me.sex = Integer.parseInt(sex.trim());
		} catch (RuntimeException e) {
			// sex left as it was
		}
	}

	synchronized Map<String, Object> userInfo(String uid) {
		User u = uid == null ? null : usersById.get(uid.trim());
		if (u == null) {
			throw new Refused(29, "用户不存在");
		}
		return Json.obj("icon", u.icon, "sex", u.sex, "userType", 1, "registerType", u.registered ? 1 : 0,
				"phoneNum", u.phone, "email", u.email, "nickName", u.nickName, "userName", u.userName,
				"userId", u.id, "usergroup", "");
	}

	synchronized void logPhoneUse(Map<String, Object> entry) {
		entry.put("time", now());
		phoneUseLogs.add(entry);
	}

	synchronized int phoneUseLogCount() {
		return phoneUseLogs.size();
	}

	synchronized void sms(String sendNum, String phone, String text) {
		if (blank(phone)) {
			throw new Refused("接收号码不能为空");
		}
		lastSms.put(phone.trim(), text);
		System.out.println("[stand-in server] SMS from " + sendNum + " to " + phone.trim() + ": " + text);
	}

	synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	synchronized void feedback(User me, String text) {
		if (blank(text)) {
			throw new Refused("反馈内容不能为空");
		}
		feedback.add(Json.obj("userId", me.id, "text", text, "time", now()));
	}

	synchronized List<String> feedbackOf(User u) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> f : feedback) {
			if (u.id.equals(f.get("userId"))) {
				out.add((String) f.get("text"));
			}
		}
		return out;
	}

	// ---- people as the app sees them ----------------------------------------------------------

	private Contact explicitContact(String ownerId, String userId) {
		List<Contact> list = contacts.get(ownerId);
		if (list != null) {
			for (Contact c : list) {
				if (c.userId.equals(userId)) {
					return c;
				}
			}
		}
		return null;
	}

	private String displayName(User viewer, User u) {
		Contact c = viewer == null ? null : explicitContact(viewer.id, u.id);
		if (c != null && !blank(c.name)) {
			return c.name;
		}
		return blank(u.nickName) ? u.phone : u.nickName;
	}

	/** A person in the Contact shape, as the viewer knows them; f adds join/leave times. */
	private Map<String, Object> contact(User viewer, User u, Follower f) {
		Contact c = viewer == null ? null : explicitContact(viewer.id, u.id);
		String name = displayName(viewer, u);
		Map<String, Object> m = Json.obj("isOnline", sessions.containsValue(u.id) ? 1 : 0, "contactUserId", u.id,
				"icon", u.icon, "isRegUser", u.registered ? 1 : 0, "contactId", c == null ? "" : c.id,
				"nickName", name, "uNickName", u.nickName, "email", u.email,
				"phoneNum", u.phone.indexOf('@') >= 0 ? "" : u.phone, "contactType", 1,
				"spellingName", spelling(name), "initialsName", initials(name), "relation", "", "distance", "",
				"utime", c == null ? 0L : c.utime, "contactGroupIds", c == null ? new ArrayList<String>() : c.groupIds);
		m.put("jtime", f == null ? 0L : f.jtime);
		m.put("dtime", f == null ? 0L : f.dtime);
		m.put("status", f != null && f.dtime > 0 ? 1 : 0);
		return m;
	}

	// ---- mail ---------------------------------------------------------------------------------

	private Follower follower(User me, String mid) {
		MailThread t = mid == null ? null : threads.get(mid.trim());
		Follower f = t == null ? null : t.followers.get(me.id);
		if (f == null || f.deleted) {
			throw new Refused("邮件不存在或已删除");
		}
		return f;
	}

	private MailThread thread(String mid) {
		return threads.get(mid.trim());
	}

	/** Messages the follower can read: all of them, or up to the time they left. */
	private static List<Message> visible(MailThread t, Follower f) {
		if (f.dtime <= 0) {
			return t.messages;
		}
		List<Message> out = new ArrayList<Message>();
		for (Message m : t.messages) {
			if (m.ctime <= f.dtime) {
				out.add(m);
			}
		}
		return out;
	}

	private static long viewTime(MailThread t, Follower f) {
		List<Message> v = visible(t, f);
		return v.isEmpty() ? f.jtime : v.get(v.size() - 1).ctime;
	}

	private static int newCount(MailThread t, Follower f) {
		int n = 0;
		for (Message m : visible(t, f)) {
			if (m.ctime > f.rtime && !m.authorId.equals(f.userId)) {
				n++;
			}
		}
		return n;
	}

	private List<Resource> resolveRids(List<String> rids) {
		List<Resource> out = new ArrayList<Resource>();
		for (String rid : rids) {
			Resource r = resources.get(rid);
			if (r == null) {
				throw new Refused("附件不存在: " + rid);
			}
			out.add(r);
		}
		return out;
	}

	private static void locate(Message m, Location loc) {
		if (loc == null) {
			return;
		}
		try {
			Double.parseDouble(loc.longitude);
			Double.parseDouble(loc.latitude);
		} catch (RuntimeException e) {
			return;
		}
		m.longitude = loc.longitude;
		m.latitude = loc.latitude;
		m.city = loc.city == null ? "" : loc.city;
		m.address = loc.address == null ? "" : loc.address;
	}

	private Message addMessage(MailThread t, User author, String type, String content) {
		Message m = new Message();
		m.id = newId();
		m.authorId = author.id;
		m.type = type;
		m.content = content;
		m.ctime = now();
		t.messages.add(m);
		return m;
	}

	private static List<Map<String, Object>> attachmentsOf(Message m) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Resource r : m.attachments) {
			out.add(Json.obj("rid", r.rid, "name", r.name, "type", r.type, "size", (long) r.bytes.length,
					"ctime", r.ctime));
		}
		return out;
	}

	private List<String> tagsOf(Follower f) {
		List<String> out = new ArrayList<String>();
		if (f.star) {
			out.add(TAG_STAR);
		}
		if (f.trash) {
			out.add(TAG_TRASH);
		}
		out.addAll(f.tags);
		return out;
	}

	/** The list shape of one message: HTML turned into a text summary. */
	private Map<String, Object> listMail(User viewer, MailThread t, Follower f, Message m, boolean first) {
		User author = usersById.get(m.authorId);
		String text = m.content.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("<[^>]*>", "");
		Map<String, Object> o = Json.obj("id", first ? t.id : m.id, "pmid", t.id, "title", first ? t.title : m.title,
				"content", text, "utime", m.ctime, "ctime", m.ctime, "from", author.phone, "type", m.type,
				"adder", f.added, "attachments", attachmentsOf(m), "author", contact(viewer, author, null),
				"tag", tagsOf(f));
		return o;
	}

	private Map<String, Object> mailExt(User viewer, MailThread t, Follower f) {
		List<Message> v = visible(t, f);
		boolean attach = false;
		for (Message m : v) {
			attach |= !m.attachments.isEmpty();
		}
		Map<String, Object> o = Json.obj("utime", viewTime(t, f), "status", f.dtime > 0 ? 1 : 0,
				"newMc", newCount(t, f), "rtime", f.rtime, "dtime", f.dtime, "existAttachment", attach,
				"mcount", v.size(), "mail", listMail(viewer, t, f, v.get(0), true));
		if (v.size() > 1) {
			o.put("lastReply", listMail(viewer, t, f, v.get(v.size() - 1), false));
		}
		return o;
	}

	private Map<String, Object> detailMail(User viewer, MailThread t, Message m) {
		User author = usersById.get(m.authorId);
		return Json.obj("id", m.id, "pmid", t.id, "title", m.title, "content", m.content, "utime", m.ctime,
				"ctime", m.ctime, "from", author.phone, "type", m.type, "author", contact(viewer, author, t.followers.get(author.id)),
				"attachments", attachmentsOf(m), "longitude", m.longitude, "latitude", m.latitude, "address", m.address);
	}

	private boolean inFolder(User me, Follower f, String folder) {
		if (f.deleted) {
			return false;
		}
		if (FOLDER_ALL.equals(folder)) {
			return !f.trash;
		}
		if (TAG_STAR.equals(folder)) {
			return f.star;
		}
		if (TAG_TRASH.equals(folder)) {
			return f.trash;
		}
		return f.tags.contains(folder);
	}

	private void checkFolder(User me, String folder) {
		if (FOLDER_ALL.equals(folder) || TAG_STAR.equals(folder) || TAG_TRASH.equals(folder)) {
			return;
		}
		for (Tag t : tagList(me)) {
			if (t.id.equals(folder)) {
				return;
			}
		}
		throw new Refused("标签不存在");
	}

	/** The viewer's threads in a folder, newest first. */
	private List<MailThread> folder(final User me, String folder) {
		List<MailThread> out = new ArrayList<MailThread>();
		for (MailThread t : threads.values()) {
			Follower f = t.followers.get(me.id);
			if (f != null && inFolder(me, f, folder)) {
				out.add(t);
			}
		}
		Collections.sort(out, new Comparator<MailThread>() {
			@Override
			public int compare(MailThread a, MailThread b) {
				long x = viewTime(a, a.followers.get(me.id));
				long y = viewTime(b, b.followers.get(me.id));
				return x < y ? 1 : x > y ? -1 : 0;
			}
		});
		return out;
	}

	private Map<String, Object> listShape(User me, List<MailThread> all, List<MailThread> page, boolean withContacts) {
		int unread = 0;
		for (MailThread t : all) {
			if (newCount(t, t.followers.get(me.id)) > 0) {
				unread++;
			}
		}
		List<Object> data = new ArrayList<Object>();
		List<Object> people = new ArrayList<Object>();
		for (MailThread t : page) {
			data.add(mailExt(me, t, t.followers.get(me.id)));
			List<Object> list = new ArrayList<Object>();
			for (Follower f : t.followers.values()) {
				if (f.dtime == 0) {
					User u = usersById.get(f.userId);
					list.add(Json.obj("icon", u.icon, "nickName", displayName(me, u)));
				}
			}
			people.add(list);
		}
		Map<String, Object> o = Json.obj("totalSize", all.size(), "unreadCount", unread, "data", data);
		if (withContacts) {
			o.put("contacts", people);
		}
		return o;
	}

	/** direction &lt; 0: at or before time, newest first; otherwise at or after time, the closest ones. */
	synchronized Map<String, Object> listByTimePoint(User me, String folder, long time, int limit, int direction,
			boolean withContacts) {
		checkFolder(me, folder);
		List<MailThread> all = folder(me, folder);
		List<MailThread> page = new ArrayList<MailThread>();
		if (direction < 0) {
			for (MailThread t : all) {
				if (viewTime(t, t.followers.get(me.id)) <= time && (limit <= 0 || page.size() < limit)) {
					page.add(t);
				}
			}
		} else {
			for (int i = all.size() - 1; i >= 0; i--) {
				MailThread t = all.get(i);
				if (viewTime(t, t.followers.get(me.id)) >= time && (limit <= 0 || page.size() < limit)) {
					page.add(0, t);
				}
			}
		}
		return listShape(me, all, page, withContacts);
	}

	synchronized Map<String, Object> listByTagPage(User me, String folder, int offset, int limit) {
		checkFolder(me, folder);
		List<MailThread> all = folder(me, folder);
		return listShape(me, all, slice(all, offset, limit), false);
	}

	synchronized Map<String, Object> listBetween(User me, String otherId, int offset, int limit) {
		List<MailThread> all = new ArrayList<MailThread>();
		for (MailThread t : folder(me, FOLDER_ALL)) {
			if (otherId != null && t.followers.containsKey(otherId.trim())) {
				all.add(t);
			}
		}
		return listShape(me, all, slice(all, offset, limit), false);
	}

	synchronized Map<String, Object> listByTime(User me, long min, long max) {
		List<MailThread> all = new ArrayList<MailThread>();
		for (MailThread t : folder(me, FOLDER_ALL)) {
			long ut = viewTime(t, t.followers.get(me.id));
			if (ut >= min && ut <= max) {
				all.add(t);
			}
		}
		return listShape(me, all, all, false);
	}

	private static <T> List<T> slice(List<T> all, int offset, int limit) {
		int from = Math.max(0, Math.min(offset, all.size()));
		int to = limit <= 0 ? all.size() : (int) Math.min((long) from + limit, all.size());
		return new ArrayList<T>(all.subList(from, to));
	}

	synchronized Map<String, Object> sendMail(User me, String title, String content, List<String> phones, int flag,
			Location loc, List<String> rids) {
		List<User> to = new ArrayList<User>();
		for (String p : phones) {
			if (!p.equals(me.phone)) {
				User u = userForPhone(p);
				if (!to.contains(u)) {
					to.add(u);
				}
			}
		}
		if (to.isEmpty()) {
			throw new Refused("收件人不能为空");
		}
		List<Resource> files = resolveRids(rids);
		MailThread t = new MailThread();
		t.id = newId();
		t.title = blank(title) ? "无主题" : title;
		t.creatorId = me.id;
		t.flag = flag;
		Message m = addMessage(t, me, "user", content == null ? "" : content);
		m.title = t.title;
		m.attachments.addAll(files);
		locate(m, loc);
		Follower mine = join(t, me, m.ctime, false);
		mine.rtime = m.ctime;
		for (User u : to) {
			join(t, u, m.ctime, false);
		}
		threads.put(t.id, t);
		return Json.obj("mail", listMail(me, t, mine, m, true));
	}

	private Follower join(MailThread t, User u, long time, boolean added) {
		Follower f = t.followers.get(u.id);
		if (f == null) {
			f = new Follower();
			f.userId = u.id;
			t.followers.put(u.id, f);
		}
		f.jtime = time;
		f.dtime = 0;
		f.deleted = false;
		f.added = added;
		return f;
	}

	synchronized void reply(User me, String pmid, String content, Location loc, List<String> rids) {
		Follower f = follower(me, pmid);
		if (f.dtime > 0) {
			throw new Refused("您已不在该邮件中，不能回复");
		}
		List<Resource> files = resolveRids(rids);
		if (blank(content) && files.isEmpty() && loc == null) {
			throw new Refused("回复内容不能为空");
		}
		Message m = addMessage(thread(pmid), me, "user", content == null ? "" : content);
		m.attachments.addAll(files);
		locate(m, loc);
		f.rtime = m.ctime;
	}

	synchronized Map<String, Object> detailByTimePoint(User me, String mid, long time, int limit, int direction) {
		Follower f = follower(me, mid);
		MailThread t = thread(mid);
		List<Message> v = visible(t, f);
		List<Message> page = new ArrayList<Message>();
		if (direction < 0) {
			for (int i = v.size() - 1; i >= 0; i--) {
				if (v.get(i).ctime <= time && (limit <= 0 || page.size() < limit)) {
					page.add(0, v.get(i));
				}
			}
		} else {
			for (Message m : v) {
				if (m.ctime >= time && (limit <= 0 || page.size() < limit)) {
					page.add(m);
				}
			}
		}
		return detailShape(me, t, page);
	}

	synchronized Map<String, Object> detailByPage(User me, String mid, int offset, int limit) {
		Follower f = follower(me, mid);
		MailThread t = thread(mid);
		return detailShape(me, t, slice(visible(t, f), offset, limit));
	}

	private Map<String, Object> detailShape(User me, MailThread t, List<Message> page) {
		List<Object> data = new ArrayList<Object>();
		for (Message m : page) {
			data.add(detailMail(me, t, m));
		}
		return Json.obj("data", data);
	}

	synchronized void deleteMail(User me, String mid) {
		follower(me, mid).deleted = true;
	}

	synchronized List<String> deletedAmong(User me, List<String> pmids) {
		List<String> out = new ArrayList<String>();
		for (String id : pmids) {
			MailThread t = threads.get(id);
			Follower f = t == null ? null : t.followers.get(me.id);
			if (f == null || f.deleted) {
				out.add(id);
			}
		}
		return out;
	}

	synchronized Map<String, Object> followers(User me, String mid) {
		follower(me, mid);
		List<Object> data = new ArrayList<Object>();
		for (Follower f : thread(mid).followers.values()) {
			data.add(contact(me, usersById.get(f.userId), f));
		}
		return Json.obj("data", data);
	}

	synchronized Map<String, Object> addFollowers(User me, String mid, List<String> phones) {
		Follower mine = follower(me, mid);
		if (mine.dtime > 0) {
			throw new Refused("您已不在该邮件中");
		}
		MailThread t = thread(mid);
		long time = now();
		List<Object> data = new ArrayList<Object>();
		StringBuilder names = new StringBuilder();
		for (String p : phones) {
			User u = userForPhone(p);
			Follower f = t.followers.get(u.id);
			if (f != null && f.dtime == 0) {
				continue;
			}
			f = join(t, u, time, true);
			data.add(contact(me, u, f));
			names.append(names.length() > 0 ? "、" : "").append(displayName(me, u));
		}
		if (!data.isEmpty()) {
			addMessage(t, me, "system", escapeHtml(displayName(null, me) + " 邀请 " + names + " 加入了邮件"));
		}
		return Json.obj("data", data);
	}

	synchronized void deleteFollower(User me, String mid, String tuid) {
		Follower mine = follower(me, mid);
		MailThread t = thread(mid);
		Follower f = tuid == null ? null : t.followers.get(tuid.trim());
		if (f == null || f.dtime > 0) {
			throw new Refused("该联系人不在邮件中");
		}
		if (!me.id.equals(f.userId) && (!me.id.equals(t.creatorId) || mine.dtime > 0)) {
			throw new Refused("只有发起人可以移除他人");
		}
		User u = usersById.get(f.userId);
		String text = me == u ? displayName(null, me) + " 离开了邮件"
				: displayName(null, me) + " 将 " + displayName(me, u) + " 移出了邮件";
		Message m = addMessage(t, me, "system", escapeHtml(text));
		f.dtime = m.ctime;
	}

	synchronized Map<String, Object> attachmentsByTimePoint(User me, String pmid, long time, int limit, int order,
			int direction) {
		Follower f = follower(me, pmid);
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Message m : visible(thread(pmid), f)) {
			if (direction < 0 ? m.ctime <= time : m.ctime >= time) {
				all.addAll(attachmentsOf(m));
			}
		}
		if (direction < 0 && limit > 0 && all.size() > limit) {
			all = all.subList(all.size() - limit, all.size());
		} else if (limit > 0 && all.size() > limit) {
			all = all.subList(0, limit);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(all);
		if (order < 0) {
			Collections.reverse(out);
		}
		return Json.obj("data", out);
	}

	synchronized int unreadCount(User me) {
		int n = 0;
		for (MailThread t : folder(me, FOLDER_ALL)) {
			if (newCount(t, t.followers.get(me.id)) > 0) {
				n++;
			}
		}
		return n;
	}

	synchronized void refreshRtime(User me, String mid) {
		Follower f = follower(me, mid);
		f.rtime = now();
	}

	synchronized void setTag(User me, String pmid, String tag, boolean on) {
		Follower f = follower(me, pmid);
		if (TAG_STAR.equals(tag)) {
			f.star = on;
		} else if (TAG_TRASH.equals(tag)) {
			f.trash = on;
		} else {
			checkFolder(me, tag);
			if (on) {
				f.tags.add(tag);
			} else {
				f.tags.remove(tag);
			}
		}
	}

	private List<Tag> tagList(User me) {
		List<Tag> list = tags.get(me.id);
		if (list == null) {
			list = new ArrayList<Tag>();
			tags.put(me.id, list);
		}
		return list;
	}

	synchronized Tag addTag(User me, String name, String color) {
		if (blank(name) || "全部邮件".equals(name) || "加星邮件".equals(name) || "垃圾箱".equals(name)
				|| "设置".equals(name)) {
			throw new Refused("标签名不可用");
		}
		for (Tag t : tagList(me)) {
			if (t.name.equals(name)) {
				throw new Refused("标签已存在");
			}
		}
		Tag t = new Tag();
		t.id = String.valueOf(++nextTagId);
		t.name = name;
		t.color = color == null ? "" : color;
		t.index = tagList(me).size();
		t.utime = now();
		tagList(me).add(t);
		return t;
	}

	synchronized Map<String, Object> tags(User me, int offset, int limit) {
		List<Object> data = new ArrayList<Object>();
		for (Tag t : slice(tagList(me), offset, limit)) {
			data.add(Json.obj("id", t.id, "name", t.name, "index", t.index, "uid", me.id, "utime", t.utime,
					"color", t.color));
		}
		return Json.obj("data", data);
	}

	/** Per folder id ("all", "2", "1", custom ids): unread threads, or all threads. */
	synchronized Map<String, Object> countsByTag(User me, boolean unreadOnly) {
		List<String> ids = new ArrayList<String>();
		ids.add(FOLDER_ALL);
		ids.add(TAG_STAR);
		ids.add(TAG_TRASH);
		for (Tag t : tagList(me)) {
			ids.add(t.id);
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String id : ids) {
			int n = 0;
			for (MailThread t : folder(me, id)) {
				if (!unreadOnly || newCount(t, t.followers.get(me.id)) > 0) {
					n++;
				}
			}
			out.put(id, n);
		}
		return out;
	}

	// ---- contacts -----------------------------------------------------------------------------

	/** The people the user shares mail with, most recent thread first. */
	private List<User> mailPeople(User me) {
		List<User> out = new ArrayList<User>();
		for (MailThread t : folder(me, FOLDER_ALL)) {
			for (Follower f : t.followers.values()) {
				User u = usersById.get(f.userId);
				if (u != me && !out.contains(u)) {
					out.add(u);
				}
			}
		}
		return out;
	}

	private List<Contact> contactList(User me) {
		List<Contact> list = contacts.get(me.id);
		if (list == null) {
			list = new ArrayList<Contact>();
			contacts.put(me.id, list);
		}
		return list;
	}

	synchronized List<Object> people(User me, boolean addressBook, boolean mail, boolean withMe, boolean sort) {
		List<User> users = new ArrayList<User>();
		if (withMe) {
			users.add(me);
		}
		if (addressBook) {
			for (Contact c : contactList(me)) {
				User u = usersById.get(c.userId);
				if (!users.contains(u)) {
					users.add(u);
				}
			}
		}
		if (mail) {
			for (User u : mailPeople(me)) {
				if (!users.contains(u)) {
					users.add(u);
				}
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (User u : users) {
			out.add(contact(me, u, null));
		}
		if (sort) {
			Collections.sort(out, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return ((String) a.get("spellingName")).compareTo((String) b.get("spellingName"));
				}
			});
		}
		return new ArrayList<Object>(out);
	}

	synchronized List<Object> contactsByUtime(User me, long utime, int size) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : contactList(me)) {
			if (c.utime > utime) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Contact>() {
			@Override
			public int compare(Contact a, Contact b) {
				return a.utime < b.utime ? -1 : a.utime > b.utime ? 1 : 0;
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Contact c : slice(list, 0, size)) {
			out.add(contact(me, usersById.get(c.userId), null));
		}
		return out;
	}

	synchronized Map<String, Object> addContact(User me, String nickName, String phone) {
		if (blank(phone)) {
			throw new Refused("手机号不能为空");
		}
		phone = phone.trim();
		if (phone.equals(me.phone)) {
			throw new Refused("不能添加自己为联系人!");
		}
		User u = userForPhone(phone);
		Contact c = explicitContact(me.id, u.id);
		if (c == null) {
			c = new Contact();
			c.id = newId();
			c.ownerId = me.id;
			c.userId = u.id;
			contactList(me).add(c);
		}
		c.name = blank(nickName) ? displayName(null, u) : nickName.trim();
		c.utime = now();
		return Json.obj("contactUserId", u.id, "contactId", c.id, "isRegUser", u.registered ? 1 : 0,
				"spellingName", spelling(c.name));
	}

	synchronized Map<String, Object> contactByUid(User me, String contactUid) {
		Contact c = contactUid == null ? null : explicitContact(me.id, contactUid.trim());
		if (c == null) {
			throw new Refused("联系人不存在");
		}
		return Json.obj("contactId", c.id, "phoneNum", usersById.get(c.userId).phone, "contactGroupIds", c.groupIds);
	}

	synchronized void changeContact(User me, String contactId, String name, List<String> groupIds) {
		for (Contact c : contactList(me)) {
			if (c.id.equals(contactId)) {
				if (!blank(name)) {
					c.name = name.trim();
				}
				c.groupIds = new ArrayList<String>(groupIds);
				c.utime = now();
				return;
			}
		}
		throw new Refused("联系人不存在");
	}

	// ---- files --------------------------------------------------------------------------------

	synchronized String upload(User owner, String name, byte[] bytes, boolean icon) {
		if (bytes == null || bytes.length == 0) {
			throw new Refused("文件为空");
		}
		Resource r = new Resource();
		r.name = blank(name) ? "file" : new File(name.trim()).getName();
		int dot = r.name.lastIndexOf('.');
		r.type = dot >= 0 ? r.name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
		r.rid = randomToken(20) + ("gif".equals(r.type) ? "_gif" : "");
		r.bytes = bytes;
		r.ctime = now();
		r.icon = icon;
		r.ownerId = owner == null ? "" : owner.id;
		resources.put(r.rid, r);
		return r.rid;
	}

	synchronized Resource resource(String rid) {
		return rid == null ? null : resources.get(rid);
	}

	// ---- data files ---------------------------------------------------------------------------

	/** Entries that replace those of version.properties until set again; null values drop them. */
	private final Map<String, String> offered = new java.util.concurrent.ConcurrentHashMap<String, String>();

	void offerVersion(String version, String mustup) {
		offered.clear();
		if (version != null) {
			offered.put("version", version);
		}
		if (mustup != null) {
			offered.put("mustup", mustup);
		}
	}

	File apkFile() {
		return new File(dataDir, versionProperties().getProperty("apk", "ttmail-update.apk"));
	}

	private Properties versionProperties() {
		Properties p = new Properties();
		File f = new File(dataDir, "version.properties");
		try {
			Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
			try {
				p.load(r);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new Refused("版本信息不可用: " + f);
		}
		p.putAll(offered);
		return p;
	}

	/** The version.properties entries, with size and url worked out from the APK file. */
	Map<String, Object> versionInfo(String baseUrl) {
		Properties p = versionProperties();
		File apk = apkFile();
		if (!apk.isFile()) {
			throw new Refused("安装包不存在: " + apk);
		}
		return Json.obj("version", p.getProperty("version", ""), "desc", p.getProperty("desc", ""),
				"mustup", p.getProperty("mustup", "0"), "pubtime", p.getProperty("pubtime", ""),
				"size", humanSize(apk.length()), "url", baseUrl + "/app/download/" + apk.getName());
	}

	static String humanSize(long n) {
		if (n < 1024) {
			return n + "B";
		}
		if (n < 1024 * 1024) {
			return String.format(Locale.ROOT, "%.1fK", n / 1024.0);
		}
		return String.format(Locale.ROOT, "%.1fM", n / (1024.0 * 1024));
	}

	private static List<Place> loadPlaces(File f) {
		List<Place> out = new ArrayList<Place>();
		if (!f.isFile()) {
			return out;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			try {
				String line;
				boolean header = true;
				while ((line = r.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#")) {
						continue;
					}
					if (header) {
						header = false;
						continue;
					}
					String[] c = line.split(",", -1);
					if (c.length < 5) {
						continue;
					}
					Place p = new Place();
					p.name = c[0].trim();
					p.address = c[1].trim();
					p.lat = Double.parseDouble(c[2].trim());
					p.lon = Double.parseDouble(c[3].trim());
					p.cityCode = c[4].trim();
					out.add(p);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + f, e);
		}
		return out;
	}

	/** Meters between two points on a sphere the size of the earth. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Places within radius meters (all when radius &lt;= 0), nearest first, at most count (all when &lt;= 0). */
	List<Place> nearby(final double lon, final double lat, int count, int radius) {
		List<Place> out = new ArrayList<Place>();
		for (Place p : places) {
			if (radius <= 0 || distance(lat, lon, p.lat, p.lon) <= radius) {
				out.add(p);
			}
		}
		Collections.sort(out, new Comparator<Place>() {
			@Override
			public int compare(Place a, Place b) {
				return Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon));
			}
		});
		return count > 0 && out.size() > count ? new ArrayList<Place>(out.subList(0, count)) : out;
	}
}
