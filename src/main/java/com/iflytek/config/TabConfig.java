/*
 * Reads tab settings from an XML resource and maps each tab key to its icon and its fragment.
 * parse walks the pull-parser events, collecting a style number and one entry per tab element, and
 * returns when the closing config tag is reached. The same class serves as the whole container
 * (style plus list) and as each single tab entry (key plus title). createFragment consults
 * AppConfig for some keys, so its result depends on the feature settings.
 */
package com.iflytek.config;

import android.content.Context;

import com.iflytek.essentialring.R;
import com.iflytek.ui.create.CreateFragment;
import com.iflytek.ui.create.LocalMusicEditFragment;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.fragment.CategoryFragmentV6;
import com.iflytek.ui.fragment.ConductivityFragment;
import com.iflytek.ui.fragment.GoodAppFragment;
import com.iflytek.ui.fragment.GoodAppFragment1;
import com.iflytek.ui.fragment.MineAndSetFragment;
import com.iflytek.ui.fragment.MineTabFragment;
import com.iflytek.ui.fragment.RankTopFragment;
import com.iflytek.ui.fragment.RecomRingTabFragment;
import com.iflytek.ui.fragment.TaoRingTabFragment;
import com.iflytek.ui.search.TextSearchLabelFragment;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TabConfig {

	/**
	 * Key and title are set only on entries in the tabs list, never on the container parse
	 * returns.
	 */
	public String tabKey;
	public String tabTitle;
	public int tabStyle = 1;

	/**
	 * Set only on the container, and only if a closing config tag is seen; otherwise it stays
	 * null.
	 */
	public List<TabConfig> tabs;

	/**
	 * A non-numeric tabstyle text makes Integer.valueOf throw, which is caught here, so the whole
	 * parse returns null rather than a partial result.
	 */
	public static TabConfig parse(int resId, Context context) {
		if (null != context) {
			XmlPullParser parser = context.getResources().getXml(resId);
			try {
				List<TabConfig> tabs = new ArrayList<TabConfig>();
				TabConfig config = new TabConfig();
				// Node names are matched case-insensitively, so Tab and TAB count as tab elements.
				int eventType = parser.getEventType();
				while (XmlPullParser.END_DOCUMENT != eventType) {
					String nodeName = parser.getName();
					if (XmlPullParser.START_TAG == eventType) {
						if ("tabstyle".equalsIgnoreCase(nodeName)) {
							config.tabStyle = Integer.valueOf(parser
									.nextText());
						} else if ("tab".equalsIgnoreCase(nodeName)) {
							TabConfig tab = new TabConfig();
							// The key is taken from the tab element's first attribute by position,
							// whatever that attribute is named.
							tab.tabKey = parser.getAttributeValue(0);
							tab.tabTitle = parser.nextText();
							tabs.add(tab);
						}
					} else if (XmlPullParser.END_TAG == eventType) {
						if ("config".equalsIgnoreCase(nodeName)) {
							// Returning here ignores any content after the closing config tag.
							config.tabs = tabs;
							return config;
						}
					}
					eventType = parser.next();
				}
				// Reached when the document ends without a closing config tag, giving a container
				// whose tabs list is null.
				return config;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Unknown or null keys give -1; sousuo reuses the faxian icons and wode_no_account reuses the
	 * wode icons.
	 */
	public static int getTabIcon(boolean selected, String key) {

		return "jingxuan".equalsIgnoreCase(key) ? selected ? R.drawable.tab_1_select
				: R.drawable.tab_1
				: "jianji".equalsIgnoreCase(key) ? selected ? R.drawable.tab_2_select
						: R.drawable.tab_2
						: "faxian".equalsIgnoreCase(key) ? selected ? R.drawable.tab_3_select
								: R.drawable.tab_3
								: "wode".equalsIgnoreCase(key) ? selected ? R.drawable.tab_4_select
										: R.drawable.tab_4
										:"sousuo".equalsIgnoreCase(key) ? selected ? R.drawable.tab_3_select
												: R.drawable.tab_3
										:"wode_no_account".equalsIgnoreCase(key) ? selected ? R.drawable.tab_4_select
										: R.drawable.tab_4
										:"ranktop".equalsIgnoreCase(key) ? selected ? R.drawable.tab_5_select
										: R.drawable.tab_5
										:"fenlei".equalsIgnoreCase(key) ? selected ? R.drawable.tab_6_select
										: R.drawable.tab_6
										: -1;
	}

	public static BaseFragment createFragment(Context context, String key) {
		BaseFragment fragment = null;
		if ("jingxuan".equalsIgnoreCase(key)) {
			fragment = new TaoRingTabFragment();
		} else if ("jianji".equalsIgnoreCase(key)) {
			// Calling getInstance here builds the shared AppConfig if init has not run yet.
			fragment = AppConfig.getInstance(context).isStateTwo() ? new CreateFragment()
					: new LocalMusicEditFragment();
		} else if ("faxian".equalsIgnoreCase(key)) {
			// Mode 1 picks GoodAppFragment1 when looping is on and GoodAppFragment otherwise; mode
			// 2 gives ConductivityFragment, mode 3 RecomRingTabFragment, and any other mode
			// GoodAppFragment.
			fragment = AppConfig.getInstance(context).isModeOne() ? AppConfig
					.getInstance(context).isLoopEnabled() ? new GoodAppFragment1()
					: new GoodAppFragment()
					: AppConfig.getInstance(context).isModeTwo() ? new ConductivityFragment()
							: AppConfig.getInstance(context).isModeThree() ? new RecomRingTabFragment()
									:new GoodAppFragment();
		} else if ("wode".equalsIgnoreCase(key)) {
			fragment = new MineTabFragment();
		} else if ("sousuo".equalsIgnoreCase(key)) {
			fragment = new TextSearchLabelFragment();
		}else if ("wode_no_account".equalsIgnoreCase(key)) {
			fragment = new MineAndSetFragment();
			((MineAndSetFragment)fragment).setLayOutType("mine");
		}else if ("ranktop".equalsIgnoreCase(key)) {
			fragment = new RankTopFragment();
		}else if ("fenlei".equalsIgnoreCase(key)) {
			fragment = new CategoryFragmentV6();
		}
		// Null for any key not matched above, including a null key.
		return fragment;
	}

	public static boolean isJingxuanTab(String key) {
		return "jingxuan".equalsIgnoreCase(key);
	}

	public static boolean isJianjiTab(String key) {
		return "jianji".equalsIgnoreCase(key);
	}
}
