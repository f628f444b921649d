// Stands in for the app's backend server (not part of this project): HTTP on loopback and the routing of the app's calls.
package com.hs.ttmail.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The backend behind NetworkConstants.Business_Host and IMAGE_HOST, on 127.0.0.1 only. JSON calls
 * always get HTTP 200 and {"rspcd":..,"rspmsg":..,"data":..}; a sid it does not know gets rspcd
 * 1000 on the calls that need a session.
 */
public final class StandInServer {

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final File DATA_DIR = new File("stubs/server/data");

	/** Calls made before login: any sid is accepted. */
	private static final Set<String> PUBLIC = new HashSet<String>(Arrays.asList("/base/login",
			"/base/checkUserByPhoneNum", "/sms/sendSms", "/base/registerByPhone", "/base/changePasswordByPhoneNum",
			"/param/phone/addPhoneUseInfo", "/app/phone/getPhoneAppInfo", "/group/updGrpMemberUidByPhone"));

	/** Calls that need a session. */
	private static final Set<String> PRIVATE = new HashSet<String>(Arrays.asList("/base/logout", "/base/updateIcon",
			"/base/changeUserInfo", "/base/getUserInfo", "/base/changePasswordByUIdAndOldPassword",
			"/base/getContactByUid", "/base/changeContactByPhone", "/feedback/saveFeedBack",
			"/base/getContactVosByUtime", "/base/addContact", "/group/getGroupMembersInMyAllGrp",
			"/adaptor/getMyContacts", "/adaptor/getGroupContactAndMailContact", "/mail/getMyMailContactList",
			"/mail/getMailsByTimePoint", "/mailTag/getMailListByTagAndTime", "/mailTag/getMailListByTag",
			"/mail/getMailsBetween2Users", "/mail/getMailsByTime", "/mail/getDetailByTimePoint", "/mail/getMailsByPage",
			"/mail/sendMail", "/mail/addReply", "/mail/deleteMail", "/mail/getFollowers", "/mail/addFollowers",
			"/mail/deleteFollower", "/mail/getAttachmentsByTimePoint", "/mail/getUnreadMailsCount",
			"/mail/refreshRtime", "/mail/getDelMailsByPmids", "/mailTag/addTrash", "/mailTag/removeTrash",
			"/mailTag/addStar", "/mailTag/removeStar", "/mailTag/getTags", "/mailTag/getMailNewCountByTag",
			"/mailTag/getMailCountByTag"));

	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;

	private StandInServer(HttpServer http, ExecutorService pool, Store store) {
		this.http = http;
		this.pool = pool;
		this.store = store;
	}

	/** Starts on 127.0.0.1:port; 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final AtomicInteger n = new AtomicInteger();
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in-server-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		final StandInServer s = new StandInServer(http, pool, new Store(DATA_DIR));
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.handle(ex);
			}
		});
		http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Forgets every sid, as a server restart would; the app then logs in again by itself. */
	public void expireSessions() {
		store.expireSessions();
	}

	/** The text of the last SMS sent to this phone, or null. */
	public String lastSms(String phone) {
		return store.lastSms(phone);
	}

	/** The feedback texts this account has sent, oldest first. */
	public List<String> feedback(String phone) {
		return store.feedbackOf(account(phone));
	}

	/** Creates a custom mail tag for a registered account and returns its id. */
	public String addTag(String phone, String name) {
		return store.addTag(account(phone), name, "").id;
	}

	/** Puts a thread of this account into one of its custom tags. */
	public void tagMail(String phone, String pmid, String tagId) {
		store.setTag(account(phone), pmid, tagId, true);
	}

	/** Offers this version and mustup instead of those in version.properties; nulls offer the file's again. */
	public void offerVersion(String version, String mustup) {
		store.offerVersion(version, mustup);
	}

