/*
 * Shows the category list in a pull-to-refresh RecyclerView with paging. createView sends the
 * first request with tag 241. The reply goes through onVolleyResponse to
 * onQueryCategoryListResult, which stores mResult, rebuilds the adapter and saves the result to
 * cache. A pull-down or a tap on the empty view calls autoRefresh, which reaches onRefreshBegin
 * and sends the same request. Scrolling to the end calls requestCategoryListMore, whose negated
 * tag routes the reply to onQueryCategoryListMoreResult, which merges it into mResult.
 * loadCacheData reads the cached result in the background, shows it, then starts a network
 * refresh.
 */
package com.iflytek.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.BaseResult;
import com.iflytek.http.protocol.VolleyRequests;
import com.iflytek.http.protocol.querycategorylist.Category;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListRequest;
import com.iflytek.http.protocol.querycategorylist.QueryCategoryListResult;
import com.iflytek.http.protocol.querycolumnlist.Column;
import com.iflytek.ui.CategoryDetailActivityNew;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.fragment.adapter.CategoryAdapter;
import com.iflytek.utility.DensityUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class CategoryFragmentV6 extends BaseFragment implements View.OnClickListener, VolleyRequests.RequestListener, CategoryAdapter.OnCategoryClickListener{
	/**
	 * mLoadingDataTask posts this from its background thread, so the adapter is set in
	 * handleMessage rather than on that thread.
	 */
	private static final int MSG_LOADED_CACHE_COMPLETE = 100001;
	
    private RecyclerView.LayoutManager mLayoutMgr;
	/**
	 * Stops loadCacheData from starting a second cache read; cleared in handleMessage once the
	 * read has finished.
	 */
	private boolean mIsLoadingData;
	private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Holds every page loaded so far. A successful refresh replaces it, load-more merges extend
	 * it, and mLoadingDataTask can fill it from cache.
	 */
	private QueryCategoryListResult mResult;
	private ViewStub mEmptyStub;
	private XRecyclerView mXRecyclerView;
	
	/**分类列表Adapter*/
	private CategoryAdapter mAdapter;
	/**
	 * True while a load-more request is pending, so repeated onLoadMore calls send no duplicates;
	 * onQueryCategoryListMoreResult resets it.
	 */
	private boolean mRequestingMore = false;
	private RequestQueue mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance());

	/**loc tag*/
	private String mLoc;
	private String mLocName;

	
    private View mEmptyLayout;
	private TextView mEmptyTipTv;
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_layout_new, null, false);
		initView(view);
		
		mLoc = "首页|分类";
		mLocName = "分类";
		
		requestCategoryList();
		
		return view;
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_LOADED_CACHE_COMPLETE:
				// After a cache read, cached rows are shown if there are any, and a network
				// refresh is then started in every case.
				mIsLoadingData = false;
				
				// 展示缓存数据
				if (mResult != null) {
					setAdapter();
				}
				refreshData();
				break;
	
			default:
				break;
		}
	}

	public void initView(View view) {
		mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.category_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The recycler view is checked as the content, so pulling down starts a refresh
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mXRecyclerView, header);
            }
            
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestCategoryList();
			}
		});
		mEmptyStub = (ViewStub) view.findViewById(R.id.emptyview_stub);
		
		mXRecyclerView = (XRecyclerView) view.findViewById(R.id.category_gv);
		mLayoutMgr = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
		mXRecyclerView.setLayoutManager(mLayoutMgr);
		mXRecyclerView.setHasFixedSize(true);
		mXRecyclerView.setLoadingMoreEnabled(true);
		mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onLoadMore() {
                // A false result means no request was sent, because there is no result yet or no
                // further page, so the footer switches to no-more.
                boolean result = requestCategoryListMore();
                if (!result) {
                    mXRecyclerView.setNoMore(true);
                }
			}
			
		});
	}

	public void loadCacheData() {
		if (!mIsLoadingData) {
			mIsLoadingData = true;
			CacheForEverHelper.runInBackground(mLoadingDataTask);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.empty_layout:
				refreshData();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onClickCategoryItem(Category cat, Column column) {
		if (cat != null && column != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("key_column", column);
			// The detail screen gets the location tag extended with the category name, giving
			// "首页|分类|" followed by cat.name.
			bundle.putString("tag_loc", mLoc + "|" + cat.name);
			Intent intent = new Intent(mActivity, CategoryDetailActivityNew.class);
			intent.putExtra("key_bundle", bundle);
			startActivity(intent, R.anim.push_left_in, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mRequestQueue.cancelAll(241);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onVolleyResponse(BaseResult result, int requestTag,	boolean isCache) {
		stopTimer(requestTag);
		switch (requestTag) {
			case 241:
				// For the main list, a cached or null reply counts as a failure, so
				// onQueryCategoryListResult keeps the rows already shown or displays the
				// network-failure empty view.
				if (result == null || isCache) {
					 onQueryCategoryListResult(null, false);
					 return;
				}
				
				onQueryCategoryListResult((QueryCategoryListResult)result, false);
				break;
			
			// A negative tag marks a load-more reply, because requestCategoryListMore negates the
			// request type id.
			case -241:
				onQueryCategoryListMoreResult((QueryCategoryListResult)result, isCache);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * 刷新加载更多结果
	 * */
	private void onQueryCategoryListMoreResult(QueryCategoryListResult result, boolean isCache) {
		// The value passed to loadMoreComplete is 0 after a server failure (with a toast) or after
		// an empty page (which also marks no-more), -1 for a null or cached reply, and 1 after a
		// new page is merged.
		int dimension = 0;
        mRequestingMore = false;
		if (isCache || result == null || result.requestFailed() || result.isEmpty()) {
			if (result != null && result.requestFailed()) {
				dimension = 0;
				toast(result.getReturnDesc());
			} 
			else if (result != null && result.isEmpty()) {
				// 加载更多时没有更多数据
				dimension = 0;
				mResult.setHasMore("0");
				mXRecyclerView.setNoMore(true);
			} else {
				dimension = -1;
			}
		} else {
			dimension = 1;
			// The new page is folded into mResult and its categories appended, then the existing
			// adapter is refreshed instead of being recreated.
			mResult.merge(result);
            mResult.addList(result.cats);
            mAdapter.refresh();
		}
		mXRecyclerView.loadMoreComplete(dimension);
	}

	/**
	 * 结果数据处理
	 * */
	private void onQueryCategoryListResult(QueryCategoryListResult result, boolean isCache) {
		// The pull-to-refresh header is closed whatever the outcome.
		refreshDataComplete();
        if (result != null && result.requestSuccess()) {
            mResult = result;
            if (mResult.isEmpty()) {
                setEmptyViewVisibility(true, false);
            } else {
        		// Before a fresh first page is bound the recycler is reset, and no-more is set
        		// only when the server reports no further page.
        		mXRecyclerView.reset();
                setAdapter();
                if (!mResult.hasMore()) {
                    mXRecyclerView.setNoMore(true);
                }
            }
            // Successful results are cached even when empty, so a later loadCacheData can show
            // them.
            CacheForEverHelper.saveCategoryListResult(mResult);

        } else {
            // On failure, data already shown stays in place; the failure empty view appears only
            // when nothing was loaded before.
            if (mResult != null && !mResult.isEmpty()) {
                if (mAdapter != null) {
                    mAdapter.refresh();
                }
            } else {
                setEmptyViewVisibility(true, true);
            }
        }
	}
	
	/**
	 * 刷新数据
	 * */
	private void refreshData() {
		// The call is delayed by 100 ms through the frame's queue. autoRefresh triggers
		// onRefreshBegin, which sends the request.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}
	
	/**
	 * 刷新完成
	 * */
	private void refreshDataComplete(){
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.refreshComplete();
			}
		}, 100);
	}
	
	/**
	 * 向服务器请求分类列表
	 */
	private void requestCategoryList() {
		// Hiding the empty view here means a retry from the empty layout shows the list area again
		// while the request runs.
		QueryCategoryListRequest request = new QueryCategoryListRequest(100);
		mRequestQueue.add(VolleyRequests.createRequest(request, this));
		setEmptyViewVisibility(false, false);
	}
	
	/**
	 * 向服务器加载更多数据
	 * @return true 正在请求或已发起请求 false 没有更多数据
	 * */
	private boolean requestCategoryListMore() {
		// If mResult has page index 2 and hasMore is true, this asks for page index 3 of the same
		// page id and returns true. While that request is pending, further calls return true
		// without sending anything.
		if (!mRequestingMore) {
			if (mResult != null && mResult.hasMore()) {
				mRequestingMore = true;
				QueryCategoryListRequest request = new QueryCategoryListRequest(100);
				request.setPageId(mResult.getPageId());
				request.setPageIndex(mResult.getPageIndex() + 1);
				// 负的请求标识用于区分加载更多的响应
		        request.setRequestTypeId(-request.getRequestTypeId());
				mRequestQueue.add(VolleyRequests.createRequest(request, this));
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * 给recyclerview设置adapter
	 * */
	private void setAdapter() {
		if (mResult != null && mActivity != null) {
			// A new adapter over mResult.cats replaces any earlier one, so this serves full
			// reloads and cache display, not appended pages.
			mAdapter = new CategoryAdapter(mActivity, mResult.cats);
			mAdapter.setOnCategoryClickListener(this);
			mXRecyclerView.setAdapter(mAdapter);
		}
	}
	
	/**
	 * 设置空视图是否可见
	 * */
	private void setEmptyViewVisibility(boolean showEmpty, boolean failed) {
		if (showEmpty) {
			// A ViewStub can be inflated only once, so the inflated layout is kept and the stub
			// reference dropped; later calls reuse mEmptyLayout.
			if (mEmptyLayout == null) {
				mEmptyLayout = mEmptyStub.inflate();
	            mEmptyLayout.setPadding(0, DensityUtil.dipToPx(45.0F, mActivity), 0, 0);
				mEmptyTipTv = (TextView) mEmptyLayout.findViewById(R.id.empty_image);
				mEmptyStub = null;
				mEmptyLayout.setOnClickListener(this);
			}
			mEmptyLayout.setVisibility(View.VISIBLE);
			mXRecyclerView.setVisibility(View.GONE);
			// A failure shows the network-failure tip; otherwise the no-content tip asks the user
			// to tap again.
			if (failed) {
				mEmptyTipTv.setText(getString(R.string.net_fail_tip));
			}
			else {
				mEmptyTipTv.setText(getString(R.string.no_resource_try_click_again));
			}
			
		} else {
			if (mXRecyclerView != null) {
				mXRecyclerView.setVisibility(View.VISIBLE);
			}
			if (mEmptyLayout != null) {
				mEmptyLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**加载缓存数据*/
	private Runnable mLoadingDataTask = new Runnable() {
		@Override
		public void run() {
			// CacheForEverHelper.runInBackground runs this off the calling thread. mResult is
			// written here and is read in handleMessage once the message is delivered.
			mResult = CacheForEverHelper.loadCategoryListResult();
			mHandler.obtainMessage(MSG_LOADED_CACHE_COMPLETE).sendToTarget();
		}
	};
}
