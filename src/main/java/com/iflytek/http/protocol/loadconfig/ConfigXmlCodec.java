/*
 * Converts between ConfigInfo and a flat XML document. fromXmlParser walks the pull events once
 * and gathers each simple element's text into a map keyed by tag name. It adds smsdownno texts to
 * ConfigInfo directly, and it sends elements inside account to a separate map that becomes an
 * AccountInfo when account closes. The ConfigInfo setters are then fed from the map. toXml writes
 * the same tag names, leaves out null values, and takes versionname from the installed package.
 */
package com.iflytek.http.protocol.loadconfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.iflytek.AppConstants;
import com.iflytek.http.protocol.querydymlist.AccountInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes a ConfigInfo as XML: a config element whose children are named values, an
 * smsdownno element per SMS number, and an account element holding the signed-in account's values.
 * The same shape is used by the saved file and by res/xml/default_config.
 */
public class ConfigXmlCodec {

	public static ConfigInfo fromStream(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		// The stream is decoded as UTF-8, the encoding toXml declares.
		parser.setInput(in, "UTF-8");
		return fromXmlParser(parser);
	}

	public static ConfigInfo fromXmlParser(XmlPullParser parser) throws IOException, XmlPullParserException {
		ConfigInfo info = new ConfigInfo();
		// Values are keyed by tag name only, so a repeated tag keeps its last text.
		Map<String, String> values = new HashMap<String, String>();
		Map<String, String> account = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("account".equals(name)) {
					// From here until the account end tag, named values go into this map instead
					// of the top-level one.
					account = new HashMap<String, String>();
				} else if ("smsdownno".equals(name)) {
					info.addSMSDownNo(parser.nextText());
				} else if (!"config".equals(name)) {
					// nextText leaves the parser on the element's end tag, so the loop's next()
					// resumes after it; an element with child elements makes nextText throw
					// XmlPullParserException.
					String text = parser.nextText();
					(account != null ? account : values).put(name, text);
				}
			} else if (eventType == XmlPullParser.END_TAG && "account".equals(parser.getName())) {
				// Only a closed account element sets an AccountInfo; without one in the XML,
				// setAccountInfo is never called.
				info.setAccountInfo(toAccount(account));
				account = null;
			}
			eventType = parser.next();
		}
		// A missing key passes null to these setters, while the guarded keys below (logintype,
		// ringconfirm, openringtonetype, caller) leave ConfigInfo's own value when the tag is
		// absent.
		info.setPublicUrl(values.get("publicurl"));
		info.setAppUrl(values.get("appurl"));
		info.setDownFrom(values.get("downfrom"));
		info.setInnerAppId(values.get("appid"));
		info.setVersionName(values.get("versionname"));
		info.setNeedupdate(values.get("needupdate"));
		info.setUpdateInfo(values.get("updateinfo"));
		info.setUpdateVersion(values.get("updateversion"));
		info.setDownloadUrl(values.get("downloadurl"));
		info.setUid(values.get("uid"));
		info.setSid(values.get("sid"));
		info.setFriendRecommend(values.get("friendrecommend"));
		info.setSystemTime(values.get("systime"));
		info.setLoginPwd(values.get("loginpwd"));
		info.setLoginStatus(values.get("loginstatus"));
		if (values.containsKey("logintype")) {
			info.setLoginType(values.get("logintype"));
		}
		if (values.containsKey("ringconfirm")) {
			info.setRingConfirm(values.get("ringconfirm"));
		}
		if (values.containsKey("openringtonetype")) {
			info.setOpenRingtoneType(values.get("openringtonetype"));
		}
		info.setSMSUpLinkNo(values.get("smsuplinkno"));
		info.setSMSUpLink(values.get("smsuplink"));
		info.setPushInfoStartTime(values.get("pushstarttime"));
		info.setPushInfoEndTime(values.get("pushendtime"));
		info.setPushInfoInterval(values.get("pushinterval"));
		info.setSearchHint(values.get("searchhint"));
		info.setVSearchHint(values.get("vsearchhint"));
		if (values.get("caller") != null) {
			info.setCaller(values.get("caller"));
		}
		return info;
	}

	private static AccountInfo toAccount(Map<String, String> m) {
		AccountInfo a = new AccountInfo();
		a.mId = m.get("id");
		a.mAccount = m.get("acc");
		a.mAccType = m.get("acctype");
		a.mNickName = m.get("nickname");
		a.mCaller = m.get("caller");
		a.mHeadPicUrl = m.get("headpic");
		// An absent opttype becomes 0; a non-numeric one throws NumberFormatException out of
		// fromXmlParser.
		a.mOptType = m.get("opttype") == null ? 0 : Integer.parseInt(m.get("opttype"));
		a.mMoney = m.get("money");
		a.mFrezzMoney = m.get("frezzmoney");
		a.mH5Token = m.get("h5token");
		a.mExpireTime = m.get("expiretime");
		a.setChargeType(m.get("chargetype"));
		// An absent ringstatus or diyringstatus is passed on as "-1".
		a.setUserRingStatus2(m.containsKey("ringstatus") ? m.get("ringstatus") : "-1", false);
		a.setUserDIYRingStatus2(m.containsKey("diyringstatus") ? m.get("diyringstatus") : "-1", false, null);
		return a;
	}

	public static String toXml(Context context, ConfigInfo info) throws IOException {
		XmlSerializer out = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		out.setOutput(writer);
		out.startDocument("UTF-8", true);
		out.startTag(null, "config");
		put(out, "publicurl", info.getPublicUrl());
		put(out, "appurl", info.getAppUrl());
		// The AppConstants defaults fill downfrom and appid, so these two tags are written even
		// when ConfigInfo holds null.
		put(out, "downfrom", info.getDownFrom() != null ? info.getDownFrom() : AppConstants.DOWN_FROM);
		put(out, "appid", info.getInnerAppId() != null ? info.getInnerAppId() : AppConstants.INNER_APP_ID);
		// Taken from the installed package, not from info, so a saved file records the running
		// version; if the lookup fails the tag is left out.
		put(out, "versionname", versionName(context));
		put(out, "needupdate", info.getNeedupdate());
		put(out, "updateinfo", info.getUpdateInfo());
		put(out, "updateversion", info.getUpdateVersion());
		put(out, "downloadurl", info.getDownloadUrl());
		put(out, "uid", info.getUid());
		put(out, "sid", info.getSid());
		put(out, "friendrecommend", info.getFriendRecommend());
		put(out, "systime", info.getSysTimeStr());
		put(out, "loginpwd", info.getLoginPwd());
		put(out, "loginstatus", info.getLoginStatus());
		put(out, "logintype", info.getLoginType());
		// ringconfirm is always written, as "1" or "0".
		put(out, "ringconfirm", info.isNeedRingConfirm() ? "1" : "0");
		put(out, "smsuplinkno", info.getSMSUpLinkNo());
		put(out, "smsuplink", info.getSMSUpLink());
		put(out, "pushstarttime", info.getPushInfoStartTime());
		put(out, "pushendtime", info.getPushInfoEndTime());
		put(out, "pushinterval", info.getPushInfoInterval());
		put(out, "searchhint", info.getSearchHint());
		put(out, "vsearchhint", info.getVSearchHint());
		// The top-level caller is written only when business info exists; on reading it goes to
		// ConfigInfo.setCaller.
		if (info.getUserBussnessInfo() != null) {
			put(out, "caller", info.getUserBussnessInfo().getCaller());
		}
		// Each SMS number becomes its own smsdownno element, in list order.
		for (String no : info.getSMSDownNoList()) {
			put(out, "smsdownno", no);
		}
		AccountInfo a = info.getAccountInfo();
		if (a != null) {
			out.startTag(null, "account");
			put(out, "id", a.mId);
			put(out, "acc", a.mAccount);
			put(out, "acctype", a.mAccType);
			put(out, "nickname", a.mNickName);
			// This caller sits inside account, so reading puts it in the account map, not in the
			// top-level caller.
			put(out, "caller", a.mCaller);
			put(out, "headpic", a.mHeadPicUrl);
			// opttype is always written as a decimal number, which toAccount parses back with
			// Integer.parseInt.
			put(out, "opttype", String.valueOf(a.mOptType));
			put(out, "money", a.mMoney);
			put(out, "frezzmoney", a.mFrezzMoney);
			put(out, "h5token", a.mH5Token);
			put(out, "expiretime", a.mExpireTime);
			put(out, "chargetype", a.getChargeType());
			put(out, "ringstatus", a.getRingUser2());
			put(out, "diyringstatus", a.getDiyRingUser2());
			out.endTag(null, "account");
		}
		out.endTag(null, "config");
		out.endDocument();
		return writer.toString();
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Null values produce no element, so reading gives null again, or the ConfigInfo value for a
	 * guarded key.
	 */
	private static void put(XmlSerializer out, String name, String value) throws IOException {
		if (value != null) {
			out.startTag(null, name);
			out.text(value);
			out.endTag(null, name);
		}
	}
}
