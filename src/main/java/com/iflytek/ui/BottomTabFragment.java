/*
 * Builds a bottom tab bar with four fixed slots and forwards taps to a TabSelectionListener
 * supplied by the host. The view is created only when a listener was set beforehand. initTabViews
 * then binds the slots, applies configured titles and tells the listener to start on tab 0. On a
 * tap, the fragment asks the listener whether that tab is enabled and passes the answer back to
 * one of its setters.
 */
package com.iflytek.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.config.AppConfig;
import com.iflytek.config.TabConfig;
import com.iflytek.essentialring.R;
import com.iflytek.ui.fragment.BaseFragment;

import java.util.List;

public class BottomTabFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Parallel arrays indexed by slot 0 to 3; a slot's view, icon and text share one index.
     */
    private View[] tabViews = new View[4];
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTexts = new TextView[4];
    /**
     * Badge image on the third slot, toggled by setNewsBadgeVisible.
     */
    private ImageView newsBadgeView;

    public BottomTabFragment() {
    }

    private void initTabViews(View contentView) {
        tabViews[0] = contentView.findViewById(R.id.tab_1_view);
        tabViews[1] = contentView.findViewById(R.id.tab_2_view);
        tabViews[2] = contentView.findViewById(R.id.tab_3_view);
        tabViews[3] = contentView.findViewById(R.id.tab_4_view);
        tabIcons[0] = (ImageView) contentView.findViewById(R.id.tab_1_iv);
        tabIcons[1] = (ImageView) contentView.findViewById(R.id.tab_2_iv);
        tabIcons[2] = (ImageView) contentView.findViewById(R.id.tab_3_iv);
        tabIcons[3] = (ImageView) contentView.findViewById(R.id.tab_4_iv);
        tabTexts[0] = (TextView) contentView.findViewById(R.id.tab_1_tx);
        tabTexts[1] = (TextView) contentView.findViewById(R.id.tab_2_tx);
        tabTexts[2] = (TextView) contentView.findViewById(R.id.tab_3_tx);
        tabTexts[3] = (TextView) contentView.findViewById(R.id.tab_4_tx);
        newsBadgeView = (ImageView) contentView.findViewById(R.id.tab_3_news_iv);

        // With configured tabs, every slot is hidden first and only the first tabs.size() slots
        // are shown again with their titles, so three configured tabs leave slot 3 hidden. The
        // list must hold at most four entries, because i indexes the fixed arrays. Icons are not
        // changed here.
        AppConfig appConfig = AppConfig.getInstance(mActivity);
        if (appConfig.hasTabs()) {
            for (int i = 0; i < tabViews.length; ++i) {
                tabViews[i].setVisibility(View.GONE);
            }
            List<TabConfig> tabs = AppConfig.getInstance(mActivity).getTabs();
            for (int i = 0; i < tabs.size(); ++i) {
                TabConfig tab = tabs.get(i);
                tabViews[i].setVisibility(View.VISIBLE);
                tabTexts[i].setText(tab.tabTitle);
            }
        }
        // Hidden slots still get the click listener, but a GONE view receives no taps.
        for (int i = 0; i < tabViews.length; ++i) {
            View view = tabViews[i];
            view.setOnClickListener(this);
        }

        // Always true here, because createView calls this method only when a listener exists. The
        // initial state is tab 0 selected, displayed and badged "1".
        if (null != tabSelectionListener) {
            tabSelectionListener.selectTab(0);
            tabSelectionListener.setTabDisplayed(0);
            tabSelectionListener.setTabBadge(0, "1");
        }
    }

    private TabSelectionListener tabSelectionListener;

    public void setTabSelectionListener(TabSelectionListener listener) {
        this.tabSelectionListener = listener;
    }

    /**
     * Does nothing until the view is created, because the badge view is still null before then.
     */
    public void setNewsBadgeVisible(boolean visible) {
        if (visible && newsBadgeView != null) {
            newsBadgeView.setVisibility(View.VISIBLE);
        } else if (newsBadgeView != null) {
            newsBadgeView.setVisibility(View.GONE);
        }
    }

    /**
     * These getters return the live arrays, not copies, so callers can restyle tabs directly; the
     * entries are null before the view is created.
     */
    public TextView[] getTabTexts() {
        return tabTexts;
    }

    public ImageView[] getTabIcons() {
        return tabIcons;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        if (tabSelectionListener != null) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.bottom_tab_fragment, null);

            initTabViews(contentView);
        }
        return contentView;
    }

    /**
     * Callbacks the host implements. The fragment keeps no tab state of its own and calls
     * isTabEnabled on every tap.
     */
    public static interface TabSelectionListener {
        public void selectTab(int position);

        public void setSearchTabVisible(boolean searchTabVisible);

        public void setTabDisplayed(int pos);

        public void setTabBadge(int pos, String badge);

        public void onHomeTabTapped();

        public void setNewsTabVisible(boolean newsTabChecked);

        public boolean isTabEnabled(int index);

        public void setMineTabChecked(boolean mineTabChecked);
    }

    @Override
    public void onClick(View v) {
        if (v == tabViews[0]) {
            if (tabSelectionListener.isTabEnabled(0)) {
                tabSelectionListener.onHomeTabTapped();
            }
        } else if (v == tabViews[1]) {
            boolean searchEnabled = tabSelectionListener.isTabEnabled(1);
            tabSelectionListener.setSearchTabVisible(searchEnabled);
        } else if (v == tabViews[2]) {
            boolean newsTabChecked = tabSelectionListener.isTabEnabled(2);
            tabSelectionListener.setNewsTabVisible(newsTabChecked);
        } else if (v == tabViews[3]) {
            boolean enabled = tabSelectionListener.isTabEnabled(3);
            tabSelectionListener.setMineTabChecked(enabled);
        }
    }
}