	private Store.User account(String phone) {
		Store.User u = store.userByPhone(phone);
		if (u == null || !u.registered) {
			throw new IllegalArgumentException("no account " + phone);
		}
		return u;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		final StandInServer s = start(port);
		final CountDownLatch done = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				s.stop();
				done.countDown();
			}
		});
		System.out.println("Stand-in server at " + s.baseUrl() + " (data: " + DATA_DIR.getAbsolutePath() + ")");
		done.await();
	}

	// ---- HTTP ---------------------------------------------------------------------------------

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Form query = new Form(ex.getRequestURI().getRawQuery());
			if (path.equals("/rc/upload") || path.equals("/rc/uploadicon")) {
				upload(ex, query, body, path.endsWith("icon"));
			} else if (path.startsWith("/rc/") || path.startsWith("/data/res/pic/")) {
				file(ex, path, query);
			} else if (path.startsWith("/app/download/")) {
				apk(ex, path.substring("/app/download/".length()));
			} else if (path.equals("/mail/getLocationPoiList")) {
				if (!ex.getRequestMethod().equals("GET")) {
					send(ex, 405, "text/plain", "GET only".getBytes(UTF8));
				} else {
					json(ex, places(query));
				}
			} else if (path.equals("/news/mail")) {
				json(ex, newsMail(query));
			} else {
				query.add(new String(body, UTF8));
				json(ex, call(path, query, ex));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				json(ex, reply(0, "服务器错误: " + t, Json.obj()));
			} catch (Throwable ignored) {
				// the exchange is gone
			}
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static void json(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", Json.write(reply).getBytes(UTF8));
	}

	private static Map<String, Object> reply(int code, String msg, Object data) {
		return Json.obj("rspcd", code, "rspmsg", msg, "data", data);
	}

	/**
	 * A form body or query as the app writes it: pairs split on '&', each on its first '=', values
	 * kept raw; enc() decodes the ones the app URL-encodes.
	 */
	static final class Form {
		final Map<String, String> raw = new HashMap<String, String>();

		Form(String text) {
			add(text);
		}

		void add(String text) {
			if (text == null) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				if (k.length() > 0 && !raw.containsKey(k)) {
					raw.put(k, eq < 0 ? "" : pair.substring(eq + 1));
				}
			}
		}

		String raw(String k) {
			String v = raw.get(k);
			return v == null ? "" : v.trim();
		}

		String enc(String k) {
			String v = raw.get(k);
			if (v == null) {
				return "";
			}
			try {
				return URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				return v;
			}
		}

		long num(String k) {
			try {
				return Long.parseLong(raw(k));
			} catch (NumberFormatException e) {
				throw new Store.Refused("参数错误: " + k);
			}
		}

		int integer(String k) {
			long v = num(k);
			return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
		}

		int integer(String k, int dflt) {
			return raw.containsKey(k) ? integer(k) : dflt;
		}

		/** The sid inside ttRequest (ttGroupRequest for /group/ calls), or null. */
		String sid() {
			String req = raw.containsKey("ttRequest") ? raw.get("ttRequest") : raw.get("ttGroupRequest");
			if (req == null) {
				return null;
			}
			try {
				Object o = Json.parse(req);
				if (o instanceof Map) {
					Object sid = ((Map<?, ?>) o).get("sid");
					return sid == null ? null : sid.toString();
				}
			} catch (IllegalArgumentException e) {
				Matcher m = Pattern.compile("\"sid\"\\s*:\\s*\"([^\"]*)\"").matcher(req);
				if (m.find()) {
					return m.group(1);
				}
			}
			return null;
		}

		Store.Location location() {
			if (!raw.containsKey("longitude") || !raw.containsKey("latitude")) {
				return null;
			}
			Store.Location loc = new Store.Location();
			loc.city = raw("city");
			loc.longitude = raw("longitude");
			loc.latitude = raw("latitude");
			loc.address = enc("address");
			return loc;
		}
	}

	private static String baseUrlOf(HttpExchange ex, String fallback) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null || host.length() == 0 ? fallback : "http://" + host;
	}

	// ---- JSON calls ---------------------------------------------------------------------------

	private Map<String, Object> call(String path, Form f, HttpExchange ex) {
		try {
			if (PUBLIC.contains(path)) {
				return reply(1, "成功", publicCall(path, f, ex));
			}
			if (!PRIVATE.contains(path)) {
				return reply(0, "未知接口: " + path, Json.obj());
			}
			String sid = f.sid();
			Store.User me = store.userBySid(sid);
			if (me == null) {
				return reply(1000, "会话已过期，请重新登录", Json.obj());
			}
			return reply(1, "成功", privateCall(path, f, me, sid));
		} catch (Store.Refused r) {
			return reply(r.code, r.getMessage(), Json.obj());
		}
	}

	private Object publicCall(String path, Form f, HttpExchange ex) {
		if (path.equals("/base/login")) {
			return store.login(f.enc("userName"), f.enc("password"));
		} else if (path.equals("/base/checkUserByPhoneNum")) {
			return store.isRegistered(f.enc("phoneNum")) ? 1 : 0;
		} else if (path.equals("/sms/sendSms")) {
			store.sms(f.enc("sendNum"), f.enc("reciveNum"), f.enc("msg"));
		} else if (path.equals("/base/registerByPhone")) {
			store.register(f.enc("phoneNum"), f.enc("password"), f.enc("nickName"), f.enc("userName"), f.enc("icon"),
					f.integer("sex", 0));
		} else if (path.equals("/group/updGrpMemberUidByPhone")) {
			return store.threadsOfPhone(f.enc("phone"));
		} else if (path.equals("/base/changePasswordByPhoneNum")) {
			store.changePasswordByPhone(f.enc("phoneNum"), f.enc("newPassword"));
		} else if (path.equals("/param/phone/addPhoneUseInfo")) {
			store.logPhoneUse(Json.obj("ua", f.enc("ua"), "channel", f.enc("channel"), "deviceId", f.enc("deviceId"),
					"appId", f.enc("appId"), "systemId", f.enc("systemId")));
		} else if (path.equals("/app/phone/getPhoneAppInfo")) {
			if (!"ttmail".equals(f.raw("type"))) {
				throw new Store.Refused("未知应用: " + f.raw("type"));
			}
			return store.versionInfo(baseUrlOf(ex, baseUrl()));
		}
		return Json.obj();
	}

	private Object privateCall(String path, Form f, Store.User me, String sid) {
		if (path.equals("/base/logout")) {
			store.logout(sid);
		} else if (path.equals("/base/updateIcon")) {
			store.updateProfile(me, null, f.enc("icon"), f.raw("sex"));
		} else if (path.equals("/base/changeUserInfo")) {
			if (f.enc("nickName").trim().length() == 0) {
				throw new Store.Refused("昵称不能为空");
			}
			store.updateProfile(me, f.enc("nickName"), f.enc("icon"), f.raw("sex"));
		} else if (path.equals("/base/getUserInfo")) {
			return store.userInfo(f.enc("uid"));
		} else if (path.equals("/base/changePasswordByUIdAndOldPassword")) {
			return store.changePassword(me, f.enc("oldPassword"), f.enc("newPassword"));
		} else if (path.equals("/base/getContactByUid")) {
			return store.contactByUid(me, f.enc("contactUid"));
		} else if (path.equals("/base/changeContactByPhone")) {
			store.changeContact(me, f.enc("contactId"), f.enc("userName"), Json.stringList(f.enc("contactGroupIds")));
		} else if (path.equals("/feedback/saveFeedBack")) {
			store.feedback(me, f.enc("suggestion"));
		} else if (path.equals("/base/getContactVosByUtime")) {
			return store.contactsByUtime(me, f.num("utime"), f.integer("size", 0));
		} else if (path.equals("/base/addContact")) {
			Object c;
			try {
				c = Json.parse(f.raw("contact"));
			} catch (IllegalArgumentException e) {
				throw new Store.Refused("联系人格式错误");
			}
			if (!(c instanceof Map)) {
				throw new Store.Refused("联系人格式错误");
			}
			Map<?, ?> m = (Map<?, ?>) c;
			return store.addContact(me, m.get("nickName") == null ? "" : m.get("nickName").toString(),
					m.get("phoneNum") == null ? "" : m.get("phoneNum").toString());
		} else if (path.equals("/group/getGroupMembersInMyAllGrp") || path.equals("/mail/getMyMailContactList")) {
			return store.people(me, false, true, false, false);
		} else if (path.equals("/adaptor/getMyContacts")) {
			return store.people(me, f.integer("withContact", 1) == 1, f.integer("withGroup", 1) == 1,
					f.integer("withMe", 0) == 1, f.integer("isSort", 0) == 1);
		} else if (path.equals("/adaptor/getGroupContactAndMailContact")) {
			// dataScope bit 1: the address book, bit 2: the people one has mail with
			int scope = f.integer("dataScope", 3);
			return store.people(me, (scope & 1) != 0, (scope & 2) != 0, f.integer("withMe", 0) == 1,
					f.integer("isSort", 0) == 1);
		} else if (path.equals("/mail/getMailsByTimePoint")) {
			return store.listByTimePoint(me, Store.FOLDER_ALL, f.num("time"), f.integer("limit"), f.integer("direction"),
					true);
		} else if (path.equals("/mailTag/getMailListByTagAndTime")) {
			return store.listByTimePoint(me, f.raw("tag"), f.num("time"), f.integer("limit"), f.integer("upOrDown"),
					false);
		} else if (path.equals("/mailTag/getMailListByTag")) {
			return store.listByTagPage(me, f.raw("tag"), f.integer("offset", 0), f.integer("limit", 0));
		} else if (path.equals("/mail/getMailsBetween2Users")) {
			return store.listBetween(me, f.raw("ouid"), f.integer("offset", 0), f.integer("limit", 0));
		} else if (path.equals("/mail/getMailsByTime")) {
			return store.listByTime(me, f.num("mintime"), f.num("maxtime"));
		} else if (path.equals("/mail/getDetailByTimePoint")) {
			return store.detailByTimePoint(me, f.raw("mid"), f.num("time"), f.integer("limit"), f.integer("direction"));
		} else if (path.equals("/mail/getMailsByPage")) {
			return store.detailByPage(me, f.raw("mid"), f.integer("offset", 0), f.integer("limit", 0));
		} else if (path.equals("/mail/sendMail")) {
			return store.sendMail(me, f.enc("title"), f.enc("content"), Json.stringList(f.raw("phones")),
					f.integer("flag", 0), f.location(), Json.stringList(f.raw("rids")));
		} else if (path.equals("/mail/addReply")) {
			store.reply(me, f.raw("pmid"), f.enc("content"), f.location(), Json.stringList(f.raw("rids")));
		} else if (path.equals("/mail/deleteMail")) {
			store.deleteMail(me, f.raw("mid"));
		} else if (path.equals("/mail/getFollowers")) {
			return store.followers(me, f.raw("mid"));
		} else if (path.equals("/mail/addFollowers")) {
			return store.addFollowers(me, f.raw("mid"), Json.stringList(f.raw("phones")));
		} else if (path.equals("/mail/deleteFollower")) {
			store.deleteFollower(me, f.raw("mid"), f.raw("tuid"));
		} else if (path.equals("/mail/getAttachmentsByTimePoint")) {
			return store.attachmentsByTimePoint(me, f.raw("pmid"), f.num("time"), f.integer("limit", 0),
					f.integer("order", 1), f.integer("direction", -1));
		} else if (path.equals("/mail/getUnreadMailsCount")) {
			return store.unreadCount(me);
		} else if (path.equals("/mail/refreshRtime")) {
			store.refreshRtime(me, f.raw("mid"));
		} else if (path.equals("/mail/getDelMailsByPmids")) {
			return store.deletedAmong(me, Json.stringList(f.raw("pmids")));
		} else if (path.startsWith("/mailTag/add") || path.startsWith("/mailTag/remove")) {
			store.setTag(me, f.raw("pmid"), path.endsWith("Star") ? Store.TAG_STAR : Store.TAG_TRASH,
					path.startsWith("/mailTag/add"));
		} else if (path.equals("/mailTag/getTags")) {
			return store.tags(me, f.integer("offset", 0), f.integer("limit", 0));
		} else if (path.equals("/mailTag/getMailNewCountByTag")) {
			return store.countsByTag(me, true);
		} else if (path.equals("/mailTag/getMailCountByTag")) {
			return store.countsByTag(me, false);
		}
		return Json.obj();
	}

	/** The reply the map search gives: no rspcd, message "ok" and the places found. */
	private Map<String, Object> places(Form f) {
		double lon, lat;
		try {
			lon = Double.parseDouble(f.raw("x"));
			lat = Double.parseDouble(f.raw("y"));
		} catch (NumberFormatException e) {
			return Json.obj("message", "invalid point", "total", 0, "poilist", new ArrayList<Object>());
		}
		int n = f.integer("n", 20);
		int r = f.integer("r", 500);
		List<Object> list = new ArrayList<Object>();
		for (Store.Place p : store.nearby(lon, lat, n, r)) {
			list.add(Json.obj("x", p.lon, "y", p.lat, "name", p.name, "address", p.address, "citycode", p.cityCode,
					"distance", Math.round(Store.distance(lat, lon, p.lat, p.lon))));
		}
		return Json.obj("message", "ok", "total", list.size(), "poilist", list);
	}

	private Map<String, Object> newsMail(Form f) {
		Store.User me = store.userBySid(f.raw("sid"));
		if (me == null) {
			return reply(1000, "会话已过期，请重新登录", Json.obj());
		}
		return reply(1, "成功", Json.obj("uid", me.id, "unreadCount", store.unreadCount(me)));
	}

	// ---- files --------------------------------------------------------------------------------

	/** Multipart as ResourceModule writes it: the file name in quotes, then the part header's end and the bytes. */
	private void upload(HttpExchange ex, Form query, byte[] body, boolean icon) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String result;
		try {
			Object[] part = filePart(body, ct);
			if (part == null) {
				throw new Store.Refused("no file part");
			}
			String rid = store.upload(store.userBySid(query.raw("sid")), (String) part[0], (byte[]) part[1], icon);
			result = Json.write(Json.obj("code", "1", "rid", rid));
		} catch (Store.Refused r) {
			result = Json.write(Json.obj("code", "0", "msg", "upload refused"));
		}
		send(ex, 200, "application/json;charset=UTF-8", result.getBytes(UTF8));
	}

	static Object[] filePart(byte[] body, String contentType) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
		if (!m.find()) {
			return null;
		}
		String boundary = m.group(1).trim();
		int start = indexOf(body, ("--" + boundary).getBytes(LATIN1), 0);
		int fn = start < 0 ? -1 : indexOf(body, "filename=\"".getBytes(LATIN1), start);
		if (fn < 0) {
			return null;
		}
		int p = fn + "filename=\"".length();
		int q = indexOf(body, new byte[] { '"' }, p);
		if (q < 0) {
			return null;
		}
		String name = new String(body, p, q - p, UTF8);
		int after = q + 1;
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), after);
		if (headerEnd < 0) {
			return null;
		}
		int from = headerEnd + 4;
		int to = lastIndexOf(body, ("\r\n--" + boundary).getBytes(LATIN1));
		if (to < from) {
			to = body.length;
		}
		return new Object[] { name, Arrays.copyOfRange(body, from, to) };
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static int lastIndexOf(byte[] a, byte[] b) {
		outer: for (int i = a.length - b.length; i >= 0; i--) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** geticon, getcuttedpicture, getresource and /data/res/pic/RID; w and h resize pictures. */
	private void file(HttpExchange ex, String path, Form q) throws IOException {
		String rid;
		if (path.startsWith("/data/res/pic/")) {
			rid = path.substring("/data/res/pic/".length());
		} else {
			rid = q.enc("rid");
		}
		Store.Resource r = store.resource(rid);
		boolean known = path.startsWith("/data/res/pic/") || path.equals("/rc/geticon")
				|| path.equals("/rc/getcuttedpicture") || path.equals("/rc/getresource");
		if (r == null || !known) {
			send(ex, 404, null, new byte[0]);
			return;
		}
		if (path.equals("/rc/getresource")) {
			String type = URLConnection.guessContentTypeFromName(r.name);
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
					+ r.name.replaceAll("[^\\x20-\\x7e]|\"", "_") + "\"; filename*=UTF-8''"
					+ URLEncoder.encode(r.name, "UTF-8").replace("+", "%20"));
			send(ex, 200, type == null ? "application/octet-stream" : type, r.bytes);
			return;
		}
		int w = q.raw.containsKey("w") && q.raw("w").length() > 0 ? q.integer("w") : 0;
		int h = q.raw.containsKey("h") && q.raw("h").length() > 0 ? q.integer("h") : 0;
		String[] type = new String[1];
		byte[] out = resize(r.bytes, w, h, q.raw.containsKey("cut"), type);
		String guess = URLConnection.guessContentTypeFromName(r.name);
		send(ex, 200, type[0] != null ? "image/" + type[0] : guess != null ? guess : "application/octet-stream", out);
	}

	/**
	 * Scales a picture into w x h keeping its shape (cut: fills w x h and crops the middle); one
	 * side of 0 follows the other. Anything that is not a picture, or a picture that fits as it
	 * is, comes back as it is.
	 */
	static byte[] resize(byte[] src, int w, int h, boolean cut, String[] typeOut) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(src));
			Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
			if (readers == null || !readers.hasNext()) {
				return src;
			}
			ImageReader reader = readers.next();
			String fmt = reader.getFormatName().toLowerCase();
			reader.setInput(in);
			BufferedImage img = reader.read(0);
			reader.dispose();
			in.close();
			if (!Arrays.asList("png", "jpeg", "jpg", "bmp", "gif").contains(fmt)) {
				fmt = "png";
			}
			if ("jpg".equals(fmt)) {
				fmt = "jpeg";
			}
			typeOut[0] = fmt;
			if (w <= 0 && h <= 0) {
				return src;
			}
			int sw = img.getWidth(), sh = img.getHeight();
			if (w <= 0) {
				w = Math.max(1, (int) Math.round(sw * (double) h / sh));
			}
			if (h <= 0) {
				h = Math.max(1, (int) Math.round(sh * (double) w / sw));
			}
			int tw, th, outW, outH;
			if (cut) {
				double s = Math.max(w / (double) sw, h / (double) sh);
				tw = (int) Math.ceil(sw * s);
				th = (int) Math.ceil(sh * s);
				outW = w;
				outH = h;
			} else {
				double s = Math.min(1.0, Math.min(w / (double) sw, h / (double) sh));
				tw = Math.max(1, (int) Math.round(sw * s));
				th = Math.max(1, (int) Math.round(sh * s));
				outW = tw;
				outH = th;
				if (tw == sw && th == sh) {
					return src;
				}
			}
			boolean alpha = "png".equals(fmt) || "gif".equals(fmt);
			BufferedImage out = new BufferedImage(outW, outH, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (!alpha) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, outW, outH);
			}
			g.drawImage(img, -(tw - outW) / 2, -(th - outH) / 2, tw, th, null);
			g.dispose();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (!ImageIO.write(out, fmt, bytes)) {
				return src;
			}
			return bytes.toByteArray();
		} catch (Throwable e) {
			typeOut[0] = null;
			return src;
		}
	}

	/** The APK named in version.properties, with Content-Length; Range: bytes=N-[M] gets 206. */
	private void apk(HttpExchange ex, String name) throws IOException {
		File f = store.apkFile();
		if (!f.isFile() || !f.getName().equals(name)) {
			send(ex, 404, null, new byte[0]);
			return;
		}
		InputStream in = new FileInputStream(f);
		byte[] all;
		try {
			all = readAll(in);
		} finally {
			in.close();
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
		if (m == null || !m.matches() || (m.group(1).length() == 0 && m.group(2).length() == 0)) {
			send(ex, 200, "application/vnd.android.package-archive", all);
			return;
		}
		long len = all.length, from, to;
		if (m.group(1).length() == 0) {
			from = Math.max(0, len - Long.parseLong(m.group(2)));
			to = len - 1;
		} else {
			from = Long.parseLong(m.group(1));
			to = m.group(2).length() == 0 ? len - 1 : Math.min(len - 1, Long.parseLong(m.group(2)));
		}
		if (from >= len || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
			send(ex, 416, null, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(all, (int) from, (int) to + 1));
	}
}
