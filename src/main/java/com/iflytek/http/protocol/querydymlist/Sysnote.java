/*
 * Holds one system notice: a type, a text template with a "{0}" placeholder, and the account shown
 * in it. It is built from a JSON object through the constructor, or from an XML pull parser
 * through parse. format turns the template into styled text, and formatNoClick turns it into a
 * plain string. Both fill the placeholder from the account info, falling back to a caller-supplied
 * nickname.
 */
package com.iflytek.http.protocol.querydymlist;

import activity.iflytek.com.commonlib.util.XmlUtil;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.essentialring.R;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 系统信息
 * 
 *
 */
public class Sysnote implements Serializable {

	private static final long serialVersionUID = -3484085788771978883L;
	
	/**
	 * Compared case-insensitively against Build.MODEL; on these devices format colours the
	 * nickname but attaches no click handler.
	 */
	public static final String[] SYSNOTE_BUG_MODELS=new String[]{"U8832D","TCL_W969"};
	
	public static final String TYPE_01 = "1";
	public static final String TYPE_02 = "2";
	public static final String TYPE_03 = "3";
	public static final String TYPE_04 = "4";
	public static final String TYPE_05 = "5";
	public static final String TYPE_06 = "6";
	public static final String TYPE_07 = "7";
	public static final String TYPE_08 = "8";
	public static final String TYPE_09 = "9";
	public static final String TYPE_10 = "10";
	
	/**
	 * Only gates formatting: while null, format and formatNoClick return null whatever the
	 * template holds.
	 */
	private String mType;
	private String mFormat;
	private AccountInfo mAuthorInfo;
	
	/**
	 * 构造函数
	 */
	public Sysnote() {
	}
	
	/**
	 * 构造函数
	 * @param json
	 */
	public Sysnote(JSONObject json) {
		// Missing keys leave the matching field null.
		if (json.containsKey("type")) {
			mType = json.getString("type");
		}
		if (json.containsKey("format")) {
			mFormat = json.getString("format");
		}
		if (json.containsKey("param")) {
			mAuthorInfo = new AccountInfo(json.getJSONObject("param"));
		}
	}
	
	/**
	 * 表明手机是否是sysnotebug模式
	 */
	public static final boolean isSysNodeBugModel(){
		// Stops at the first model that matches.
		boolean sysNodeBugModel=false;
		int length=SYSNOTE_BUG_MODELS.length;
		for(int i=0;i<length;i++){
			if(SYSNOTE_BUG_MODELS[i].equalsIgnoreCase(android.os.Build.MODEL)){
				sysNodeBugModel=true;
				break;
			}
		}
		return sysNodeBugModel;
	}
	
	/**
	 * 解析xml
	 * @param xmlParser
	 * @param packetName
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Sysnote parse(XmlPullParser xmlParser, String packetName) throws IOException, XmlPullParserException {
		// Reads from the parser's current event and keeps the last type, format or param child
		// seen. Other tags are skipped one event at a time.
		Sysnote sysnote = new Sysnote();

		String nodeName;
		int eventType = xmlParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			nodeName = xmlParser.getName();
			if (nodeName != null) {
				
				if( eventType == XmlPullParser.START_TAG) {
					if ( "type".equalsIgnoreCase (nodeName)) {
						sysnote.setType(XmlUtil.readTagText(xmlParser, nodeName));
					} else if ("format".equalsIgnoreCase(nodeName)) {
						sysnote.mFormat = XmlUtil.readTagText(xmlParser, nodeName);
					} else if ("param".equalsIgnoreCase(nodeName)) {
						sysnote.setAuthorInfo(AccountInfo.parse(xmlParser, nodeName));
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					// packetName must not be null, since it is dereferenced at every end tag; the
					// match ends parsing even if the document continues.
					if(packetName.equalsIgnoreCase(nodeName)) {
						return sysnote;
					}
				} 
			}

			eventType = xmlParser.next();
		}

		// Reached only when the document ends before the closing tag, returning whatever was read
		// so far.
		return sysnote;
	}

	/**
	 * 格式化
	 * @param context
	 * @param clickListener
	 */
	public CharSequence format(Context context, String nickName, final View.OnClickListener clickListener, final View view) {
		// Stays null when there is no template.
		CharSequence ds = null;
		
		if (mType == null) {
			return ds;
		}
		
		String nick = null;
		if (mAuthorInfo != null) {
			nick = mAuthorInfo.mNickName;
			// Without a nickname, an account of type "1" with exactly 11 characters is shown
			// through formatNickName instead; any other account leaves nick null.
			if (nick == null && "1".equals(mAuthorInfo.mAccType) && mAuthorInfo.mAccount != null && mAuthorInfo.mAccount.length() == 11) {
				nick = mAuthorInfo.formatNickName();
			}
		}
		
		if (mFormat != null) {
			// For example, a template "{0} liked it" with nick "Amy" gives type_pos 0, end 3 and
			// content "Amy liked it", so both spans cover "Amy". Only the first placeholder gets
			// spans, though replace fills every one.
			int type_pos = mFormat.indexOf("{0}");
			if (type_pos >= 0) {
				if (nick == null) {
					// An empty fallback yields zero-length spans.
					nick = nickName != null ? nickName : "";
				}
				
				int end = type_pos + nick.length();
				String content = mFormat.replace("{0}", nick);
				SpannableString ss = new SpannableString(content);
				ds = ss;
				if(!Sysnote.isSysNodeBugModel()){
					ss.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							// Passes the view given to format, not the clicked widget;
							// clickListener must be non-null when tapped.
							clickListener.onClick(view);
						}
					}, type_pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dym_workauthor_nick)), type_pos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// A template without a placeholder is returned as a plain String with no spans.
				ds = mFormat;
			}
		}
		
		return ds;
	}
	
	/**
	 * Resolves the nickname the same way format does but returns unstyled text.
	 */
	public String formatNoClick(Context context, String nickName) {
		if (mType == null) {
			return null;
		}
		
		String nick = null;
		if (mAuthorInfo != null) {
			nick = mAuthorInfo.mNickName;
			if (nick == null && "1".equals(mAuthorInfo.mAccType) && mAuthorInfo.mAccount != null && mAuthorInfo.mAccount.length() == 11) {
				nick = mAuthorInfo.formatNickName();
			}
		}
		
		if (mFormat != null) {
			int type_pos = mFormat.indexOf("{0}");
			if (type_pos >= 0) {
				if (nick == null) {
					nick = nickName != null ? nickName : "";
				}
				
				return mFormat.replace("{0}", nick);
			} else {
				return mFormat;
			}
		}
		
		return null;
	}

	
	public AccountInfo getAuthorInfo() {
		return mAuthorInfo;
	}
	
	public String getFormat() {
		return mFormat;
	}
	
	public String getType() {
		return mType;
	}

	public void setAuthorInfo(AccountInfo mAuthorInfo) {
		this.mAuthorInfo = mAuthorInfo;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

}
