/*
 * Builds the save-work request: the constructor fixes the four required values, optional setters
 * add classification, credits, tags and a description, and getParams sends all thirteen fields
 * under lower-case names. The setters may be called in any order before getParams; an optional
 * value never set goes out as null. The reply is parsed into a SaveWorkResult.
 */
package com.iflytek.http.protocol.savework;

import com.iflytek.bli.ProtocolParams;
import com.iflytek.http.protocol.BaseRequest;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.utility.TextUtil;

/**
 * Saves a work to the user's works on the server (229): its uploaded audio, its name, the save
 * mode ("2" also sets it as the number's colour ring) and who may see it ("1" everyone, "2" only
 * the user, "0" not listed).
 */
public class SaveWorkTask extends BaseRequest {

	private final String mAudioUrl;
	private final String mName;
	private final String mSaveMode;
	private final String mVisible;
	private String mCategory;
	private String mSubCategory;
	private String mSource;
	private String mSourceId;
	private String mSinger;
	private String mAuthor;
	private String mGenre;
	private String mTags;
	private String mDescription;

	public SaveWorkTask(String audioUrl, String name, String saveMode, String visible) {
		mAudioUrl = audioUrl;
		mName = name;
		mSaveMode = saveMode;
		mVisible = visible;
		mRequestName = "save_work";
		mRequestTypeId = 229;
	}

	/** Where the work belongs and what it was made from (a ring id or a file); blank values are left as they were. */
	public void setWorkParams(String category, String subCategory, String source, String sourceId) {
		if (TextUtil.isNotBlank(category)) {
			mCategory = category;
		}
		if (TextUtil.isNotBlank(subCategory)) {
			mSubCategory = subCategory;
		}
		if (TextUtil.isNotBlank(source)) {
			mSource = source;
		}
		if (TextUtil.isNotBlank(sourceId)) {
			mSourceId = sourceId;
		}
	}

	public void setWorkInfo(String singer, String author, String genre) {
		// Unlike setWorkParams, this overwrites the fields even with blank or null values.
		mSinger = singer;
		mAuthor = author;
		mGenre = genre;
	}

	public void setTags(String tagOne, String tagTwo, String tagThree) {
		// Blank tags are dropped and the rest joined by commas: ("a", "", "c") gives "a,c" and
		// ("", "b", null) gives "b".
		mTags = join(join(tagOne, tagTwo), tagThree);
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * Returns b whenever a is blank, so three blank tags leave the last argument itself (null,
	 * empty or blank) as mTags.
	 */
	private static String join(String a, String b) {
		if (TextUtil.isBlank(a)) {
			return b;
		}
		return TextUtil.isBlank(b) ? a : a + "," + b;
	}

	@Override
	public ProtocolParams getParams() {
		ProtocolParams params = super.getParams();
		params.addParam("audiourl", mAudioUrl);
		params.addParam("name", mName);
		params.addParam("savemode", mSaveMode);
		params.addParam("visible", mVisible);
		params.addParam("category", mCategory);
		params.addParam("subcategory", mSubCategory);
		params.addParam("source", mSource);
		params.addParam("sourceid", mSourceId);
		params.addParam("singer", mSinger);
		params.addParam("author", mAuthor);
		params.addParam("genre", mGenre);
		params.addParam("tags", mTags);
		// The description goes out under "desc", not under the field's full name.
		params.addParam("desc", mDescription);
		return params;
	}

	@Override
	protected BaseResult createResult() {
		return new SaveWorkResult();
	}
}
