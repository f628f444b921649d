/*
 * Reads the phone's preferred APN row from the telephony content provider and classifies the
 * connection by carrier. The constructor takes the carrier and three strings from
 * com.iflytek.msc.a.d. a() then calls b(), which copies the first row into an a_2, and tests
 * prefixes of its apn and user values against that carrier. Anything unmatched, absent or failing
 * is reported as wifi.
 */
package com.iflytek.msc.a;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class a {

	// 系统apn列表的uri
	private static final Uri g = Uri
			.parse("content://telephony/carriers");

	// 当前选用apn的uri
	private static final Uri h = Uri
			.parse("content://telephony/carriers/preferapn");

	private String d_3;

	private List<Map<String, String>> f;

	private String e;

	private com.iflytek.msc.a.d.a b_3;

	private String c;

	private Context a_3;

	public a(Context ctx) {
		a_3 = ctx;
		com.iflytek.msc.a.d deviceInfo = new com.iflytek.msc.a.d(a_3);
		b_3 = deviceInfo.d();
		c = deviceInfo.b();
		d_3 = deviceInfo.c();
		e = deviceInfo.a();
		f = new ArrayList<Map<String, String>>();
	}

	/**
	 * 根据运营商和当前apn判断接入方式: wifi/cmwap cmnet/uniwap uninet/ctwap ctnet
	 */
	public b a() {
		try {
			// wifi stays the result when there is no preferred APN row or the carrier is none of
			// the three tested.
			b type = b.wifi;
			a_2 currentApn = b();
			if (currentApn != null) {
				// a_2.a() returns the value read from the apn column, not the proxy column; if it
				// is null, startsWith throws and the catch returns wifi.
				String proxy = currentApn.a();
				String user = currentApn.b();

				if(b_3==com.iflytek.msc.a.d.a.China_Mobile){
					if (proxy.startsWith("cmwap")) {
						type = b.cmwap;
					} else {
						type = b.cmnet;
					}
				}else if(b_3==com.iflytek.msc.a.d.a.China_Unicom ){
					// For example apn "3gwap" gives uniwap and "3gnet" gives uninet.
					if(!proxy.startsWith("uniwap") && !proxy.startsWith("3gwap") && !proxy.startsWith("cmwap"))
						type = b.uninet;
					else
						type = b.uniwap;
				}else if(b_3==com.iflytek.msc.a.d.a.China_Telecom){
					// A ctwap prefix on either the apn or the user name selects ctwap.
					if (proxy.startsWith("ctwap") || (null!=user && user.startsWith("ctwap"))) {
						type = b.ctwap;
					} else {
						type = b.ctnet;
					}
				}
			}
			return type;
		} catch (Exception e) {
			System.out.print("");
		}
		return b.wifi;
	}

	/**
	 * 查询当前使用的apn信息
	 * 
	 * @return
	 */
	public a_2 b() {
		a_2 apnInfo = null;
		Cursor cursor = a_3.getContentResolver().query(h, null, null, null, null);
		// Only the first row is read; a null or empty cursor leaves the result null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int _id = cursor.getColumnIndex("_id");
			int name = cursor.getColumnIndex("name");
			int apn = cursor.getColumnIndex("apn");
			int proxy = cursor.getColumnIndex("proxy");
			int port = cursor.getColumnIndex("port");
			int user = cursor.getColumnIndex("user");
			int password = cursor.getColumnIndex("password");
			apnInfo = new a_2();
			// getColumnIndex returns -1 for a column the provider lacks, so each field is set only
			// when present and otherwise keeps its constructor default.
			if (_id != -1) {
				apnInfo.a(cursor.getShort(_id));
			}
			if (name != -1) {
				apnInfo.a(cursor.getString(name));
			}
			if (apn != -1) {
				apnInfo.b(cursor.getString(apn));
			}
			if (proxy != -1) {
				apnInfo.c(cursor.getString(proxy));
			}
			if (port != -1) {
				apnInfo.d(cursor.getString(port));
			}
			if (user != -1) {
				apnInfo.e(cursor.getString(user));
			}
			if (password != -1) {
				apnInfo.f(cursor.getString(password));
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return apnInfo;
	}

	/**
	 * apn信息
	 */
	public class a_2 {
		private String b;
		private String c;
		private String e;
		private String f;
		private String i;
		private int d;
		private String g;
		private String h;

		public a_2() {
			// id defaults to -1 and every string to null.
			this(null, null, -1, null, null, null, null, null);
		}

		public a_2(String name, String apn, int id, String proxy, String port, String user, String password, String extra) {
			this.b = name;
			this.c = apn;
			this.d = id;
			this.e = proxy;
			this.f = port;
			this.g = user;
			this.h = password;
			this.i = extra;
		}

		/**
		 * Accessors are overloaded by letter: a() returns the apn and b() the user, while a(int)
		 * and a(String) set id and name.
		 */
		public String a() {
			return c;
		}

		public void a(int id) {
			this.d = id;
		}

		public void a(String name) {
			this.b = name;
		}

		public String b() {
			return g;
		}

		public void b(String apn) {
			this.c = apn;
		}

		public void c(String proxy) {
			this.e = proxy;
		}

		public void d(String port) {
			this.f = port;
		}

		public void e(String user) {
			this.g = user;
		}

		public void f(String password) {
			this.h = password;
		}
	}

	public enum b {
		wifi,
		cmwap, ctwap, uniwap,
		cmnet, uninet, ctnet
	}
}
