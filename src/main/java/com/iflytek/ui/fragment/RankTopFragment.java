/*
 * Shows a ranking list in a recycler view inside a pull-to-refresh frame, loading its pages
 * through a Volley queue owned by this fragment. A pull-down, a resume or a tap on the empty view
 * requests the first page, and scrolling to the end requests the next page with the REQUEST_MORE
 * type id. Every response comes back to onVolleyResponse, which ends the pull animation and
 * dispatches by type id. First-page data replaces mResult, the cache and the adapter, while later
 * pages are merged into mResult and the adapter is notified. When there is no usable data, an
 * empty or network-error view replaces the list.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.rank.RankTop;
import com.iflytek.http.protocol.rank.RankTopRequest;
import com.iflytek.http.protocol.rank.RankTopResult;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.BaseFragmentActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.adapter.RankTopAdapter;
import com.iflytek.utility.DensityUtil;
import com.iflytek.utility.TextUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class RankTopFragment extends BaseFragment implements View.OnClickListener, VolleyRequests.RequestListener, RankTopAdapter.OnRankTopClickListener, XRecyclerView.LoadingListener, PtrHandler {
    private final static int MSG_LOAD_DATA = 100003;
    private final static int ONREFRESH_COMPLETE = 100002;
    /**
     * Type id of next-page requests; it is also the tag passed to cancelAll and the timer key
     * given to stopTimer.
     */
    private final static int REQUEST_MORE = 99999;
    private RankTopResult mResult;
    private RankTopAdapter mAdapter;

    private boolean mIsLoadingData = false;
    /**
     * Stops a second next-page request from being sent while one is still pending; cleared on
     * every page response, success or failure.
     */
    private boolean mRequestingMore = false;

    /**
     * The queue is built from the application context, so it does not hold on to the activity.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());
    private PtrClassicFrameLayout mPtrFrame;
    private XRecyclerView mRankTopRV;
    private LinearLayoutManager mRankTopLM;
    private ViewStub mEmptyStub;
    private TextView mEmptyTipTv;
    /**
     * Null until the empty view is first needed; the view stub is then inflated once and kept.
     */
    private View mEmptyLayout;

    private boolean mIsUpdatingList = false;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.tab_rank_top_layout, null, false);
        mEmptyStub = (ViewStub) root.findViewById(R.id.view_stub);
        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.rotate_header_web_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        // Stores the last-update time of the pull header against this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(this);
        mPtrFrame.refreshComplete();
        mRankTopRV = (XRecyclerView) root.findViewById(R.id.rank_top_rv);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        mRankTopLM = new LinearLayoutManager(mActivity, 1, false);
        mRankTopRV.setHasFixedSize(true);
        mRankTopRV.setLayoutManager(mRankTopLM);
        mRankTopRV.setLoadingListener(this);
        return root;
    }


    @Override
    protected void cancelAllRequest() {
        super.cancelAllRequest();
        mRequestQueue.cancelAll(REQUEST_MORE);
        // Also cancels first-page requests, which the response handler recognizes by type id 240.
        mRequestQueue.cancelAll(240);
    }

    private void requestranktop() {
        RankTopRequest request = new RankTopRequest();
        // Always asks for category "1000" with the default type id; a response with id 240 then
        // goes to requestCompleted.
        request.setCategory("1000");
        mRequestQueue.add(VolleyRequests.createRequest(request, this));
    }

    private boolean requestmoreRanktop() {
        // True means a request is under way, new or already pending, so onLoadMore shows the
        // no-more toast only when false is returned.
        boolean ret = true;
        if (!mRequestingMore) {
            if (mResult == null) {
                ret = false;
            } else if (!mResult.hasMore()) {
                ret = false;
            } else {
                mRequestingMore = true;
                RankTopRequest requestCE = new RankTopRequest();
                // Example: after page 2 has loaded, page 3 is requested with the same page id.
                requestCE.setPageIndex(mResult.getPageIndex() + 1);
                requestCE.setPageId(mResult.getPageId());
                requestCE.setRequestTypeId(REQUEST_MORE);
                mRequestQueue.add(VolleyRequests.createRequest(requestCE, this));
            }
        }
        return ret;
    }

    @Override
    public void onVolleyResponse(BaseResult result, int requestTypeId, boolean isError) {
        mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
        stopTimer(requestTypeId);
        // On error the more flag is cleared only for page requests, and the error tip is shown only
        // when no list data is loaded.
        if (isError || result == null) {
            if (requestTypeId == REQUEST_MORE) {
                mRequestingMore = false;
            }
            mPtrFrame.refreshComplete();
            // When a list is already shown, a failed request leaves it in place and shows no error
            // view.
            if (mResult == null) {
                setNetWorkErrorTip(true);
            }
        } else if (REQUEST_MORE == requestTypeId) {
            if (requestTypeId == REQUEST_MORE) {
                mPtrFrame.refreshComplete();
                // 1. 联网数据
                if (result.requestSuccess()) {
                    mRequestingMore = false;
                    RankTopResult ceResult = (RankTopResult) result;
                    // The page is merged into mResult, and its items are then appended to the list
                    // that the adapter was built on.
                    mResult.merge(ceResult);
                    mResult.tops.addAll(ceResult.tops);
                    mAdapter.notifyDataSetChanged();
                    // Load-more stays enabled only while the merged result reports more pages.
                    mRankTopRV.setLoadingMoreEnabled(mResult.hasMore());
                } else {
                    if (TextUtil.isNotBlank(result.getReturnDesc())) {
                        toast(result.getReturnDesc());
                    }
                    mRequestingMore = false;
                }
            }

        } else if (requestTypeId == 240) {
            mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
            // Only first-page responses pass through here; other type ids just end the pull
            // animation.
            requestCompleted((RankTopResult) result);
        }
    }

    private void requestCompleted(RankTopResult result) {
        if (result != null) {
            // 联网数据
            if (result.tops != null && !result.tops.isEmpty()) {
                mResult = result;
                setNetWorkErrorTip(false);
                CacheForEverHelper.saveRankTopResult(mResult);

                if (mResult.tops != null) {
                    setAdapter();
                    mPtrFrame.refreshComplete();
                    mRankTopRV.setLoadingMoreEnabled(mResult.hasMore());
                } else {
                    setNetWorkErrorTip(true);
                }
            } else if (result.needShowCacheData()) // 缓存数据
            {
                // 当前列表数据非空
                if (mResult != null && !mResult.tops.isEmpty()) {
                    toast(R.string.no_resource_try_refresh_again);
                } else {
                    setEmptyViewVisibility(true, mActivity.getString(R.string.no_resource_try_click_again));
                }
            } else {
                // Any other empty reply drops the list, the adapter data and the cache.
                mResult = null;
                setAdapter();
                CacheForEverHelper.clearCache();
                setEmptyViewVisibility(true, mActivity.getString(R.string.no_resource_try_click_again));
            }
        } else if (mResult == null) {
            setNetWorkErrorTip(true);
        }
    }

    private void setAdapter() {
        if (mResult != null && mResult.tops != null) {
            mAdapter = new RankTopAdapter(mActivity, mResult.tops, this);
            mRankTopRV.setAdapter(mAdapter);
        } else {
            // With no result the adapter is built with a null list, which clears the recycler
            // view.
            mAdapter = new RankTopAdapter(mActivity, null, this);
            mRankTopRV.setAdapter(mAdapter);
        }
    }

    private void setNetWorkErrorTip(boolean showEmpty) {
        String emptyText = mActivity.getString(R.string.net_fail_tip);
        setEmptyViewVisibility(showEmpty, emptyText);
    }

    private void setEmptyViewVisibility(boolean emptyVisible, String emptyTip) {
        if (emptyVisible) {
            if (mEmptyLayout == null) {
                mEmptyLayout = mEmptyStub.inflate();
                mEmptyLayout.setPadding(0, DensityUtil.dipToPx(45f, mActivity), 0, 0);
                mEmptyTipTv = (TextView) mEmptyLayout.findViewById(R.id.empty_image);
                // A ViewStub can be inflated only once, so the reference is dropped and later
                // calls reuse mEmptyLayout.
                mEmptyStub = null;
                mEmptyLayout.setOnClickListener(this);
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRankTopRV.setVisibility(View.GONE);
            // Showing the empty view hides the recycler view, and hiding it shows the list again.
            mEmptyTipTv.setText(emptyTip);
        } else {
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            mRankTopRV.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_layout:
                // Starts the pull-to-refresh animation, whose onRefreshBegin callback sends the
                // first-page request.
                mPtrFrame.autoRefresh();
                break;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        requestranktop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page is reloaded each time the fragment resumes.
        requestranktop();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-down is allowed only when the recycler view cannot scroll further up, and it is
        // checked instead of the given content view.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mRankTopRV, header);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ONREFRESH_COMPLETE:
                mPtrFrame.refreshComplete();
                break;
            case MSG_LOAD_DATA:
                mIsLoadingData = false;
                // Rebuilds the list from mResult before starting a refresh that fetches fresh
                // data.
                if(mResult != null) {
                    setAdapter();
                    mRankTopRV.setLoadingMoreEnabled(mResult.hasMore());
                }
                mPtrFrame.autoRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickRankTop(int position, RankTop rankTop) {
        Intent intent = new Intent(mActivity, BaseFragmentActivity.class);
        // Opens the detail screen as a fragment hosted in BaseFragmentActivity, with the clicked
        // item passed as an extra.
        intent.putExtra("fragment_class_name", RankTopDetailFragment.class.getName());
        intent.putExtra("key_page_name", "com.iflytek.ui.act.RankTopDetailActivity");
        intent.putExtra("ranktop", rankTop);
        // Activities that support it get a slide animation; any other activity starts normally.
        if (mActivity instanceof AnimationActivity) {
            ((AnimationActivity) mActivity).startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
        } else {
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onLoadMore() {
        if (!requestmoreRanktop()) {
            // Ends the pull animation and tells the user that no more pages are left.
            mHandler.obtainMessage(ONREFRESH_COMPLETE).sendToTarget();
            toast(R.string.toast_no_more);
        }
    }
}
