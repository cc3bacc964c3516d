/*
 * Builds one of several header bars, chosen by the header_type argument. Types 1 to 3 inflate
 * search headers, types 4 to 10 wrap a HeaderMenuView, and any other type yields no view. Search
 * areas open TextSearchActivity, and the type 3 header also opens MineActivity and
 * LocalMusicEditActivity, all with the same fade animations. The host keeps the title in step with
 * the selected tab through updateTitleForIndex (type 1 views) and updateSubtitleForIndex (type 2
 * views). Both read tab titles loaded from AppConfig during createView.
 */
package com.iflytek.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.essentialring.R;
import com.iflytek.slidingmenu.HeaderMenuView;
import com.iflytek.ui.create.LocalMusicEditActivity;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.search.TextSearchActivity;

import java.util.List;

public class HeaderFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Default tab title resources, used by updateSubtitleForIndex when AppConfig defines no tabs;
	 * the index must be 0 to 3.
	 */
	public static int[] tabTitleIds = new int[] { R.string.tab_1, R.string.tab_2, R.string.tab_3, R.string.tab_4 };

	/**
	 * Same as tabTitleIds except slot 0, which holds the search title for the type 1 header.
	 */
	private static int[] searchTitleIds = new int[] { R.string.tab_search, R.string.tab_2, R.string.tab_3,
			R.string.tab_4 };

	/**
	 * Views for the three search header types. Each type binds only its own fields, so the others
	 * stay null.
	 */
	private TextView titleView;
	private TextView titleView2;
	private TextView subtitleView;
	private TextView titleView3;
	private TextView subtitleView3;
	private View searchLayout;
	private View secondSearchLayout;
	private View thirdSearchLayout;
	private View editView;
	private ImageView meButton;

	private HeaderMenuView leftMenuView;
	/**
	 * Filled in createView after the header is bound, so the update methods work only once the
	 * view exists.
	 */
	private List<TabConfig> tabInfoList;

	public HeaderFragment() {

	}

	private void openSearchActivity() {
		Intent intent = new Intent(mActivity, TextSearchActivity.class);
		startActivity(intent, R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * 搜索Header
	 * 
	 * @param v
	 */
	private void bindHeaderType1(View v) {
		// All three search layouts share the id search1_layout but are kept in separate fields;
		// onClick treats any of them as a search tap.
		searchLayout = v.findViewById(R.id.search1_layout);
		titleView = (TextView) v.findViewById(R.id.mp_title);
		subtitleView = (TextView) v.findViewById(R.id.mp_title2);
		searchLayout.setOnClickListener(this);
	}

	/**
	 * 打开我的页面
	 */
	private void openMineActivity() {
		Intent intent = new Intent(mActivity, MineActivity.class);
		startActivity(intent, R.anim.alpha_in, R.anim.alpha_out);
	}

	/**
	 * 绑定类型 2 的 Header
	 */
	private void bindHeaderType2(View v) {
		secondSearchLayout = v.findViewById(R.id.search1_layout);
		titleView2 = (TextView) v.findViewById(R.id.mp_title);
		secondSearchLayout.setOnClickListener(this);
	}

	/**
	 * 绑定类型 3 的 Header（搜索、编辑、我的）
	 */
	private void bindHeaderType3(View v) {
		thirdSearchLayout = v.findViewById(R.id.search1_layout);
		titleView3 = (TextView) v.findViewById(R.id.mp_title);
		subtitleView3 = (TextView) v.findViewById(R.id.mp_title2);
		// The type 3 header always shows this fixed caption.
		titleView3.setText("搜索");
		editView = v.findViewById(R.id.img_edit);
		meButton = (ImageView) v.findViewById(R.id.img_me);
		meButton.setOnClickListener(this);
		thirdSearchLayout.setOnClickListener(this);
		editView.setOnClickListener(this);
		// Selects tab 0 only if the listener was set before the view was created.
		if (null != tabSelectionListener) {
			tabSelectionListener.selectTab(0);
		}
	}

	/**
	 * Drives the type 1 header and needs it, since titleView, searchLayout and subtitleView come
	 * from bindHeaderType1. With configured tabs, a tab whose key passes isJingxuanTab shows the
	 * search box, and any other tab shows its title as the subtitle. Without config, only index 0
	 * shows the search box. index must lie within the tab list, or in 0 to 3 without config.
	 */
	public void updateTitleForIndex(int index) {
		if (AppConfig.getInstance(mActivity).hasTabs()) {
			String[] titles = new String[tabInfoList.size()];
			for (int i = 0; i < tabInfoList.size(); ++i) {
				titles[i] = tabInfoList.get(i).tabTitle;
			}
			TabConfig config = tabInfoList.get(index);

			if (TabConfig.isJingxuanTab(config.tabKey)) {
				titleView.setText("搜索");
				searchLayout.setVisibility(View.VISIBLE);
				subtitleView.setVisibility(View.GONE);
			} else {
				subtitleView.setText(titles[index]);
				subtitleView.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		} else {
			if (index == 0) {
				titleView.setText(searchTitleIds[index]);
				searchLayout.setVisibility(View.VISIBLE);
				subtitleView.setVisibility(View.GONE);
			} else {
				subtitleView.setText(searchTitleIds[index]);
				subtitleView.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
			}
		}
	}

	private BottomTabFragment.TabSelectionListener tabSelectionListener;
	private static final String HEADER_TYPE = "header_type";

	public void setTabSelectionListener(BottomTabFragment.TabSelectionListener listener) {
		this.tabSelectionListener = listener;
	}

	/**
	 * 设置左侧菜单视图的标题
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		if (leftMenuView != null) {
			leftMenuView.setTitleText(title);
		}
	}
	

	/**
	 * Drives the type 2 header by writing to titleView2. It uses the configured tab title when
	 * tabs exist and otherwise the resource in tabTitleIds, so index 2 becomes R.string.tab_3.
	 */
	public void updateSubtitleForIndex(int index) {
		if (AppConfig.getInstance(mActivity).hasTabs()) {
			String[] titles = new String[tabInfoList.size()];
			for (int i = 0; i < tabInfoList.size(); ++i) {
				titles[i] = tabInfoList.get(i).tabTitle;
			}
			titleView2.setText(titles[index]);
		} else {
			titleView2.setText(tabTitleIds[index]);
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments must be set before the view is created. A missing header_type reads as 0, and
		// then no view is built.
		Bundle bd = this.getArguments();
		int headerType = bd.getInt(HEADER_TYPE, 0);
		ViewGroup contentView = null;
		if (headerType == 1) {
			contentView = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.header_search_fragment1,
					null);
			bindHeaderType1(contentView);
		} else if (headerType == 2) {
			contentView = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.header_search_fragment2,
					null);
			bindHeaderType2(contentView);
		} else if (headerType == 3) {
			contentView = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.header_search_fragment3,
					null);
			bindHeaderType3(contentView);
		} else if (headerType == 4 || headerType == 5 || headerType == 6 || headerType == 7 || headerType == 8 || headerType == 9 || headerType == 10) {
			contentView = (ViewGroup) LayoutInflater.from(this.getActivity()).inflate(R.layout.left_menu_frame, null);
			// The inflated frame's own children are removed, so the HeaderMenuView fills it alone
			// at full size.
			contentView.removeAllViews();
			leftMenuView = new HeaderMenuView(mActivity, 1, headerType);
			leftMenuView.setHeaderType(headerType);
			contentView.addView(leftMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// Loaded for every header type, including those that never read it.
		tabInfoList = AppConfig.getInstance(mActivity).getTabs();
		
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Fields unused by this header type are null and v is never null, so they never match.
		if (v == searchLayout || v == secondSearchLayout || v == thirdSearchLayout) {
			openSearchActivity();
		} else if (v == meButton) {
			openMineActivity();
		} else if (v == editView) {
			// 编辑我的创作
			openLocalMusicEdit();
		}
	}

	private void openLocalMusicEdit() {
		Intent intent = new Intent(mActivity, LocalMusicEditActivity.class);
		startActivity(intent, R.anim.alpha_in, R.anim.alpha_out);
	}

}
