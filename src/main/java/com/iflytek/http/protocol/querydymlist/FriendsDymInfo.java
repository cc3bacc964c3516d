/*
 * Holds one friend activity entry for a ring or audio work, filled either from a fastjson
 * JSONObject or by walking an XmlPullParser stream, with nearly every value kept as a raw string.
 * Helpers derive display and rule results from those strings: review-status and flag checks,
 * per-operator lookups over three-slot "|"-separated strings, and text built from the clip list.
 * Label paging is stateful: doPage measures labels with a Paint and fills mPageMap, then
 * getLabelPage and getNextLabelPage move through it via mCurLabelPage. The class also serves as
 * the select-music adapter's data model through getTitle and getTextContent.
 */
package com.iflytek.http.protocol.querydymlist;

import activity.iflytek.com.commonlib.util.XmlUtil;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.SdkInfo;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryringreslist.RingResItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.CountFormatter;
import com.iflytek.ui.viewentity.SelectMusicAdapter;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FriendsDymInfo implements SelectMusicAdapter.SelectAudioDataModel, Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -3130525533370888058L;

	public static final String FRIENDS_TYPE_UNKOWN = "-1";
	public String mId;
	public AccountInfo mAuthor;
	public Sysnote mSysnote;
	public String mTime;
	public String mName;
	public String mType;
	/**
	 * 心情描述
	 */
	private String mDymDesc;
	public String mWorkId;
	public String mWorkType;
	public String mWorkAuthor;
	public String mFine;
	private String mAudioUrl;
	/**
	 * aac的音频文件地址
	 */
	private String mAACUrl;
	public String mStoreCount;
	public String mCommentCount;
	public String mStore;
	public String mCheckstatus;
	public String mCheckDesc;
	/**
	 * Starts as FRIENDS_TYPE_UNKOWN and keeps that value unless the JSON key or XML tag
	 * "friendstype" supplies one.
	 */
	public String mFriendsType = FRIENDS_TYPE_UNKOWN;
	/**
	 * Only the XML parse fills this, through addClipList; the JSON constructor leaves it empty.
	 */
	public List<ScriptItem> mClipList = new ArrayList<ScriptItem>();
	public List<RingLabel> mLabelList = new ArrayList<RingLabel>();
	/**
	 * 文件时长
	 */
	public String mDuration;
	/**
	 * 彩铃资费，运营商间以|号隔开；运营商编号:1,移动;2,联通;3,电信
	 */
	public String mFee;
	/**
	 * 截止时间，运营商间以|号隔开；运营商编号:1,移动;2,联通;3,电信
	 */
	public String mDeadLine;
	/**
	 * 彩铃类别，1:酷铃，2:列表彩铃
	 */
	public String mRingType;
	/**
	 * 不同运营商的彩铃配置信息，0:不可做彩铃 ，1: 可单独设置彩铃。从左至右依次为：移动|联通|电信 如：1|1|0 代表：移动和联通可设彩铃
	 */
	public String mOperator;
	/**
	 * 好友设置个人彩铃数
	 */
	public String mDiyRingCount;
	/**
	 * 收听次数。
	 */
	public String mPlayCount;
	/**
	 * 彩铃寄语
	 */
	public String mRingDesc;
	/**
	 * 是否仅自已可见
	 */
	public String mVisible;
	// 分页
	public Map<String, List<RingLabel>> mPageMap = new HashMap<String, List<RingLabel>>();
	// 当前页
	public int mCurLabelPage = -1;
	/**
	 * Lazy cache for getTextContent; while it is null or empty the text is rebuilt from the clips
	 * on each call.
	 */
	private String mTextContent = "";  //选择音频彩铃里面的文案
	public Object mObjectTag;
	
	/**
	 * Work type codes compared against mWorkType; isUnCheck treats a preset work as already
	 * acceptable.
	 */
	public static final String WORKTYPE_PRESET = "1";
	public static final String WORKTYPE_USER = "3";
	
	/**
	 * Review status codes held in mCheckstatus as strings; the is... predicates below each compare
	 * against one of them.
	 */
	public static final String CHECK_STATUS_NOT_COMMIT = "0";
	public static final String CHECK_STATUS_WAITFOR_COMMIT = "1";
	public static final String CHECK_STATUS_CHECKING = "2";
	public static final String CHECK_STATUS_OK = "3";
	public static final String CHECK_STATUS_NOT_PASS = "4";
	
	public FriendsDymInfo()
	{
	}
	
	/**
	 * Copies each field only when its key exists, so missing keys keep their defaults: null, or
	 * "-1" for mFriendsType. The key "listencount" feeds mPlayCount and "aword" feeds mRingDesc.
	 * Clips and labels are not read here.
	 */
	public FriendsDymInfo(JSONObject jsonobj)
	{
		if (jsonobj.containsKey("id")) {
			mId = jsonobj.getString("id");
		}
		if (jsonobj.containsKey("author")) {
			JSONObject jsobj = jsonobj.getJSONObject("author");
			mAuthor = new AccountInfo(jsobj);
		}
		if (jsonobj.containsKey("sysnote")) {
			JSONObject jsobj = jsonobj.getJSONObject("sysnote");
			mSysnote = new Sysnote(jsobj);
		}
		if (jsonobj.containsKey("time")) {
			mTime = jsonobj.getString("time");
		}
		if (jsonobj.containsKey("name")) {
			mName = jsonobj.getString("name");
		}
		if (jsonobj.containsKey("type")) {
			mType = jsonobj.getString("type");
		}
		if (jsonobj.containsKey("dymdesc")) {
			mDymDesc = jsonobj.getString("dymdesc");
		}
		if (jsonobj.containsKey("workid")) {
			mWorkId = jsonobj.getString("workid");
		}
		if (jsonobj.containsKey("worktype")) {
			mWorkType = jsonobj.getString("worktype");
		}
		if (jsonobj.containsKey("workauthor")) {
			mWorkAuthor = jsonobj.getString("workauthor");
		}
		if (jsonobj.containsKey("fine")) {
			mFine = jsonobj.getString("fine");
		}
		if (jsonobj.containsKey("audiourl")) {
			mAudioUrl = jsonobj.getString("audiourl");
		}
		if (jsonobj.containsKey("aacurl")) {
			mAACUrl = jsonobj.getString("aacurl");
		}
		if (jsonobj.containsKey("storecount")) {
			mStoreCount = jsonobj.getString("storecount");
		}
		if (jsonobj.containsKey("commentcount")) {
			mCommentCount = jsonobj.getString("commentcount");
		}
		if (jsonobj.containsKey("store")) {
			mStore = jsonobj.getString("store");
		}
		if (jsonobj.containsKey("checkstatus")) {
			mCheckstatus = jsonobj.getString("checkstatus");
		}
		if (jsonobj.containsKey("checkdesc")) {
			mCheckDesc = jsonobj.getString("checkdesc");
		}
		if (jsonobj.containsKey("friendstype")) {
			mFriendsType = jsonobj.getString("friendstype");
		}
		if (jsonobj.containsKey("duration")) {
			mDuration = jsonobj.getString("duration");
		}
		if (jsonobj.containsKey("fee")) {
			mFee = jsonobj.getString("fee");
		}
		if (jsonobj.containsKey("deadline")) {
			mDeadLine = jsonobj.getString("deadline");
		}
		if (jsonobj.containsKey("ringtype")) {
			mRingType = jsonobj.getString("ringtype");
		}
		if (jsonobj.containsKey("operator")) {
			mOperator = jsonobj.getString("operator");
		}
		if (jsonobj.containsKey("diyringcount")) {
			mDiyRingCount = jsonobj.getString("diyringcount");
		}
		if (jsonobj.containsKey("listencount")) {
			mPlayCount = jsonobj.getString("listencount");
		}
		if (jsonobj.containsKey("aword")) {
			mRingDesc = jsonobj.getString("aword");
		}
		if(jsonobj.containsKey("visible"))
		{
			mVisible = jsonobj.getString("visible");
		}
	}
	

	public static String getDisPlayCount(int count) {
		return CountFormatter.formatCount(count);
	}
	
	/**
	 * Input that is not a plain integer, including null, falls back to 0 before formatting.
	 */
	public static String getDisPlayCount(String countStr) {
		int count = 0;
		try {
			count = Integer.parseInt(countStr);
		} catch (Exception e) {
			count = 0;
		}
		return CountFormatter.formatCount(count);
	}
	
	/**
	 * 是否已喜欢。
	 * @return
	 */
	public boolean isLike()
	{
		return "1".equals(mStore);
	}
	
	/**
	 * 平台设置点赞标志
	 * @param like
	 */
	public void setLike(boolean like) {
		// Writes the same "1"/"0" codes that isLike reads back.
		mStore = like ? "1" : "0";
	}
	
	public int getEnjoyCount()
	{
		return NumberUtils.parseInt(mStoreCount);
	}
	
	public void addLikeCount(int cnt) {
		// Adds cnt to the stored count and clamps at zero, e.g. "1" with cnt -2 gives "0", so
		// repeated unlikes never store a negative value.
		int nCount = getEnjoyCount();
		nCount += cnt;
		if (nCount < 0) {
			nCount = 0;
		}
		mStoreCount = String.valueOf(nCount);
	}
	/**
	  * 判断是否有可做彩铃的信息。
	  * @param operator 运营商：1:移动，2:联通，3:电信
	 * @return
	 */
	public boolean mHasCRInfoAtOperator(int operator)
	{
		boolean isok = false;
		if (mOperator != null) {
			// The pattern is a regex, so the pipe is escaped. Java's split drops trailing empty
			// parts, so "1|1|" yields two parts and the method returns false.
			String[] values = mOperator.split("\\|");
			if (values != null && values.length == 3) {
				// With "1|1|0", operator 2 reads values[1] = "1" and returns true, while operator
				// 3 returns false. Any operator outside 1..3 returns true once the string has
				// exactly three parts.
				if (operator > 0 && operator <= 3) {
					if ("1".equals(values[operator - 1])) {
						isok = true;
					}
				} else {
					isok = true;
				}
			}
		}
		return isok;
	}
	
	/**
	 * 是否是酷铃内容。
	 * @return
	 */
	public boolean isCoolRingRes()
	{
		// An empty ring type counts as this kind, the same as "1".
		if (TextUtil.isEmpty(mRingType) || "1".equals(mRingType)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断在当前运营商下是否可设置彩铃，appcode_kyls 下按运营商配置判断。
	 * @param operator 运营商：1:移动，2:联通，3:电信
	 * @return
	 */
	public boolean isCanSetCR2(int operator) {
		boolean isok = false;
		// Operator rules apply only when the SDK app key matches the appcode_kyls resource.
		// Otherwise only the ring type matters: empty or "1" allows setting.
		String appkey = SdkInfo.getInstance().getAppKey();
		if (TextUtil.equalsIgnoreEmpty(appkey, MyApplication.getInstance().getString(R.string.appcode_kyls))) {
			// For the matching app key, type "3" never allows and type "1" always allows. Other
			// types fall through to the per-operator slots.
			if ("3".equals(mRingType)) {	
				isok = false;
			} else  {
				if ("1".equals(mRingType)) {	
					isok = true;
				} else {
					if (mOperator != null) {
						String[] values = mOperator.split("\\|");
						if (values.length == 3) {
							if (operator >= 1 && operator <= 3) {
								if (operator == 1) {
									// This branch is reached only when mRingType is not "1", so
									// operator 1 evaluates to false here. Operators 2 and 3 read
									// their own slot.
									isok = "1".equals(mRingType) ? true : false;
								} else {
									isok = "1".equals(values[operator - 1]) ? true : false;
								}
							} else {
								// For an operator outside 1..3, the loop checks whether the
								// operator string is exactly "1|0|0". Every other three-part
								// value, e.g. "1|1|0" or "0|0|0", allows setting.
								boolean ok = false;
								for (int k = 0; k < values.length; k++) {
									if (k == 0) {
										if ("1".equals(values[k])) {
											ok = true;
										} else {
											ok = false;
											break;
										}
									} else {
										if ("0".equals(values[k])) {
											ok = true;
										} else {
											ok = false;
											break;
										}
									}
								}
								if (!ok) {
									isok = true; // 不是1|0|0
								}
							}
						}
					}
				}
			}
		} else {
			if (TextUtil.isEmpty(mRingType) || "1".equals(mRingType)) {
					isok = true;
			}
		}
		return isok;
	}
	
	/**
	 * 判断这个彩铃资源 在当前运营商下是否可以设置彩铃
	 * @param operator 运营商：1:移动，2:联通，3:电信
	 * @return
	 */
	public boolean isCanSetColorRing(int operator)
	{
		// Delegates to the shared rule in RingResItem, passing this entry's ring type and operator
		// string.
		return RingResItem.isCanSetColorRing(operator, mRingType, mOperator);
	}
	
	/**
	 * 取得相应运营商的收费信息。
	 * @param operator 运营商：1:移动，2:联通，3:电信
	 * @return
	 */
	public String getFee(int operator) 
	{
		// The fee string must split into three parts. For operators 1..3 the slot is returned only
		// if mHasCRInfoAtOperator also approves, so mOperator must be well formed too. Any other
		// operator returns the first slot.
		String retFee = null;
		if (mFee != null) {
			String[] values = TextUtil.splitString(mFee, "|");
			if (values != null && values.length == 3) {
				if (operator > 0 && operator <= 3) {
					if (mHasCRInfoAtOperator(operator)) {
						retFee = values[operator - 1];
					}
				} else {
					retFee = values[0];
				}
			}
		}
		return retFee;
	}
	
	/**
	 * 取得相应运营商的截至信息。
	 * @param operator 运营商：1:移动，2:联通，3:电信
	 * @return
	 */
	public String getDeadLine(int operator) 
	{
		// Uses the same slot and permission rules as getFee, applied to the deadline string.
		String retTime = null;
		if (mDeadLine != null) {
			String[] values = TextUtil.splitString(mDeadLine, "|");
			if (values != null && values.length == 3) {
				if (operator > 0 && operator <= 3) {
					if (mHasCRInfoAtOperator(operator)) {
						retTime = values[operator - 1];
					}
				} else {
					retTime = values[0];
				}
			}
		}
		return retTime;
	}
	
	/**
	 * 取得相应运营商的名称。
	 * @param operator  1:移动，2:联通，3:电信
	 * @return
	 */
	public String getOperatorInfo(int operator) 
	{
		// Returns a fixed operator name only when that operator's slot is "1". An out-of-range
		// operator returns the first operator's name without checking its slot. Anything else
		// gives null.
		String retOperator = null;
		if (mOperator != null) {
			String[] values = mOperator.split("\\|");
			if (values != null && values.length == 3) {
				if (operator > 0 && operator <= 3) {
					if ("1".equals(values[operator - 1])) {
						if (operator == 1) {
							retOperator = "中国移动";
						} else if (operator == 2) {
							retOperator = "中国联通";
						} else if (operator == 3) {
							retOperator = "中国电信";
						}
					}
				} else {
					retOperator = "中国移动";
				}
			}
		}
		return retOperator;
	}
	

	/**
	 * 是否是列表彩铃内容。
	 * @return
	 */
	public boolean isNormalCR()
	{
		return "2".equals(mRingType);
	}
	
	/**
	 * 精选好友状态信息。
	 * @return
	 */
	public String getFriendsType()
	{
		// Maps codes "1", "2" and "3" to fixed source labels. Any other code, including the
		// default "-1", returns null.
		String ret = null;
		if (mFriendsType != null) {
			if ("1".equalsIgnoreCase(mFriendsType)) {
				ret = "通讯录好友";
			} else if ("3".equalsIgnoreCase(mFriendsType)) {
				ret = "新浪好友";
			} else if ("2".equalsIgnoreCase(mFriendsType)) {
				ret = "腾讯好友";
			}
		}
		return ret;
	}
	
	public String getFormatNickName()
	{
		// The author's nickname comes first. An 11-character masked name such as "138****5678"
		// becomes a fixed prefix plus substring(7, 11), i.e. "5678". If that is empty, mWorkAuthor
		// is used, and failing both, a fixed guest label.
		String nickName = null;
		if (mAuthor != null) {
			nickName = mAuthor.formatNickName();
		}
		if (nickName != null) {
			if (nickName.indexOf("****") >= 0 && nickName.length() == 11) {
				nickName = "尾号" + nickName.substring(7, 11);
			}
		}
		if (TextUtil.isEmpty(nickName)) {
			if (!TextUtil.isEmpty(mWorkAuthor)) {
				nickName = mWorkAuthor;
			}
		}
		if (TextUtil.isEmpty(nickName)) {
			nickName = "游客";
		}
		return nickName;
	}
	
	/**
	 * 获取呢称
	 * @return
	 */
	public String getFormatDymAuthorName()
	{
		// Uses the same masking and guest fallback as getFormatNickName but never falls back to
		// mWorkAuthor.
		String nickName = null;
		if (mAuthor != null) {
			nickName = mAuthor.formatNickName();
		}
		if (nickName != null) {
			if (nickName.indexOf("****") >= 0 && nickName.length() == 11) {
				nickName = "尾号" + nickName.substring(7, 11);
			}
		}
		if (TextUtil.isEmpty(nickName)) {
			nickName = "游客";
		}
		return nickName;
	}
	
	public boolean isUnCheck()
	{
		// True for an approved entry, a preset work, or a featured entry, whatever its check
		// status.
		return (CHECK_STATUS_OK.equals(mCheckstatus)||WORKTYPE_PRESET.equals(mWorkType) ||  isJingXuan());
	}
	/**
	 * 片段中没有类型为1的条目时，提示:"$workauthor$ 录制了一段声音"
	 * @return
	 */
	public String formatRecordTip()
	{
		// A single clip of type 1 suppresses the tip and returns null. An empty clip list still
		// produces the tip, with a null author shown as an empty string.
		int itemType = 0;
		for (int i = 0; i < this.mClipList.size(); i++) {
			ScriptItem scriptItem = mClipList.get(i);
			itemType = scriptItem.getItemType();
			if (1 == itemType) {
				return null;
			}
		}
		String author = this.mWorkAuthor;
		if (mWorkAuthor == null) {
			author = "";
		}
		return String.format("%s 录制了一段声音", author);
	}
	
	/**
	 * 是否已经审核通过。
	 * @return
	 */
	public boolean isCheckPass()
	{
		return CHECK_STATUS_OK.equals(mCheckstatus);
	}
	
	/**
	 * 是否正在审核中。
	 * @return
	 */
	public boolean isChecking()
	{
		return CHECK_STATUS_CHECKING.equals(mCheckstatus);
	}
	
	/**
	 * 是否正在审核中或未提交到审核。
	 * @return
	 */
	public boolean isWaitingCheck2()
	{
		// True for statuses "0", "1" and "2", i.e. anything not yet approved or rejected.
		return this.isNotCommitToCheck() || this.isWaitingCheck() || this.isChecking();
	}
	
	/**
	 * 是否审核失败。
	 * @return
	 */
	public boolean isCheckFailed()
	{
		return CHECK_STATUS_NOT_PASS.equals(mCheckstatus);
	}
	
	
	/**
	 * 是否是精选内容。
	 * @return
	 */
	public boolean isJingXuan()
	{
		return "1".equals(mFine);
	}
	
	/**
	 * 是否是仅自己可见
	 * @return
	 */
	public boolean isOnlyMeSee()
	{
		boolean isOnlyMeSee = false;
		// Only the value "1", in any letter case, marks the entry as visible only to its owner.
		// Null or empty means public.
		if(!TextUtil.isEmpty(mVisible))
		{
			if(mVisible.equalsIgnoreCase("1"))
			{
				isOnlyMeSee = true;
			}
		}
		return isOnlyMeSee;
	}
	
	/**
	 * 是否是未提交到审核。
	 * @return
	 */
	public boolean isNotCommitToCheck()
	{
		return CHECK_STATUS_NOT_COMMIT.equals(mCheckstatus);
	}
	
	/**
	 * 是否是等待审核状态。
	 * @return
	 */
	public boolean isWaitingCheck()
	{
		return CHECK_STATUS_WAITFOR_COMMIT.equals(mCheckstatus);
	}
	/**
	 * 亲友彩铃心情
	 * @return
	 */
	public String getDymDesc(){
		return this.mDymDesc;
	}
	
	/**
	 * 音频地址
	 * @return
	 */
	public String getAudioUrl(){
		return this.mAudioUrl;
	}
	
	public String getAACUrl(){
		return null;
	}
	
	public String formatText()
	{
		// Joins the text of type-1 clips in list order. Unlike getTextContent, the result is
		// rebuilt on every call and not cached.
		StringBuffer sb = new StringBuffer();
		int scriptItemCount = mClipList.size();
		for (int i = 0; i < scriptItemCount; i++) {
			ScriptItem scriptItem = mClipList.get(i);
			if (scriptItem.getItemType() == 1) {
				String text = scriptItem.getItemText();
				sb.append(text);
			}
		}
		return sb.toString();
	}
	
	public void addNewLabel(RingLabel newRing) {
		// Label ids are matched case-insensitively. A hit takes the old count plus one, replaces
		// the old entry and moves to the front. For example, [A(2), B] plus a new A gives [A(3),
		// B]. A new label starts at count 1 at the front.
		if (newRing != null && mLabelList != null) {
			//先找生标签列表中是否已经有了
			int hasIndex = -1;
			for (int i = 0; i < mLabelList.size(); i++) {
				RingLabel ring = mLabelList.get(i);
				if (ring.mId.equalsIgnoreCase(newRing.mId)) {
					hasIndex = i;
					break;
				}
			}
			if (-1 != hasIndex) {
				//有了计数加1
				RingLabel ring = mLabelList.get(hasIndex);
				int count = NumberUtils.parseInt(ring.mCount);
				newRing.mCount = String.valueOf(count + 1);
				mLabelList.remove(hasIndex);
				mLabelList.add(0, newRing);
			} else {
				//没有了计数就重置为1
				newRing.mCount = String.valueOf(1);
				mLabelList.add(0, newRing);
			}
		}
	}
	
	public void addClipList(ScriptItem item) {
		mClipList.add(item);
	}
	
	public String formatAnchorList() {
		int size = mClipList.size();
		// Collects distinct anchor names in first-seen order, comparing case-insensitively through
		// exist. It then joins them with "、" after the prefix, so "A", "a", "B" gives prefix +
		// "A、B". No anchors at all yields null.
		List<String> result = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		sb.append("主播：");
		for (int i = 0; i < size; i++) {
			ScriptItem item = mClipList.get(i);
			if (item != null) {
				String str = item.getAnchorName();
				if (item.hasAnchor() && !exist(result, str)) {
					result.add(str);
				}
			}
		}
		if (result.isEmpty()) {
			return null;
		} else {
			int siz = result.size();
			for (int i = 0; i < siz; i++) {
				if (i != siz - 1) {
					sb.append(result.get(i) + "、");
				} else {
					sb.append(result.get(i));
				}
			}
			String ret = sb.toString();
			if ("".equals(ret.trim())) {
				return null;
			}
			return ret;
		}
	}
	public String formatDymDesc(){
		// Null or blank text yields null; otherwise the text is wrapped in double quotes.
		if(this.mDymDesc==null||"".equals(this.mDymDesc.trim())){
			return null;
		}
		else{
			return String.format("\"%s\"",this.mDymDesc );
		}
	}
	/**
	 * Linear, case-insensitive membership test used to keep the anchor and effect lists free of
	 * duplicates.
	 */
	private boolean exist(List<String> list,String target) {
		for (int i = 0, size = list.size(); i < size; i++) {
			if (target.equalsIgnoreCase(list.get(i))) {
				return true;
			}
		}
		return false;
	}
	public String formatEffect() {
		int size = mClipList.size();
		StringBuilder sb = new StringBuilder();
		sb.append("特效：");
		// Builds the same kind of list as formatAnchorList, using effect item names and the effect
		// prefix.
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			ScriptItem item = mClipList.get(i);
			if (item != null) {
				String str = item.getItemName();
				if (item.hasEffect() && !exist(result, str)) {
					result.add(str);
				}
			}
		}
		if (result.isEmpty()) {
			return null;
		} else {
			int siz = result.size();
			for (int i = 0; i < siz; i++) {
				if (i != siz - 1) {
					sb.append(result.get(i) + "、");
				} else {
					sb.append(result.get(i));
				}
			}
			String ret = sb.toString();
			if ("".equals(ret.trim())) {
				return null;
			}
			return ret;
		}
	}
	public CharSequence formatSysNote(Context context,View.OnClickListener listener,View view) {
		// A featured entry credits the author's nickname, or null without an author; others credit
		// mWorkAuthor. Null is returned when there is no system note.
		if (mSysnote != null) {
			if (isJingXuan()) {
				if (mAuthor != null) {
					return mSysnote.format(context, mAuthor.formatNickName(), listener,view);
				} else {
					return mSysnote.format(context, null, listener,view);
				}
			} else {
				return mSysnote.format(context, mWorkAuthor, listener,view);
			}
		} else {
			return null;
		}
	}
	public String formatSysNoteNoClick(Context context) {
		// Same author choice as formatSysNote, but for the plain-text variant without click
		// handling.
		if (mSysnote != null) {
			if (isJingXuan()) {
				if (mAuthor != null) {
					return mSysnote.formatNoClick(context, mAuthor.formatNickName());
				} else {
					return mSysnote.formatNoClick(context,null);
				}
			} else {
				return mSysnote.formatNoClick(context,mWorkAuthor);
			}
		} else {
			return null;
		}
	}
	public void updateLabelList(List<RingLabel> labels) {
		if (labels != null) {
			// The list is copied, so later changes to the caller's list do not reach this entry. A
			// null argument leaves the current labels untouched. Existing pages in mPageMap are
			// not rebuilt.
			mLabelList = new ArrayList<RingLabel>(labels);
		}
	}
	public void addLabel(RingLabel label) {
		mLabelList.add(label);
	}
	public int getLabelCount() {
		return mLabelList.size();
	}
	public void doPage(int screenWidth, int maxRow, int maxCount, Paint p) {
		// Must run before the page getters. It resets the current page to 0 and rebuilds mPageMap
		// from the label widths measured with the given Paint.
		mCurLabelPage = 0;
		int labelCount = mLabelList.size();
		float tempf[] = null;
		float[] width = new float[labelCount];
		for (int i = 0; i < labelCount; i++) {
			RingLabel label = mLabelList.get(i);
			String str = label.formatText().toString();
			tempf = new float[str.length()];
			p.getTextWidths(str, tempf);
			float len = sum(tempf);
			width[i] = len;
		}
		// The width of the " ... " marker is reserved on each page once paging is needed.
		float more =  p.measureText(" ... ");
		mPageMap.clear();
		float total = sum(width);
		// Everything fits, so page "0" maps to mLabelList itself rather than a copy.
		if (total <= screenWidth && labelCount <= maxCount) {
			mPageMap.put("0", mLabelList);
		} else {
			// Example: width 300, marker 30, so the limit is 270; maxCount 3 and four labels of
			// width 100 each. Label 0 is added and 100 + 100 fits. After label 1, 100 + 200
			// exceeds 270, so page 0 is [L0, L1]. L2 and L3 then fill page 1.
			screenWidth = (int) (screenWidth - more);
			List<RingLabel> list = new ArrayList<RingLabel>();
			int pageIndx = 0;
			float start = 0;
			for (int i = 0; i < labelCount; i++) {
				float len = width[i];
				start = start + len;
				// A page that already holds maxCount - 1 labels is closed before the current label
				// is added, so each page keeps room for the marker.
				if (list.size() == (maxCount - 1)) {
					mPageMap.put(String.valueOf(pageIndx), list);
					pageIndx++;
					list = new ArrayList<RingLabel>();
					start = 0;
				}
				list.add(mLabelList.get(i));
				if (i == labelCount - 1) {
					mPageMap.put(String.valueOf(pageIndx), list);
					break;
				}
				// Looks one label ahead and closes the page when the next label would push the
				// running width past the reduced screen width.
				if (width[i + 1] + start > screenWidth) {
					mPageMap.put(String.valueOf(pageIndx), list);
					pageIndx++;
					list = new ArrayList<RingLabel>();
					start = 0;
				}
			}
		}	
	}
	private float sum(float[] arr) {
		float ret = 0;
		for (int i = 0; i < arr.length; i++) {
			ret += arr[i];
		}
		return ret;
	}

	public List<RingLabel> getLabelPage(int pageIdx) {
		int pageCount = getLabelPageCount();
		// An index equal to the page count wraps to 0. Any other missing index returns null from
		// the map but still becomes the current page.
		if (pageIdx == pageCount) {
			pageIdx  = 0;
		}
		mCurLabelPage = pageIdx;
		String key = String.valueOf(pageIdx);
		return mPageMap.get(key);
	}
	public int getLabelPageCount() {
		return mPageMap.size();
	}
	public List<RingLabel> getNextLabelPage() {
		// Wraps from the last page back to 0. Starting from -1, after resetLabelPage, the first
		// call moves to page 0.
		if (mCurLabelPage == getLabelPageCount() - 1) {
			mCurLabelPage = 0;
		} else {
			mCurLabelPage++;
		}
		String key = String.valueOf(mCurLabelPage);
		return mPageMap.get(key);
	}
	public void resetLabelPage() {
		mCurLabelPage = -1;
	}
	public int getCurLabelPage() {
		return mCurLabelPage;
	}
	public int getCurLabelPageSize() {
		// Expects mCurLabelPage to name a page that exists in mPageMap, so doPage must have run
		// first.
		return getLabelPage(mCurLabelPage).size();
	}
	public void setDymDesc(String dymDesc) {
		mDymDesc = dymDesc;	
	}
	public void setAudioUrl(String url) {
		mAudioUrl = url;
	}
	public void setAACUrl(String url) {
		mAACUrl = url;
	}
	
	public static FriendsDymInfo parse(XmlPullParser parser,String endTag) throws IOException, XmlPullParserException {
		// Starts from the parser's current event and fills a new instance tag by tag. Tag names
		// are compared case-insensitively, and unknown tags are skipped.
		FriendsDymInfo dym = new FriendsDymInfo();
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			String tag = parser.getName();
			// Text and document events have no name, so they are stepped over without reaching the
			// switch.
			if (tag == null) {
				event = parser.next();
				continue;
			}
			switch (event) {
				case XmlPullParser.START_TAG : {
					if ("id".equalsIgnoreCase(tag)) {
						dym.mId = XmlUtil.readTagText(parser, tag);
					} else if ("author".equalsIgnoreCase(tag)) {
						dym.mAuthor = AccountInfo.parse(parser, tag);
					} else if ("sysnote".equalsIgnoreCase(tag)) {
						dym.mSysnote = Sysnote.parse(parser, tag);
					} else if ("time".equalsIgnoreCase(tag)) {
						dym.mTime = XmlUtil.readTagText(parser, tag);
					} else if ("name".equalsIgnoreCase(tag)) {
						dym.mName = XmlUtil.readTagText(parser, tag);
					} else if ("type".equalsIgnoreCase(tag)) {
						dym.mType = XmlUtil.readTagText(parser, tag);
					} else if ("dymdesc".equalsIgnoreCase(tag)) {
						dym.mDymDesc = XmlUtil.readTagText(parser, tag);
					} else if ("workid".equalsIgnoreCase(tag)) {
						dym.mWorkId = XmlUtil.readTagText(parser, tag);
					} else if ("worktype".equalsIgnoreCase(tag)) {
						dym.mWorkType = XmlUtil.readTagText(parser, tag);
					} else if ("workauthor".equalsIgnoreCase(tag)) {
						dym.mWorkAuthor = XmlUtil.readTagText(parser, tag);
					} else if ("fine".equalsIgnoreCase(tag)) {
						dym.mFine = XmlUtil.readTagText(parser, tag);
					} else if ("audiourl".equalsIgnoreCase(tag)) {
						dym.mAudioUrl = XmlUtil.readTagText(parser, tag);
					} else if ("aacurl".equalsIgnoreCase(tag)) {
						dym.mAACUrl = XmlUtil.readTagText(parser, tag);
					} else if ("storecount".equalsIgnoreCase(tag)) {
						dym.mStoreCount = XmlUtil.readTagText(parser, tag);
					} else if ("commentcount".equalsIgnoreCase(tag)) {
						dym.mCommentCount = XmlUtil.readTagText(parser, tag);
					} else if ("store".equalsIgnoreCase(tag)) {
						dym.mStore = XmlUtil.readTagText(parser, tag);
					} else if ("checkstatus".equalsIgnoreCase(tag)) {
						dym.mCheckstatus = XmlUtil.readTagText(parser, tag);
					} else if ("checkdesc".equalsIgnoreCase(tag)) {
						dym.mCheckDesc = XmlUtil.readTagText(parser, tag);
					} else if ("friendstype".equalsIgnoreCase(tag)) {
						dym.mFriendsType = XmlUtil.readTagText(parser, tag);
					} else if ("scriptitem".equalsIgnoreCase(tag)) {
						// Every scriptitem and label tag appends one element, so repeated tags
						// build the clip and label lists in document order.
						dym.addClipList(ScriptItem.parse(parser, tag));
					} else if ("label".equalsIgnoreCase(tag)) {
						dym.addLabel(RingLabel.parse(parser, tag));
					} else if ("duration".equalsIgnoreCase(tag)) {
						dym.mDuration = XmlUtil.readTagText(parser, tag);
					} else if ("fee".equalsIgnoreCase(tag)) {
						dym.mFee = XmlUtil.readTagText(parser, tag);
					} else if ("deadline".equalsIgnoreCase(tag)) {
						dym.mDeadLine = XmlUtil.readTagText(parser, tag);
					} else if ("ringtype".equalsIgnoreCase(tag)) {
						dym.mRingType = XmlUtil.readTagText(parser, tag);
					} else if ("operator".equalsIgnoreCase(tag)) {
						dym.mOperator = XmlUtil.readTagText(parser, tag);
					} else if ("diyringcount".equalsIgnoreCase(tag)) {
						dym.mDiyRingCount = XmlUtil.readTagText(parser, tag);
					} else if ("listencount".equalsIgnoreCase(tag)) {
						dym.mPlayCount = XmlUtil.readTagText(parser, tag);
					} else if ("aword".equalsIgnoreCase(tag)) {
						dym.mRingDesc = XmlUtil.readTagText(parser, tag);
					} else if ("visible".equalsIgnoreCase(tag)) {
						dym.mVisible = XmlUtil.readTagText(parser, tag);
					}
					break;
				} case XmlPullParser.END_TAG : {
					// Returns at the closing tag named by endTag, leaving the parser on that tag.
					// Nested closing tags with other names are ignored.
					if (endTag.equalsIgnoreCase(tag)) {
						return dym;
					}
				}
			}
			event = parser.next();
		}
		// Reached only if the document ends before endTag closes; the fields read so far are
		// returned.
		return dym;
	}
	public String getTextContent()
	{
		// Rebuilt only while the cache is null or empty. Clips that are not type 1 and clips with
		// null text are skipped, and an empty result is rebuilt again on the next call.
		if ((mTextContent == null || "".equalsIgnoreCase(mTextContent)) && mClipList!= null)
		{
			String tmpstr = "";
			for (int i = 0; i < mClipList.size(); i++) {
				ScriptItem scriptItem = mClipList.get(i);
				if (1 == scriptItem.getItemType()) 
				{
					if(scriptItem.getItemText() != null)
					{
						tmpstr += scriptItem.getItemText();
					}
				}  
			}
			mTextContent = tmpstr;
		}
		return mTextContent;
	}

	/**
	 * The adapter shows the entry's name as its title.
	 */
	@Override
	public String getTitle() {
		return mName;
	}

	public List<RingLabel> getRingLabelList()
	{
		// Returns the live list, so callers' changes alter this entry and affect later paging.
		return this.mLabelList;
	}
	
}
