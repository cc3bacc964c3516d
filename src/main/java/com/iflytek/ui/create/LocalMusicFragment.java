/*
 * Shows the device's local audio files so the user can pick one, then decodes the chosen file and
 * returns it to the calling activity. The list comes from AudioInfoCache when it has data,
 * otherwise from a LocalAudioScanner run. mTotalAudioInfos holds the full result and is the list
 * object handed to LocalMusicFilter. mAudioInfos is what the adapter shows; it is cleared and
 * refilled on each search, restore or scan. Filter results, decode results and scan results all
 * reach the views through mHandler, either as messages for handleMessage or as posted runnables.
 * Cancelling the wait dialog clears mLoadingKeepGoing, so a decode that finishes later no longer
 * closes the activity.
 */
package com.iflytek.ui.create;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.cache.AudioInfoCache;
import com.iflytek.control.LoadingDialog;
import com.iflytek.control.SideBar;
import com.iflytek.control.progressbar.LProgressBar;
import com.iflytek.essentialring.R;
import com.iflytek.player.PlayableItem;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.fragment.BaseFragment;
import com.iflytek.ui.helper.LocalMusicFilter;
import com.iflytek.utility.AudioInfo;
import com.iflytek.utility.AudioInfoData;
import com.iflytek.utility.LocalAudioScanner;
import com.iflytek.utility.PinyinUtils;
import com.iflytek.utility.TextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalMusicFragment extends BaseFragment implements View.OnClickListener,
	AbsListView.OnScrollListener, AdapterView.OnItemClickListener, LocalMusicFilter.FilterResultListener,
	LocalAudioScanner.AudioLoadListener{

    /**
     * Request type id given to the wait dialog in operateMusicFile; onCancel checks it to know
     * that the decode dialog was the one cancelled.
     */
    private static final int WAITINGDIALOG_ID_CREATE_MUSICFILE = 10;
    public static final String KEY_LOCAL_FILE_NAME = "local_file_name";
	/** 搜索 */
	private static final int SEARCH_FLITER_END = 100001;
    private static final int CREATE_MUSICFILE_ERROR = 100002;
    private static final int CREATE_MUSICFILE_SUCCESS = 100003;
    /**
     * Sent when the search box becomes blank; the handler restores the full list and hides the
     * empty view and the clear button.
     */
    private static final int SERACH_NO_TEXT_OPERATE = 100004;	
    private static final int SAVE_WORK_CODE = 102;
	private LocalAudioScanner mLocalSearchEngine = null;
	/**
	 * Full, unfiltered scan or cache result; reInitList copies it back into mAudioInfos when a
	 * search is cleared.
	 */
	private ArrayList<AudioInfo> mTotalAudioInfos = new ArrayList<AudioInfo>();
	/**
	 * Backing list of the adapter; it is always refilled in place, never replaced, so
	 * notifyDataSetChanged is enough to show new contents.
	 */
	private ArrayList<AudioInfo> mAudioInfos = new ArrayList<AudioInfo>();
	private ArrayList<AudioInfo> mInValidList = new ArrayList<AudioInfo>();
	private SideBar mIndexBar;
	private TextView mTxtOverlay;	
	
	private LocalAudioAdapter mAdapter;
	private ListView mListView;	
	private EditText mSearchEditText;
	private View mClearEditView;
	private View mReScanBtn;
	private View mEmptyView;	
    private LocalMusicFilter mLocalMusicFilter;  //本地列表过滤
	
	private View mLoadingView;
	private View mProgressLayout;
	private LProgressBar mProgressBar;
    private CheapSoundFile mSoundFile;
    private Thread mDecodeThread;

	private AudioInfo mCurItem;
	private PlayableItem mPlayItem;
	private int mCurPlayIndex;
    /**
     * True while a decode result is still wanted; onCancel sets it false, and the success branch
     * then only stores the file.
     */
    private boolean mLoadingKeepGoing;
    private String mFileName;
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
            // Blank or whitespace-only text restores the list through the handler instead of
            // running the filter with an empty key.
            if(TextUtil.isBlank(key)){
            	mHandler.sendEmptyMessage(SERACH_NO_TEXT_OPERATE);
            } else{
                mClearEditView.setVisibility(View.VISIBLE);
                mLocalMusicFilter.filter(key);
            }
		}
	};	
	
	/** 恢复未过滤的完整列表 */
	private void reInitList() {
        // Fallback order is the in-memory full list, then the cache, then a new scan; the cache
        // branch fills only mAudioInfos and leaves mTotalAudioInfos empty.
        if (mTotalAudioInfos != null  && !mTotalAudioInfos.isEmpty()) {
            mAudioInfos.clear();
            mAudioInfos.addAll(mTotalAudioInfos);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(0);  //列表定位到顶端
            }
		} else {
            AudioInfoData list = AudioInfoCache.load(true);
            if (list != null && list.hasData()) {
                mAudioInfos.clear();
                mAudioInfos.addAll(list.getList());
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(0);  //列表定位到顶端
                }
            } else
                startScan();
        }
    }

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    private void operateMusicFile(){
        // A click with no selected item does nothing.
        if(mCurItem == null)
            return;
        // Reset on every new decode, so an earlier cancel does not suppress this one.
        mLoadingKeepGoing = true;
        final String path = mCurItem.mPath;

        File file = new File(path);
        // Missing or zero-length files are rejected before any thread starts, so no wait dialog is
        // shown for them.
        if (!file.exists() || file.length() <= 0) {
            toast("文件不存在");
            return;
        }
        
        // 用子线程读取音频文件，对话框取消时 mLoadingKeepGoing 置false，不再使用读取结果
        Thread thread = new Thread() {
            @Override
            public void run() {
                CheapSoundFile soundFile;
                try {
                    soundFile = CheapSoundFile.create(path, null);
                    // A sample rate of 0 counts as a failed decode, the same as a null result or
                    // an exception.
                    if (soundFile == null || soundFile.getSampleRate() == 0) {
                        mHandler.sendEmptyMessage(CREATE_MUSICFILE_ERROR);
                        return;
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(CREATE_MUSICFILE_ERROR);
                    return;
                }
                // The message carries the thread itself, so handleMessage can drop results from a
                // thread that a later click has replaced.
                mHandler.sendMessage(mHandler.obtainMessage(CREATE_MUSICFILE_SUCCESS, new Object[]{this, soundFile}));
            }
        };

        // Stored before start so the identity check in handleMessage already sees this thread when
        // its result arrives.
        mDecodeThread = thread;
        thread.start();
        showWaitDialog(true, -1, WAITINGDIALOG_ID_CREATE_MUSICFILE);
    }
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = LayoutInflater.from(mActivity).inflate(R.layout.local_audio, null);
		
		mClearEditView = view.findViewById(R.id.clear_edit);
		mSearchEditText = (EditText) view.findViewById(R.id.edit);
		mClearEditView.setOnClickListener(this);	
        mSearchEditText.addTextChangedListener(mTextWatcher);
		
		mListView = (ListView) view.findViewById(R.id.local_audio_list);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		mEmptyView = view.findViewById(R.id.search_result_empty_tv);
		
		mIndexBar = (SideBar)view.findViewById(R.id.sideBar);
		mIndexBar.attachListView(mActivity, mListView);
		mTxtOverlay = (TextView) view.findViewById(R.id.index_char);
		mIndexBar.setTextView(mTxtOverlay);
		
		mLoadingView = view.findViewById(R.id.local_audio_loading);
		mLoadingView.setVisibility(View.GONE);
		
		/** 消失线程 */
		mDisapearThread = new OverlayHider();
		
		mProgressLayout = view.findViewById(R.id.progress_layout);
		mProgressLayout.setOnClickListener(this);
		
		mProgressBar = (LProgressBar) view.findViewById(R.id.create_progress);
		
		mReScanBtn = view.findViewById(R.id.restart_scan);
		mReScanBtn.setOnClickListener(this);
		
		// Runs before mLocalMusicFilter exists, so a scan started here relies on the filter only
		// being used after the user types.
		loadLocalMusicListView();
		
		// Gets the mTotalAudioInfos object itself; later scans clear and refill that same list
		// rather than creating a new one.
		mLocalMusicFilter = new LocalMusicFilter(mTotalAudioInfos,this);
		return view;
	}
	
	private void loadLocalMusicListView() {
        // 优先从缓存读取列表，无缓存时扫描
        AudioInfoData cache = AudioInfoCache.load(true);
        if (cache != null && cache.hasData()) {
            mAudioInfos.clear();
            mAudioInfos.addAll(cache.getList());
			
            mTotalAudioInfos.clear();
            mTotalAudioInfos.addAll(cache.getList());
			
			updateView();
		} else {
			startScan();
		}
	}

	@Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case SEARCH_FLITER_END:
                onFliteSuccess(msg);
                break;
            case CREATE_MUSICFILE_ERROR:
                toast("裁剪出错了");
                dismissWaitDialog();
                break;
            case CREATE_MUSICFILE_SUCCESS:
                Object[] result = (Object[]) msg.obj;
                // Ignores a result whose thread is no longer mDecodeThread, for example the first
                // of two quick clicks.
                if (result[0] != mDecodeThread)
                    break;
                mSoundFile = (CheapSoundFile) result[1];
                // The wait dialog is closed even when the user cancelled, and mSoundFile is kept
                // either way.
                dismissWaitDialog();
                if(mLoadingKeepGoing){
                    // The application stores the file as CheapMP3, so this cast assumes
                    // CheapSoundFile.create returned that subclass.
                    MyApplication.getInstance().setSoundFile((CheapMP3)mSoundFile);
                    finishOpeningSoundFile();
                }
                break;
            case SERACH_NO_TEXT_OPERATE:
            	reInitList();
            	mEmptyView.setVisibility(View.GONE);
            	mListView.setVisibility(View.VISIBLE);
            	mClearEditView.setVisibility(View.GONE);
            	break;
            default:
                break;
        }
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
        // Every dialog reaching this listener is treated as a LoadingDialog so its request id can
        // be read.
        int id = ((LoadingDialog) dialog).getRequestTypeId();
        switch (id) {
            case WAITINGDIALOG_ID_CREATE_MUSICFILE:
                mLoadingKeepGoing = false;
                break;
            default:
                break;
        }
    } 
    
    private void finishOpeningSoundFile(){
        // The caller gets the chosen AudioInfo under the "audioinfo" key; the decoded data itself
        // is handed over through MyApplication.
        Intent intent = new Intent();
        intent.putExtra("audioinfo", mCurItem);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
    }
    
    @Override
    public void  onActivityResult(int requestCode, int resultCode, Intent intent){
    	super.onActivityResult(requestCode, resultCode, intent);
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        // firstVisibleItem indexes mAudioInfos directly, so the adapter must be showing exactly
        // this list.
        if (mAudioInfos != null && mAudioInfos.size() > 0) {
            AudioInfo localAudioInfo = mAudioInfos.get(firstVisibleItem);
            String name = localAudioInfo.getFirstChar();
            // An empty first character shows "#" and leaves the side bar selection unchanged.
            if (name.length() <= 0)
                mTxtOverlay.setText("#");
            else {
                // A first character of "Z" shows "Z"; a digit shows "#", but the side bar is still
                // asked to select that digit.
                if (PinyinUtils.isLetter(name.charAt(0))) {
                    mTxtOverlay.setText(name.charAt(0) + "");
                } else {
                	mTxtOverlay.setText("#");
                }
                mIndexBar.setSelectIndexByChar(name.charAt(0));
            }
        }
	}
	
	/**
	 * Hides the letter overlay only if scrolling is still idle when it runs, so a scroll that
	 * restarted during the delay keeps it visible.
	 */
	private class OverlayHider implements Runnable {
		@Override
		public void run() {
			if(mScrollState == SCROLL_STATE_IDLE){
				mTxtOverlay.setVisibility(View.GONE);
			}
		}
	}
	
	/** 滚动状态 */
	private int mScrollState;
	
	private OverlayHider mDisapearThread; 
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		// Removing the pending hide before posting restarts the 500 ms timer each time scrolling
		// stops.
		if(mScrollState == SCROLL_STATE_IDLE){
			mHandler.removeCallbacks(mDisapearThread);
			mHandler.postDelayed(mDisapearThread, 500);
		}else{
			mTxtOverlay.setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressWarnings("unchecked")
    private void onFliteSuccess(Message msg) {
        ArrayList<AudioInfo> list = (ArrayList<AudioInfo>) msg.obj;
        // An empty result only swaps in the empty view; mAudioInfos keeps the previous rows behind
        // it.
        if (list.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            return;
        }
        else{
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            
            mAudioInfos.clear();
            mAudioInfos.addAll(list);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(0);  //过滤列表后，定位到顶端
        }
    }
	
	@Override
	public void onFilterResult(List<AudioInfo> filteredList) {
        // Drops any result not yet handled, so only the newest filter result is applied.
        mHandler.removeMessages(SEARCH_FLITER_END);
        mHandler.sendMessage(mHandler.obtainMessage(SEARCH_FLITER_END, filteredList));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Hides the index overlay at once rather than waiting for the delayed hider.
		if (mTxtOverlay != null) {
			mTxtOverlay.setVisibility(View.GONE);
        }
		
		// Position is checked against mAudioInfos because the list may have been refilled since it
		// was drawn.
		if(position > -1 && position < mAudioInfos.size()){
            mCurItem = mAudioInfos.get(position);
            operateMusicFile();
		}
	}
	
    private void updateView() {
        // Builds a new adapter over the same mAudioInfos list on every load; -1 is passed as the
        // adapter's third argument.
        mAdapter = new LocalAudioAdapter(mActivity, mAudioInfos, -1);
        mListView.setAdapter(mAdapter);

        mLoadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

	@Override
	public void onLoadLocalAudioComplete(final ArrayList<AudioInfo> audioInfos) {
	    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
	    if (audioInfos != null && audioInfos.size() > 0) {
	        // Sorted by AudioInfo's natural order on the calling thread, before the UI lists are
	        // touched.
	        Collections.sort(audioInfos);
	    }
	    mHandler.post(new Runnable() {

	        @Override
	        public void run() {
	            // A non-empty result replaces both lists and the cache; an empty one clears both
	            // lists and the cache and hides the list.
	            if (audioInfos != null && audioInfos.size() > 0) {
	                mAudioInfos.clear();
	                mAudioInfos.addAll(audioInfos);

	                mTotalAudioInfos.clear();
	                mTotalAudioInfos.addAll(audioInfos);

	                mListView.setVisibility(View.VISIBLE);
	                updateView();
	                
	                // 保存到缓存
	                AudioInfoData data = new AudioInfoData();
	                data.setList(audioInfos);
	                AudioInfoCache.save(data, true);

	            } else {
	                mAudioInfos.clear();
	                mTotalAudioInfos.clear();

	                mListView.setVisibility(View.GONE);
	                mLoadingView.setVisibility(View.GONE);
	                AudioInfoCache.clear(true);  //清空缓存
	                toast("没有扫描到本地音频文件");
	            }
	        }
	    });
	}
	
    private void startScan() {
        // A new scanner per scan; the fragment is its listener, so results arrive in
        // onLoadLocalAudioComplete.
        mLocalSearchEngine = new LocalAudioScanner();
        mLocalSearchEngine.scan(mActivity, this, true);
        showLoadingView();
    }
	
	@Override
	public void onClick(View view) {
		if (view == mReScanBtn) {
			// Clearing the text first fires afterTextChanged with a blank key, which posts the
			// restore message before the rescan replaces the list.
			mSearchEditText.setText("");
			startScan();
		} else if(view == mClearEditView){
            mSearchEditText.setText("");
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		flowerCollectorPageStart();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		flowerCollectorPageEnd();
	}

    public void onClickRightBtn() {}
}
