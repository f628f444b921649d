// Stand-in for the iFlytek MSC SDK's device info (obfuscated name kept for the given com.iflytek.msc files): the mobile operator from TelephonyManager.
package com.iflytek.msc.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class d {

	public enum a {
		China_Mobile, China_Unicom, China_Telecom, Unknown
	}

	private String operatorName = "";
	private String operatorCode = "";
	private String countryIso = "";
	private a operator = a.Unknown;

	public d(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return;
		}
		// The SIM tells the subscriber's operator; the network one is a fallback while roaming or without SIM.
		operatorCode = nonNull(tm.getSimOperator());
		if (operatorCode.length() == 0) {
			operatorCode = nonNull(tm.getNetworkOperator());
		}
		operatorName = nonNull(tm.getSimOperatorName());
		if (operatorName.length() == 0) {
			operatorName = nonNull(tm.getNetworkOperatorName());
		}
		countryIso = nonNull(tm.getSimCountryIso());
		operator = byCode(operatorCode);
	}

	/** Operator name as shown to the user. */
	public String a() {
		return operatorName;
	}

	/** MCC+MNC, e.g. "46000". */
	public String b() {
		return operatorCode;
	}

	/** SIM country code, e.g. "cn". */
	public String c() {
		return countryIso;
	}

	public a d() {
		return operator;
	}

	private static a byCode(String mccMnc) {
		if (!mccMnc.startsWith("460") || mccMnc.length() < 5) {
			return a.Unknown;
		}
		String mnc = mccMnc.substring(3, 5);
		if ("00".equals(mnc) || "02".equals(mnc) || "04".equals(mnc) || "07".equals(mnc) || "08".equals(mnc)) {
			return a.China_Mobile;
		}
		if ("01".equals(mnc) || "06".equals(mnc) || "09".equals(mnc)) {
			return a.China_Unicom;
		}
		if ("03".equals(mnc) || "05".equals(mnc) || "11".equals(mnc)) {
			return a.China_Telecom;
		}
		return a.Unknown;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
