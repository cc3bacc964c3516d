/*
 * Builds a two-page screen: a strip of two clickable tabs above a ViewPager whose pages are the
 * views of two WebViewEntity instances, each loading a URL taken from string resources. Tab clicks
 * and page swipes both go through setCurTab, which recolours the tab texts and underlines. This
 * keeps the strip and the pager in step whichever side starts the change. onDestroy passes
 * destruction on to both web entities after the base class.
 */
package com.iflytek.ui.viewentity;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.control.LoadingDialog;
import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.MyPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的金币页
 */
public class GoldCoinEntity extends BaseViewEntity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    private String mCoinCount;

    public GoldCoinEntity(Context context, Application app, AnimationActivity activity, String coinCount) {
        super(context, app, activity);
        this.mCoinCount = coinCount;
    }

    private WebViewEntity mEntity1; // 赚取金币
    private WebViewEntity mEntity2; // 金币商场
    private MyPagerAdapter mPagerAdapter;

    private ViewPager mPager;

    private View mTab0;
    private View mTab1;
    private TextView mTabTv0;
    private TextView mTabTv1;
    private View mTabLine0;
    private View mTabLine1;

    /**
     * Index 0 highlights the first tab and 1 the second: the chosen tab gets the sel text colour
     * and the seek_ring_tab_line underline, and the other gets the picked colour and a transparent
     * underline. Any other index leaves the strip unchanged.
     */
    private void setCurTab(int index) {
        int sel = mContext.getResources().getColor(R.color.seekringtab_sel);
        int picked = mContext.getResources().getColor(R.color.seekringtab_nor);
        int sel_line = mContext.getResources().getColor(R.color.seek_ring_tab_line);
        int clear = mContext.getResources().getColor(R.color.transparent);

        switch (index) {
            case 0:
                mTabTv0.setTextColor(sel);
                mTabTv1.setTextColor(picked);
                mTabLine0.setBackgroundColor(sel_line);
                mTabLine1.setBackgroundColor(clear);
                break;
            case 1:
                mTabTv0.setTextColor(picked);
                mTabTv1.setTextColor(sel);
                mTabLine0.setBackgroundColor(clear);
                mTabLine1.setBackgroundColor(sel_line);
                break;
        }
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.goldcoin_layout, null);

        mTab0 = view.findViewById(R.id.seek_ring_tab1);
        mTab1 = view.findViewById(R.id.seek_ring_tab2);
        mTabTv0 = (TextView) view.findViewById(R.id.seek_ring_tabt_tv1);
        mTabTv1 = (TextView) view.findViewById(R.id.seek_ring_tabt_tv2);
        mTabLine0 = view.findViewById(R.id.seek_ring_tabt_line1);
        mTabLine1 = view.findViewById(R.id.seek_ring_tabt_line2);
        mTab0.setOnClickListener(this);
        mTab1.setOnClickListener(this);


        mPager = (ViewPager) view.findViewById(R.id.seekring_pager);
        // Swipes reach onPageSelected, which keeps the highlighted tab equal to the pager
        // position.
        mPager.setOnPageChangeListener(this);

        String url2 = mContext.getResources().getString(
                R.string.goldcoin_market_url);
        String url1 = mContext.getResources().getString(
                R.string.goldcoin_earn_url);
        // url1 feeds page 0 and url2 page 1; the order in which the views are added below is what
        // ties each tab index to its page.
        mEntity1 = new WebViewEntity(mContext, mApplication, mActivity, url1, "");
        mEntity2 = new WebViewEntity(mContext, mApplication, mActivity, url2, "");

        List<View> views = new ArrayList<View>();
        views.add(mEntity1.getView());
        views.add(mEntity2.getView());
        mPagerAdapter = new MyPagerAdapter(views);
        mPager.setAdapter(mPagerAdapter);
        // The pager starts on page 0, so the strip starts with tab 0 highlighted.
        setCurTab(0);


        return view;
    }

    @Override
    public CharSequence getTitle() {
        return "我的金币";

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View view) {
        // Recolours at once and then moves the pager; setCurrentItem may also trigger
        // onPageSelected, which repeats the same setCurTab call.
        if (view == mTab0) {
            setCurTab(0);
            mPager.setCurrentItem(0);
        } else if (view == mTab1) {
            setCurTab(1);
            mPager.setCurrentItem(1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover destruction before createView has built the web entities.
        if (mEntity1 != null) {
            mEntity1.onDestroy();
        }
        if (mEntity2 != null) {
            mEntity2.onDestroy();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
        // Runs for swipes and programmatic page changes alike, so the tab strip follows the page
        // that is actually shown.
        setCurTab(pos);


    }

    @Override
    public void onTimeout(LoadingDialog dialog, int requestTypeId) {
    }
}
