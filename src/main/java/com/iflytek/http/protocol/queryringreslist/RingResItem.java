/*
 * Holds one ringtone resource record, filled either from a fastjson JSONObject or by pulling tags
 * from an XML stream, with both paths mapping the same lowercase keys onto the same fields.
 * Getters derive values rather than only returning them: the cover URL falls back across three
 * fields, the duration text becomes milliseconds, and the pipe-separated "a|b|c" strings for
 * operator, fee and deadline are indexed by carrier number 1 to 3. The permission checks combine
 * mRingType, the operator flags and app-wide singletons (SDK app key, SIM state, loaded config,
 * IMSI). Their answers can therefore change with application state at call time.
 */
package com.iflytek.http.protocol.queryringreslist;

import activity.iflytek.com.commonlib.util.XmlUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.bli.SdkInfo;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.querydymlist.AccountInfo;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.helper.SimCardHelper;
import com.iflytek.utility.NumberUtils;
import com.iflytek.utility.TextUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能：铃音资源item数据结构
 */
public class RingResItem implements Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7104349759808563758L;
	
	private String mId;
	private String mIcon;
	private String mType;
	private String mPicUrl;
	private String mTitle;
	private String mSize;
	private String mAudioUrl;
	private String mAACUrl;
	private String mDownloadCount;
	private String mDymId;
	/**
	 * Neither parser sets this flag; only setLike changes it.
	 */
	private boolean mIsLike= false;
	
	/**
	 * 以下为多状态视彩数据
	 */
	public String mSinger;// 歌手
	public String mDuration;// 时长，时：分：秒
	public String mFeeInfo;// 收费信息
	public String mDeadLine;// 资源到期
	/**
	 * Defaults to "1", so a source without a ringtype key is treated as value "1" by isCoolRingRes
	 * and the permission checks.
	 */
	public String mRingType = "1";// 酷铃铃音类型 1=酷铃 2=普通彩铃 3=六声 酷铃 kyls
	/**
	 * The operator checks accept this only when it splits into exactly three parts; any other
	 * shape yields false or null.
	 */
	public String mOperator;// 是否有彩铃信息, 格式 1|1|0 分别对应移动，联通，电信
	
	/**
	 * 以下为通话彩铃数据
	 */
	public String mRecommendName;// 推荐人名称
	public String mRecommendId;// 推荐人id
	public String mAddToThemeTime;// 时间，加入主题时间
	public String mDiyRingCount;// 铃音用于定制的次数
	/**
	 * Both parsers set this together with mDiyRingCount through NumberUtils.parseInt, so the two
	 * stay in step.
	 */
	public int mDiyRingCountInt = 0; // 铃音用于定制的次数(整数)
	
	/**
	 * Stored as an int: setLikeCount turns unparsable text into 0, and addLikeCount never lets it
	 * go below 0.
	 */
	private int mLikeCount;
	
	/**
	 * 以下为社区信息
	 */
	public String mCoverImgUrl;//封面图片
	public String mSourceType;//类型 字符串值为1或2
	public String mCreatedTime;//创建时间
	public String mWorkText;//动态文字内容
	public String mIntroduction;//音乐简介
	public String mIsUnCheck;// 是否待审核(是 1否 2)
	public String mFine;// 是否精品(是 1否 2)
	public String mCommentCount;// 评论次数
	public String mPlayCount;// 播放次数
	public int mPraiseTimes;// 点赞次数
	public int mShareTimes;// 分享次数
	public AccountInfo mAuthor;//作者信息
	public List<String> mLabels;//标签
	public boolean mIsPraised;//是否已经赞过
	public String mVisible;//是否可见(是 1否 2)
	public String mRingResDesc;//铃音资源文字描述
	
	/**
	 * 大图
	 */
	public String mImgDesc;
	
	/**
	 * 构造函数
	 */
	public RingResItem() {
		super();
	}
	/**
	 * 构造函数
	 * @param ringResItem
	 */
	public RingResItem(RingResItem ringResItem) {
		super();
		this.mId = ringResItem.mId;
		this.mIcon = ringResItem.mIcon;
		this.mType = ringResItem.mType;
		this.mPicUrl = ringResItem.mPicUrl;
		this.mTitle = ringResItem.mTitle;
		this.mSize = ringResItem.mSize;
		this.mAudioUrl = ringResItem.mAudioUrl;
		this.mAACUrl = ringResItem.mAACUrl;
		this.mDownloadCount = ringResItem.mDownloadCount;
		} 

	/**
	 * 构造函数
	 * @param object
	 */
	public RingResItem(JSONObject object) {
		if(object.containsKey("id")) {
			setId(object.getString("id"));
		}
		
		if(object.containsKey("icon")) {
			setIcon(object.getString("icon"));
		}
		
		if(object.containsKey("dymid")) {
			setDymId(object.getString("dymid"));
		}

		if(object.containsKey("title")) {
			setTitle(object.getString("title"));
		}

		if(object.containsKey("size")) {
			setSize(object.getString("size"));
		}
		
		if(object.containsKey("audiourl")) {
			setAudioUrl(object.getString("audiourl"));
		}
		
		if(object.containsKey("aacurl")) {
			setAACUrl(object.getString("aacurl"));
		}
		
		if(object.containsKey("downloadcount")) {
			setDownloadCount(object.getString("downloadcount"));
		}
		
		// When both keys exist, "type" wins; for {"type":"a","worktype":"b"} the type is "a".
		if(object.containsKey("type") || object.containsKey("worktype")) {
			setType(object.containsKey("type") ? object.getString("type") : object.getString("worktype"));
		}

		if(object.containsKey("likecount")) {
			// Passing through setLikeCount means a non-numeric value such as "abc" stores 0.
			setLikeCount(object.getString("likecount"));
		}
		
		if (object.containsKey("picurl")) {
			setPicUrl(object.getString("picurl"));
		}
				
		if (object.containsKey("singer")) {
			mSinger = object.getString("singer");
		}
		
		if (object.containsKey("duration")) {
			mDuration = object.getString("duration");
		}
		
		if (object.containsKey("fee")) {
			mFeeInfo = object.getString("fee");
		}
		
		if (object.containsKey("deadline")) {
			mDeadLine = object.getString("deadline");
		}
		
		if (object.containsKey("ringtype")) {
			mRingType = object.getString("ringtype");
		}
		
		if (object.containsKey("operator")) {
			mOperator = object.getString("operator");
		}
		
		
		/**
		 * 增加通话彩铃出入数据
		 */
		if (object.containsKey("recommendname")) {
			mRecommendName = object.getString("recommendname");
		}
		if (object.containsKey("recommendid")) {
			mRecommendId = object.getString("recommendid");
		}
		if (object.containsKey("addtime")) {
			mAddToThemeTime = object.getString("addtime");
		}
		if (object.containsKey("diyringcount")) {
			mDiyRingCount = object.getString("diyringcount");
			mDiyRingCountInt = NumberUtils.parseInt(mDiyRingCount);
		}
		
		/**
		 * 社区返回数据
		 */
		if(object.containsKey("imgurl")) {
			mCoverImgUrl = object.getString("imgurl");
		}
		if(object.containsKey("sourcetype")) {
			mSourceType = object.getString("sourcetype");
		}
		if(object.containsKey("createdtime")) {
			mCreatedTime = object.getString("createdtime");
		}
		if(object.containsKey("worktext")) {
			mWorkText = object.getString("worktext");
		}
		if(object.containsKey("introduction")) {
			mIntroduction = object.getString("introduction");
		}
		if(object.containsKey("isuncheck")) {
			mIsUnCheck = object.getString("isuncheck");
		}
		if(object.containsKey("fine")) {
			mFine = object.getString("fine");
		}
		if(object.containsKey("commentcount")) {
			mCommentCount = object.getString("commentcount");
		}
		if(object.containsKey("listencount")) {
			mPlayCount = object.getString("listencount");
		}
		
		if(object.containsKey("aword")) {
			mRingResDesc = object.getString("aword");
		}
		
		if (object.containsKey("imagedesc")) {
			mImgDesc = object.getString("imagedesc");
		}
		
		if (object.containsKey("praisedtimes")) {
			// These two counts are converted to ints here, while comment and listen counts stay as
			// strings.
			mPraiseTimes = NumberUtils.parseInt(object.getString("praisedtimes"));
		}
		
		if (object.containsKey("sharetimes")) {
			mShareTimes = NumberUtils.parseInt(object.getString("sharetimes"));
		}
		
		if (object.containsKey("author")) {
			JSONObject authorObject = object.getJSONObject("author");
			// The author is built only when the value is a non-null JSON object.
			if (authorObject != null) {
				mAuthor = new AccountInfo(authorObject);
			}
		}
		
		if (object.containsKey("visible")) {
			mVisible = object.getString("visible");
		}
		
		// Blank labels are dropped, and mLabels stays null when the key is absent, so labelSize
		// reports 0. Each element is cast to String by the loop, so a non-string element throws
		// ClassCastException.
		if (object.containsKey("labels")) {
			JSONArray labels = object.getJSONArray("labels");
			if (labels != null) {
				mLabels = new ArrayList<String>();
				for (String label : (Iterable<String>) (Iterable) labels) {
					if (TextUtil.isNotBlank(label)) {
						mLabels.add(label);
					}
				}
				
			}
		}
	}

	/**
	 * 从xml解析铃音资源，遇到名为tagName的结束标签时返回
	 * @param parser
	 * @param tagName
	 * @return
	 */
	public static final RingResItem parse(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		// Starts from the parser's current event and reads until the first END_TAG whose name
		// equals tagName (case-insensitive) or the end of the document. Tag names are matched
		// case-insensitively, and unknown tags are skipped while their children are still
		// examined. Unlike the JSON constructor, this path does not read praisedtimes, sharetimes,
		// author or labels. tagName must not be null.
		RingResItem item = new RingResItem();
		for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
			String name = parser.getName();
			// Text and other nameless events carry no field, so they are skipped.
			if (name == null) {
				continue;
			}
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equalsIgnoreCase(name)) {
					item.setId(XmlUtil.readTagText(parser, name));
				} else if ("icon".equalsIgnoreCase(name)) {
					item.setIcon(XmlUtil.readTagText(parser, name));
				} else if ("dymid".equalsIgnoreCase(name)) {
					item.setDymId(XmlUtil.readTagText(parser, name));
				} else if ("title".equalsIgnoreCase(name)) {
					item.setTitle(XmlUtil.readTagText(parser, name));
				} else if ("size".equalsIgnoreCase(name)) {
					item.setSize(XmlUtil.readTagText(parser, name));
				} else if ("audiourl".equalsIgnoreCase(name)) {
					item.setAudioUrl(XmlUtil.readTagText(parser, name));
				} else if ("aacurl".equalsIgnoreCase(name)) {
					item.setAACUrl(XmlUtil.readTagText(parser, name));
				} else if ("downloadcount".equalsIgnoreCase(name)) {
					item.setDownloadCount(XmlUtil.readTagText(parser, name));
				} else if ("type".equalsIgnoreCase(name) || "worktype".equalsIgnoreCase(name)) {
					// Both tags feed setType, so whichever appears later in the stream wins,
					// unlike the JSON path where "type" has priority.
					item.setType(XmlUtil.readTagText(parser, name));
				} else if ("likecount".equalsIgnoreCase(name)) {
					item.setLikeCount(XmlUtil.readTagText(parser, name));
				} else if ("picurl".equalsIgnoreCase(name)) {
					item.setPicUrl(XmlUtil.readTagText(parser, name));
				} else if ("singer".equalsIgnoreCase(name)) {
					item.mSinger = XmlUtil.readTagText(parser, name);
				} else if ("duration".equalsIgnoreCase(name)) {
					item.mDuration = XmlUtil.readTagText(parser, name);
				} else if ("fee".equalsIgnoreCase(name)) {
					item.mFeeInfo = XmlUtil.readTagText(parser, name);
				} else if ("deadline".equalsIgnoreCase(name)) {
					item.mDeadLine = XmlUtil.readTagText(parser, name);
				} else if ("ringtype".equalsIgnoreCase(name)) {
					item.mRingType = XmlUtil.readTagText(parser, name);
				} else if ("operator".equalsIgnoreCase(name)) {
					item.mOperator = XmlUtil.readTagText(parser, name);
				} else if ("recommendname".equalsIgnoreCase(name)) {
					item.mRecommendName = XmlUtil.readTagText(parser, name);
				} else if ("recommendid".equalsIgnoreCase(name)) {
					item.mRecommendId = XmlUtil.readTagText(parser, name);
				} else if ("addtime".equalsIgnoreCase(name)) {
					item.mAddToThemeTime = XmlUtil.readTagText(parser, name);
				} else if ("diyringcount".equalsIgnoreCase(name)) {
					item.mDiyRingCount = XmlUtil.readTagText(parser, name);
					// Keeps the int copy in step with the text, as the JSON constructor does.
					item.mDiyRingCountInt = NumberUtils.parseInt(item.mDiyRingCount);
				} else if ("imgurl".equalsIgnoreCase(name)) {
					item.mCoverImgUrl = XmlUtil.readTagText(parser, name);
				} else if ("sourcetype".equalsIgnoreCase(name)) {
					item.mSourceType = XmlUtil.readTagText(parser, name);
				} else if ("createdtime".equalsIgnoreCase(name)) {
					item.mCreatedTime = XmlUtil.readTagText(parser, name);
				} else if ("worktext".equalsIgnoreCase(name)) {
					item.mWorkText = XmlUtil.readTagText(parser, name);
				} else if ("introduction".equalsIgnoreCase(name)) {
					item.mIntroduction = XmlUtil.readTagText(parser, name);
				} else if ("isuncheck".equalsIgnoreCase(name)) {
					item.mIsUnCheck = XmlUtil.readTagText(parser, name);
				} else if ("fine".equalsIgnoreCase(name)) {
					item.mFine = XmlUtil.readTagText(parser, name);
				} else if ("commentcount".equalsIgnoreCase(name)) {
					item.mCommentCount = XmlUtil.readTagText(parser, name);
				} else if ("listencount".equalsIgnoreCase(name)) {
					item.mPlayCount = XmlUtil.readTagText(parser, name);
				} else if ("aword".equalsIgnoreCase(name)) {
					item.mRingResDesc = XmlUtil.readTagText(parser, name);
				} else if ("imagedesc".equalsIgnoreCase(name)) {
					item.mImgDesc = XmlUtil.readTagText(parser, name);
				} else if ("visible".equalsIgnoreCase(name)) {
					item.mVisible = XmlUtil.readTagText(parser, name);
				}
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase(name)) {
				// Returning here leaves the parser on the closing tag, so the caller continues
				// reading from after this item.
				return item;
			}
		}
		// If the document ends before the closing tag, the partly filled item is returned.
		return item;
	}

	/**
	 * 获取专辑id
	 * @return
	 */
	public String getDymId() {
		return mDymId;
	}

	/**
	 * 设置专辑id
	 * @param dymId
	 */
	public void setDymId(String dymId) {
		this.mDymId = dymId;
	}

	/**
	 * 获取专辑图片icon
	 * @return
	 */
	public String getIcon() {
		return mIcon;
	}

	/**
	 * 设置专辑图片icon
	 * @param icon
	 */
	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	/**
	 * 获取id
	 * @return
	 */
	public String getId() {
		return mId;
	}

	/**
	 * 设置id
	 * @param id
	 */
	public void setId(String id) {
		this.mId = id;
	}

	/**
	 * 获取类型
	 * @return
	 */
	public String getType() {
		return mType;
	}

	/**
	 * 设置类型
	 * @param type
	 */
	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * 获取封面url
	 * @return
	 */
	public String getPicUrl() {
		// Priority is mImgDesc, then mCoverImgUrl, then mPicUrl, and each blank value is skipped.
		// With imagedesc "" and imgurl "a.jpg", the result is "a.jpg" even if setPicUrl stored
		// something else; if all three are blank, the result is null.
		if(!TextUtil.isBlank(mImgDesc)){
			return mImgDesc;
		}else if(!TextUtil.isBlank(mCoverImgUrl)){
			return mCoverImgUrl;
		}else{
			return !TextUtil.isBlank(mPicUrl)? mPicUrl : null;
		}
	}

	/**
	 * 设置封面url
	 * @param picurl
	 */
	public void setPicUrl(String picurl) {
		this.mPicUrl = picurl;
	}

	/**
	 * 获取标题
	 * @return
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * 获取大小
	 * @return
	 */
	public String getSize() {
		return mSize;
	}

	/**
	 * 设置大小
	 * @param size
	 */
	public void setSize(String size) {
		this.mSize = size;
	}

	/**
	 * 获取播放url
	 * @return
	 */
	public String getAudioUrl() {
		return mAudioUrl;
	}

	/**
	 * 设置播放url
	 * @param url
	 */
	public void setAudioUrl(String url) {
		this.mAudioUrl = url;
	}

	/**
	 * 设置aac播放url
	 * @param url
	 */
	public void setAACUrl(String url) {
		this.mAACUrl = url;
	}

	/**
	 * 设置下载次数
	 * @param count
	 */
	public void setDownloadCount(String count) {
		this.mDownloadCount = count;
	}

	/**
	 * 获取下载次数
	 * @return
	 */
	public String getDownloadCount() {
		return mDownloadCount;
	}

	/**
	 * 下载次数＋1
	 */
	public void increaseDownloadCount() {
		// A null or non-numeric count is treated as 0, so null becomes "1" and "12" becomes "13".
		int n = 0;
		try {
			n = Integer.parseInt(mDownloadCount);
		} catch (Exception e) {
		}

		n++;
		mDownloadCount = String.valueOf(n);
	}

	/**
	 * 获取喜欢次数
	 * @return
	 */
	public int getLikeCount() {
		return mLikeCount;
	}

	/**
	 * 设置喜欢次数
	 * @param countString
	 */
	public void setLikeCount(String countString) {
		try {
			// Integer.parseInt throws on null as well as on non-numeric text, so both cases store
			// 0.
			mLikeCount = Integer.parseInt(countString);
		} catch (Exception e) {
			mLikeCount = 0;
		}
	}

	/**
	 * 添加喜欢次数
	 * @param count
	 */
	public void addLikeCount(int count) {
		// A negative count can be passed to lower the total, and the result is clamped at 0; with
		// 1 stored, adding -3 gives 0.
		mLikeCount += count;
		if(mLikeCount<0){
			mLikeCount=0;
		}
	}

	/**
	 * 是否喜欢（赞）
	 * @return true为喜欢
	 */
	public boolean isLike() {
		return mIsLike;
	}

	/**
	 * 设置喜欢（赞）
	 * @param isLike true为喜欢
	 */
	public void setLike(boolean isLike) {
		this.mIsLike = isLike;
	}
	
	/**
	 * 是否有播放url或aac播放url
	 * @return
	 */
	public boolean hasPlayUrl() {
		// True when either the plain or the AAC URL is non-blank.
		return TextUtil.isNotBlank(mAudioUrl) || TextUtil.isNotBlank(mAACUrl);
	}
	
	/**
	 * 获取铃音aac
	 * @return
	 */
	public String getAACUrl(){
		return mAACUrl;
	}
	/**
	* @Title: getRingItemDuration
	* @Description: 获取铃音时长
	* @return long 返回类型：
	*/
	
	private static final String DURATION_REGEXP="([0-9]+([\\u003a]|[\\uff1a]))+[0-9]+";  
	/**
	 * Strips spaces from mDuration and writes the result back to the field. The text must be
	 * digits separated by ASCII or full-width colons, with at least one separator. Parts are
	 * weighted by powers of 60 from the right: "1:02:03" gives 3 + 2×60 + 1×3600 = 3723 s,
	 * returned as 3723000 ms. A bare "45" does not match, so the result is 0.
	 */
	public long getRingItemDuration() {
		long duration = 0;
		int seconds = 0;
		if (!TextUtil.isBlank(mDuration)) {
			mDuration = mDuration.replaceAll("[\\u0020]+","");
			Pattern pattern = Pattern.compile(DURATION_REGEXP); 
			Matcher ma = pattern.matcher(mDuration);
			if (ma.matches()) {
				String[] timeInfos = mDuration.split("[\\u003a]+|[\\uff1a]+");
				for (int i = timeInfos.length - 1,pow = 0; i >= 0; i--, pow++) {
					int d = Integer.valueOf(timeInfos[i]);
					seconds += d * Math.pow(60, pow);
				}
				duration = seconds * 1000;
			}
		}
		return duration;
	}
		
	/**
	* @Title: hasCRInfoAtOperator
	* @Description: 查询运营商编号是否可设置彩铃
	* @return boolean 返回类型：
	 */
	public boolean hasCRInfoAtOperator(int spNo) {
		// Needs mOperator to split into exactly three parts. For a spNo of 1 to 3, it returns
		// whether that position is "1": with "1|0|1", carrier 2 gives false and carrier 3 gives
		// true. Any other spNo gives true. String.split drops trailing empty parts, so "1|1|" has
		// two parts and gives false.
		boolean ret = false;
		// 1|1|1格式判断是否有定制彩铃
		if (mOperator != null) {
			String[] ops = mOperator.split("\\|");
			if (ops != null && ops.length == 3) {
				// sp1，移动；sp2，联通；sp3，电信
				if(spNo > 0 && spNo <= 3) {
					ret  = "1".equals(ops[spNo - 1]);
				}else{
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	* @Title: hasCRInfoAtOperator
	* @Description: 按给定的运营商信息查询运营商编号是否可设置彩铃
	* @return boolean 返回类型：
	 */
	public static boolean hasCRInfoAtOperator(String operator, int spNo) {
		// Applies the same rule as the instance method to a caller-supplied operator string, so
		// the two must change together.
		boolean ret = false;
		if (operator != null) {
			String[] ops = operator.split("\\|");
			if (ops != null && ops.length == 3) {
				if(spNo > 0 && spNo <= 3) {
					ret  = "1".equals(ops[spNo - 1]);
				}else{
					ret = true;
				}
			}
		}
		return ret;
	}
	/**
	* @Title: getOperatorInfo
	* @Description: 获取铃音item对应运营商信息 1:移动,2:联通,3:电信
	* @return String 返回类型：
	*/
	public String getOperatorInfo(int index) {
		// Returns a carrier name only when that carrier's flag is "1", and null when the flag is
		// off or the string is not three parts. An index outside 1 to 3 returns the first
		// carrier's name without checking any flag.
		String op = null;
		if (mOperator != null) {
			String[] array = mOperator.split("\\|");
			if (array != null && array.length == 3) {
				if (index > 0 && index <= 3) {
					if ("1".equals(array[index - 1])) {
						if (index == 1) {
							op = "中国移动";
						} else if (index == 2) {
							op = "中国联通";
						} else if (index == 3) {
							op = "中国电信";
						}
					}
				} else {
					op = "中国移动";
				}
			}
		}
		return op;
	}
	/**
	* @Title: getFee
	* @Description: 按照运营商获取对应收费信息
	* @param operator
	* @return String 返回类型：
	 */
	public String getFee(int operator) {
		// Splits with TextUtil.splitString and needs three parts. For carrier 1 to 3, the fee is
		// returned only if hasCRInfoAtOperator also allows that carrier: fee "2|3|5" with operator
		// "1|0|1" gives "5" for carrier 3 and null for carrier 2. Any other carrier number returns
		// the first fee without checking flags.
		String fee = null; 
		if(mFeeInfo!=null){
			String[] fees = TextUtil.splitString(mFeeInfo, "|");
			if (fees != null && fees.length == 3) {
				if(operator > 0 && operator <= 3) {
					if (hasCRInfoAtOperator(operator)) {
						fee = fees[operator - 1];
					}
				} else {
					fee = fees[0];
				}
			}
		}
		return fee;
	}
	/**
	* @Title: getDeadLine
	* @Description: 按照运营商获取对应资源到期时间
	* @param operator
	* @return String 返回类型：
	 */
	public String getDeadLine(int operator) {
		// Uses the same selection rule as getFee, applied to the deadline string.
		String deadLine = null;
		if (mDeadLine != null) {
			String[] deadLines = TextUtil.splitString(mDeadLine, "|");
			if (deadLines != null && deadLines.length == 3) {
				if(operator > 0 && operator <= 3) {
					if (hasCRInfoAtOperator(operator)) {
						deadLine = deadLines[operator - 1];
					}
				} else {
					deadLine = deadLines[0];
				}
			}
		}
		return deadLine;
	}
	/**
	 * @Title: isNewOrHotRing
	 * @Description: 是否是新品或者是热品
	 * @return int 返回类型：
	 */
	public int isNewOrHotRing() {
		// Hot is checked first, so icon "3", which counts as both hot and new, returns 8. Icon "2"
		// also returns 8, "1" returns 4, and anything else returns 0.
		if(isHotIcon()) {
			// 是热品
			return 8;
		} else if(isNewIcon()) {
			// 是新品
			return 4;
		}
		return 0;
	}

	/***
	 * 
	 * 判断是否是热门图标
	 * @return
	 */
	public boolean isHotIcon() {
		return "2".equals(mIcon) || "3".equals(mIcon);
	}
	
	/***
	 * 
	 * 判断是否是新品图标
	 * @return
	 */
	public boolean isNewIcon() {
		return "1".equals(mIcon) || "3".equals(mIcon);
	}
	
	/**
	 * 是否能设置老彩铃
	 * @param spNo
	 * @return
	 */
	public boolean isCanSetColorRing(int spNo) {
		return isCanSetColorRing(spNo, mRingType, mOperator);
	}
	
	/**
	 * If TextUtil.equalsIgnoreEmpty finds the SDK app key unequal to the appcode_kyls string
	 * resource, only a blank or "1" type is allowed. Otherwise blank or "1" is allowed, "3" is
	 * refused, and any other type except "2" is refused. Type "2" depends on the three operator
	 * flags, SIM state, config and IMSI, as shown below.
	 */
	public static boolean isCanSetColorRing(int spNo, String rt, String op) {
		boolean can = false;
		if (!TextUtil.equalsIgnoreEmpty(SdkInfo.getInstance().getAppKey(),MyApplication.getInstance().getString(R.string.appcode_kyls))) {
			// 非酷乐随路版本
			if (TextUtil.isBlank(rt) || "1".equals(rt)) {
				// 酷铃
				can = true;
			}
		} else if (!TextUtil.isBlank(rt) && !"1".equals(rt)) {
			//非酷铃
			if ("3".equalsIgnoreCase(rt)) {
				// 六声 设置黑名单
			} else if ("2".equals(rt)) {
				// 通话彩铃
				if (op != null) {
					String[] array = op.split("\\|");
					if (array != null && array.length == 3) {
						// Carrier 1 also needs an available SIM; carriers 2 and 3 need only their
						// flag.
						if (spNo > 0 && spNo <= 3) { // 请求中国移动、联通、电信
							if (spNo == 1) {
								if ("1".equals(array[spNo - 1]) && SimCardHelper.getInstance().isSimAvailable()) {
									can = true;
								} else {
									can = false;
								}
							} else {
								can = "1".equals(array[spNo - 1]);
							}
						} else { // 默认移动或者保持与原应用相同逻辑请求
							// With no carrier given, a config that reports hasCaller allows the
							// ring outright. Otherwise the rules follow in order: no SIM and only
							// the first flag set refuses; a SIM with the first flag unset refuses;
							// a SIM with the first flag set allows.
							final ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
							if(config != null && config.hasCaller()){
								can = true;
							} else if (!SimCardHelper.getInstance().isSimAvailable() && "1".equals(array[0]) && !"1".equals(array[1]) && !"1".equals(array[2])) {
								// 无卡且只有移动彩铃，不可设置
								can = false;
							} else if (SimCardHelper.getInstance().isSimAvailable() && !"1".equals(array[0])) {
								// 存在卡，但是移动彩铃为空，返回空列表
								can = false;
							} else {
								if (SimCardHelper.getInstance().isSimAvailable() && "1".equals(array[0])) {
									// 存在移动卡，移动彩铃必须包含
									can = true;
								} else {
									// Only reached with no SIM available. For example, with flags
									// "0|1|0" and an IMSI starting "46001", carrier 2 is chosen
									// and its flag "1" allows; a blank or unrecognised IMSI gives
									// 0, which allows.
									int tmpSpNo = getSimType(SdkInfo.getInstance().getImsi());
									if (tmpSpNo > 0 && tmpSpNo <= 3) { // 请求中国移动、联通、电信
										can = "1".equals(array[tmpSpNo - 1]);
									} else { // 默认移动或者保持与原应用相同逻辑请求
										can = true;
									}
								}
							}
						}
					}
				}
			}
		} else {
			// 酷铃
			can = true;
		}
		return can;
	}
	/**
	 * Maps IMSI prefixes to the carrier numbers 1 to 3 used as flag positions in the operator
	 * string, and returns 0 for a blank or unlisted prefix.
	 */
	public static int getSimType(String imsi) {
		if (TextUtil.isNotBlank(imsi)) {
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				// 中国移动
				return 1;
			} else if (imsi.startsWith("46001")) {
				// 中国联通
				return 2;
			} else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
				// 中国电信
				return 3;
			}
		}
		return 0;
	}
	/**
	 * 是否是常规彩铃(只检测是否是彩铃类型，没有判断权限)
	 * @return 是：常规彩铃(true) 非：只酷铃(false)
	 */
	public boolean isNormalCR() {
		// Checks only that the type is "2", with no operator or SIM check.
		return "2".equals(mRingType);
	}

	/**
	 * 是否是常规彩铃(检测权限)
	 * @param spNo
	 * @return
	 */
	public boolean isCanSetCR2(int spNo) {
		// The first branch matches isCanSetColorRing. In the other branch, "3" is refused, "1" is
		// allowed, and every other type, including blank, goes to the operator flags.
		boolean can = false;
		if (!TextUtil.equalsIgnoreEmpty(SdkInfo.getInstance().getAppKey(),MyApplication.getInstance().getString(R.string.appcode_kyls))) {
			// 非酷乐随路版本
			if (TextUtil.isBlank(mRingType) || "1".equals(mRingType)) {
				// 酷铃
				can = true;
			}
		} else {
			if ("3".equals(mRingType)) {
				// 六声 
			} else if ("1".equals(mRingType)) {
				// 酷铃
				can = true;
			} else if (mOperator != null) {
				String[] ringArrray = mOperator.split("\\|");
				if (ringArrray.length == 3) {
					// With no carrier given, only the exact flags "1|0|0" refuse. "1|0|0" leaves
					// found true, so the result is false; "1|1|0" stops at index 1 and allows;
					// "0|0|0" stops at index 0 and allows.
					if (spNo < 1 || spNo > 3) {
						boolean found = false;
						for (int i = 0; i < ringArrray.length; i++) {
							if (i == 0) {
								found = "1".equals(ringArrray[i]);
								if (!found) {
									break;
								}
							} else {
								found = "0".equals(ringArrray[i]);
								if (!found) {
									break;
								}
							}
						}
						if (!found) {
							can = true;
						}
					} else {
						// Both branches read the flag at position spNo, so carrier 1 checks index
						// 0.
						if (spNo == 1) {
							can = "1".equals(ringArrray[0]);
						} else {
							can = "1".equals(ringArrray[spNo - 1]);
						}
					}
				}
			}
		}
		return can;
	}
	
	/**
	 * 是否能设置铃音(酷铃检测VIP权限)
	 * @param spNo
	 * @return boolean
	 */
	public boolean isCanSetColorRingWithVip(int spNo) {
		// Does not consult the app key. A blank or "1" type is allowed when no config is loaded or
		// the config reports isRingtoneSetable; "2" follows the operator flags, or is allowed for
		// a carrier outside 1 to 3; "3" and other types are refused.
		boolean can = false;
		if (!TextUtil.isBlank(mRingType) && !"1".equals(mRingType)) {
			if ("3".equalsIgnoreCase(mRingType)) {
				// 六声 设置黑名单
			} else if ("2".equals(mRingType)) {
				// 通话彩铃
				if (mOperator != null) {
					String[] array = mOperator.split("\\|");
					if (array != null && array.length == 3) {
						if (spNo > 0 && spNo <= 3) {
							can = "1".equals(array[spNo - 1]);
						} else {
							can = true;
						}
					}
				}
			}
		} else {
			//判断是否是VIP用户
			final ConfigInfo config = AppConfigManager.getInstance().getConfigInfo();
			if(config == null || config.isRingtoneSetable()){//为空时先默认是可以设置
				can = true;
			}
		}
		
		return can;
	}
	/***
	 * 是否是酷铃资源
	 * 
	 * @return
	 */
	public boolean isCoolRingRes() {
		// A blank type counts the same as "1".
		return TextUtil.isBlank(mRingType) || "1".equals(mRingType);
	}
	/**
	 * 是否不是六声
	 */
	public boolean isCanSetColorRing() {
		// Shares its name with the carrier-aware overload but refuses only type "3".
		return TextUtil.isBlank(mRingType) || !"3".equals(mRingType);
	}
	
	/**
	 * 是否是待审核
	 * @return
	 */
	public boolean isUnCheck() {
		// Only the exact value "1" counts; null, "2" or other text give false.
		return "1".equals(mIsUnCheck);
	}
	/**
	 * 是否精品资源
	 * @return
	 */
	public boolean isFine() {
		return "1".equals(mFine);
	}
	/**
	 * 是否独家资源
	 * @return
	 */
	public boolean isDuJiaResource() {
		// True only when the source type is exactly "1".
		return "1".equals(mSourceType);
	}
	
	/**
	 * 获取标签数量
	 * @return
	 */
	public int labelSize() {
		// Counts only the non-blank labels kept by the JSON constructor; it is 0 when no labels
		// key was present.
		return mLabels != null ? mLabels.size() : 0;
	}

}
