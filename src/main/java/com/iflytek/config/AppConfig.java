/*
 * Loads feature switches and tab settings from two XML resources into one shared object and
 * answers feature questions with fixed defaults when the feature settings are missing. init always
 * builds a fresh instance when given a context, while getInstance builds one only if none exists
 * yet. Each getter reads the parsed FunctionConfig or TabConfig and falls back to a constant when
 * that object is null.
 */
package com.iflytek.config;

import android.content.Context;

import com.iflytek.essentialring.R;

import java.util.List;

public class AppConfig {

	/**
	 * Shared by init and getInstance; a later init call replaces it, so callers that cached the
	 * old reference keep the old settings.
	 */
	public static AppConfig instance;

	public FunctionConfig functionConfig;

	public TabConfig tabConfig;

	/**
	 * Both resources are parsed once per instance; TabConfig.parse yields null on a null context
	 * or a parse exception, which the tab getters treat as having no tabs.
	 */
	private AppConfig(Context context) {
		functionConfig = FunctionConfig.parse(R.xml.function_config, context);
		tabConfig = TabConfig.parse(R.xml.tab_config, context);
	}

	/**
	 * With a null context nothing happens and any existing instance stays.
	 */
	public static void init(Context context) {
		if (null != context) {
			instance = new AppConfig(context);
		}
	}

	/**
	 * Builds lazily on first use, but two threads calling this at the same time can each build an
	 * instance, since nothing synchronizes it.
	 */
	public static AppConfig getInstance(Context context) {
		if (null != instance) {
			return instance;
		} else {
			instance = new AppConfig(context);
		}
		return instance;
	}

	/**
	 * Splash, guide, download, share, comment, like, follow and record default to true without
	 * feature settings; the other flags default to false and both counts to 1.
	 */
	public boolean isSplashEnabled() {
		return null == functionConfig ? true : functionConfig.splashEnabled;
	}

	public boolean isGuideEnabled() {
		return null == functionConfig ? true : functionConfig.guideEnabled;
	}

	public boolean isAdEnabled() {
		return null == functionConfig ? false : functionConfig.adEnabled;
	}

	public boolean isEnabled() {
		return null == functionConfig ? false : functionConfig.enabled;
	}

	public boolean isModeTwo() {
		// The mode checks compare one int, so at most one of isModeOne, isModeTwo and isModeThree
		// is true.
		return null == functionConfig ? false : 2 == functionConfig.mode;
	}

	public boolean isModeThree() {
		return null == functionConfig ? false : 3 == functionConfig.mode;
	}

	public boolean isOptionC() {
		return null == functionConfig ? false : functionConfig.optionC;
		
	}

	public boolean isOptionD() {
		return null == functionConfig ? false : functionConfig.optionD;
	}

	public boolean isStateTwo() {
		return null == functionConfig ? false : (2 == functionConfig.state ? true
				: false);
	}

	public boolean isStateOne() {
		return null == functionConfig ? false : (1 == functionConfig.state ? true
				: false);
	}

	public boolean isMusicEnabled() {
		return null == functionConfig ? false : functionConfig.musicEnabled;
	}

	public int getMaxCount() {
		return null == functionConfig ? 1 : functionConfig.maxCount;
	}

	public boolean isBannerShown() {
		return null == functionConfig ? false : functionConfig.bannerShown;
	}

	public int getMinCount() {
		return null == functionConfig ? 1 : functionConfig.minCount;
	}

	public boolean isLoopEnabled() {
		return null == functionConfig ? false : functionConfig.loopEnabled;
	}

	public boolean isModeOne() {
		return null == functionConfig ? false : (1 == functionConfig.mode ? true
				: false);
	}

	public boolean isShuffleEnabled() {
		return null == functionConfig ? false : functionConfig.shuffleEnabled;
	}

	/**
	 * True only when tab settings exist with a non-null, non-empty tab list.
	 */
	public boolean hasTabs() {
		return null != tabConfig && null != tabConfig.tabs
				&& !tabConfig.tabs.isEmpty();
	}

	public int getTabCount() {

		// Caps the count at 4: six tabs give 4, three give 3, but no tabs at all also gives 4.
		return hasTabs() && tabConfig.tabs.size() <= 4 ? tabConfig.tabs.size()
				: 4;
	}

	public List<TabConfig> getTabs() {
		return hasTabs() ? tabConfig.tabs : null;
	}

	public int getTabStyle() {
		// Falls back to 1 only when tab settings are null; otherwise the field's own default of 1
		// holds unless the XML sets a tabstyle.
		return null != tabConfig ? tabConfig.tabStyle
				: 1;
	}

	public boolean isNightModeEnabled() {
		return null == functionConfig ? false : functionConfig.nightModeEnabled;
	}

	public boolean isOfflineEnabled() {
		return null == functionConfig ? false : functionConfig.offlineEnabled;
	}

	public boolean isDownloadEnabled() {
		return null == functionConfig ? true : functionConfig.downloadEnabled;
	}

	public boolean isShareEnabled() {
		return null == functionConfig ? true : functionConfig.shareEnabled;
	}

	public boolean isCommentEnabled() {
		return null == functionConfig ? true : functionConfig.commentEnabled;
	}

	public boolean isLikeEnabled() {
		return null == functionConfig ? true : functionConfig.likeEnabled;
	}

	public boolean isFollowEnabled() {
		return null == functionConfig ? true : functionConfig.followEnabled;
	}

	public boolean isRecordEnabled() {
		return null == functionConfig ? true : functionConfig.recordEnabled;
	}

	public boolean isShowTabEnabled() {
		return null == functionConfig ? false : functionConfig.showTabEnabled;
	}

}
