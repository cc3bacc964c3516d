/*
 * Builds a header bar and a sliding side menu for an Activity, and routes clicks from both to
 * navigation or maintenance actions. The constructors store the activity and mode, then initViews
 * inflates the header and shows or hides its controls by headerMode (5 to 10). It then attaches a
 * SlidingMenu to the activity and fills it with menu rows whose visibility comes from AppConfig
 * flags. This view is the single OnClickListener for all these controls, so onClick compares the
 * clicked view with the stored fields to pick an action. One Handler, created on the constructing
 * thread, is shared by the delayed menu close and the toast posted after cache clearing.
 */
package com.iflytek.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.config.AppConfig;
import com.iflytek.essentialring.R;
import com.iflytek.ui.AnimationActivity;
import com.iflytek.ui.AppConfigManager;
import com.iflytek.ui.FeedbackActivity;
import com.iflytek.ui.HomeTabFragmentActivity;
import com.iflytek.ui.MineActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.SetActivity;
import com.iflytek.ui.create.LocalMusicEditActivity;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.PathManager;
import com.iflytek.ui.search.TextSearchActivity;
import com.iflytek.upgrade.UpdateChecker;

import java.io.File;

/**
 * 头部菜单
 */
public class HeaderMenuView extends RelativeLayout implements View.OnClickListener {
    private SlidingMenu slidingMenu; // 侧边栏
    private View menuIcon, searchButton, searchLayout, diyButton;
    private TextView rightTextView;
    private TextView titleText;

    private View homeItem, mineItem, settingItem; // 主页，我的，设置
    private View editMusicItem, feedbackItem, clearCacheItem, checkUpdateItem;
    private int headerType = -1;
    /**
     * Selects which header controls initViews shows; a value outside 5 to 10 matches no branch and
     * leaves the layout's own default visibility.
     */
    private int headerMode = -1; // 头部样式，取值5~10
    /**
     * Set only by modes 9 and 10; in any other mode it stays -1, which the switch in onClick
     * ignores.
     */
    private int rightAction = -1; // 0--我的; 1--搜索
    private Activity activity;
    private edu.mit.mobile.android.imagecache.ImageCache imageCache;

    /**
     * Runnables posted here run on the thread that built this view, which clearCache relies on to
     * show its toast after work done on another thread.
     */
    private Handler handler;

    private TextView mpTitle;

    /**
     * Uses the given headerMode, while the two-argument constructor takes it from
     * AppConfig.getMaxCount() instead.
     */
    public HeaderMenuView(Activity activity, int headerType, int headerMode) {
        super(activity);
        this.activity = activity;
        this.headerType = headerType;
        this.headerMode = headerMode;
        handler = new Handler();
        // initViews reads activity and headerMode, so it must run after those fields are assigned.
        initViews();
    }

    public HeaderMenuView(Activity activity, int headerType) {
        super(activity);
        this.activity = activity;
        this.headerType = headerType;
        // The header layout here depends on whatever AppConfig.getMaxCount() returns, so a value
        // outside 5 to 10 applies no mode branch.
        this.headerMode = AppConfig.getInstance(this.activity).getMaxCount();
        handler = new Handler();
        initViews();
    }

    // 初始化视图
    private void initViews() {
        imageCache = MyApplication.getInstance().getImageCache();
        // Inflated with a null parent and attached later with addView, so the XML root's layout
        // params are not resolved against this RelativeLayout at inflate time.
        View topHeaderView = LayoutInflater.from(activity).inflate(R.layout.header_search_fragment4, null);
        rightTextView = (TextView) topHeaderView.findViewById(R.id.right_tv);
        searchLayout = topHeaderView.findViewById(R.id.search_layout);
        menuIcon = topHeaderView.findViewById(R.id.slid_menu_iv);
        searchButton = topHeaderView.findViewById(R.id.search1);
        mpTitle = (TextView) topHeaderView.findViewById(R.id.mp_title);
        titleText =(TextView)topHeaderView.findViewById(R.id.title);
        // The title starts with the search label in every mode; no later code in this class
        // changes it.
        titleText.setText("搜索");
        diyButton = topHeaderView.findViewById(R.id.mp_diy_tv);
        // These three always get this listener, while the search layout and right text are
        // registered only in modes 7, 9 and 10, so in other modes their taps never reach onClick.
        menuIcon.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        diyButton.setOnClickListener(this);
        // Example: mode 5 hides the search layout, search button and right text but keeps
        // diyButton and mpTitle, while mode 6 also hides diyButton.
        if (headerMode == 5) {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        } else if (headerMode == 6) {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            diyButton.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        } else if (headerMode == 7) {
            // Mode 7 is the only mode where the whole search layout is visible and clickable as a
            // search entry.
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(this);
            searchButton.setVisibility(View.GONE);
            diyButton.setVisibility(View.GONE);
            mpTitle.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        } else if (headerMode == 8) {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            diyButton.setVisibility(View.GONE);
            mpTitle.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
        } else if (headerMode == 9) {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            diyButton.setVisibility(View.GONE);
            mpTitle.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("我的");
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable.header_right_tv_drawble_33);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set here
            // to 40 by 40 pixels. Without this the icon would not show at a usable size.
            drawable.setBounds(0, 0, 40, 40);
            rightTextView.setCompoundDrawables(drawable, null, null, null);
            rightAction = 0;
            rightTextView.setOnClickListener(this);
        } else if (headerMode == 10) {
            searchLayout.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            diyButton.setVisibility(View.GONE);
            mpTitle.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText("搜索");
            Drawable drawable = activity.getResources()
                    .getDrawable(R.drawable.header_right_tv_drawble_33);
            drawable.setBounds(0, 0, 40, 40);
            rightTextView.setCompoundDrawables(drawable, null, null, null);
            rightAction = 1;
            rightTextView.setOnClickListener(this);

        }
        addView(topHeaderView);
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(activity);
        slidingMenu.setMode(0);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.attachToActivity(activity, 1);
        // Each menu row is tied to one AppConfig flag; for example, home follows isShareEnabled
        // and edit music follows isCommentEnabled. A hidden row also gets no listener.
        View settingsView = LayoutInflater.from(activity).inflate(R.layout.settings_fragment, null);
        homeItem = settingsView.findViewById(R.id.home_layout);
        mineItem = settingsView.findViewById(R.id.mine_layout);
        settingItem = settingsView.findViewById(R.id.setting_layout);
        editMusicItem = settingsView.findViewById(R.id.edit_music_layout);
        feedbackItem = settingsView.findViewById(R.id.feedback_layout);
        clearCacheItem = settingsView.findViewById(R.id.clear_cache_layout);
        checkUpdateItem = settingsView.findViewById(R.id.check_update_layout);

        if (AppConfig.getInstance(activity).isShareEnabled()) {
            homeItem.setVisibility(View.VISIBLE);
            homeItem.setOnClickListener(this);
        }else{
            homeItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isCommentEnabled()) {
            editMusicItem.setVisibility(View.VISIBLE);
            editMusicItem.setOnClickListener(this);
        } else {
            editMusicItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isLikeEnabled()) {
            mineItem.setVisibility(View.VISIBLE);
            mineItem.setOnClickListener(this);
        } else {
            mineItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isFollowEnabled()) {
            settingItem.setVisibility(View.VISIBLE);
            settingItem.setOnClickListener(this);
        } else {
            settingItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isRecordEnabled()) {
            feedbackItem.setVisibility(View.VISIBLE);
            feedbackItem.setOnClickListener(this);
        } else {
            feedbackItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isSplashEnabled()) {
            clearCacheItem.setVisibility(View.VISIBLE);
            clearCacheItem.setOnClickListener(this);
        } else {
            clearCacheItem.setVisibility(View.GONE);
        }
        if (AppConfig.getInstance(activity).isGuideEnabled()) {
            checkUpdateItem.setVisibility(View.VISIBLE);
            checkUpdateItem.setOnClickListener(this);
        } else {
            checkUpdateItem.setVisibility(View.GONE);
        }
        // The row view is handed to the menu only after every row's visibility and listener are
        // set.
        slidingMenu.setMenu(settingsView);
    }

    /**
     * 关闭侧边栏
     */
    private void closeMenu() {
        if (slidingMenu != null) {
            slidingMenu.showContent(false);
        }
    }

    /**
     * 打开搜索页面
     */
    private void openSearch() {
        // The open helpers go through startIntent, so the fade transition applies whenever the
        // host is an AnimationActivity.
        startIntent(new Intent(activity, TextSearchActivity.class));
    }

    /**
     * 打开编辑铃声
     */
    private void openLocalMusicEdit() {
        startIntent(new Intent(activity, LocalMusicEditActivity.class));
    }

    /**
     * 打开意见反馈
     */
    private void openFeedback() {
        startIntent(new Intent(activity, FeedbackActivity.class));
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        // 日志收集
        ActionLogger.getInstance().logAction("9", "清理缓存", "设置");
        // The log call runs first on the calling thread. The image cache and audio cache directory
        // are then deleted off that thread, and the toast is posted back through handler.
        CacheForEverHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 删除图片缓存
                imageCache.clear();
                // 删除本地铃声
                PathManager pathManager = PathManager.getInstance();
                // Removes the whole directory tree under getAudioCacheDir, not just its top-level
                // files.
                pathManager.deleteRecursively(new File(pathManager.getAudioCacheDir()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.clear_cache_complete, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 执行更新操作
     */
    private void checkUpdate() {
        // getConfigInfo() must be non-null here because getUpdateVersion is called on it directly.
        final UpdateChecker updateChecker = new UpdateChecker(activity, activity.getString(R.string.apk_name),
                AppConfigManager.getInstance().getConfigInfo().getUpdateVersion(), 3,
                "侧边栏");
        updateChecker.setEnabled(false);
        updateChecker.checkVersion();
        updateChecker.setHandler(new UpdateChecker.UpdateHandler() {

            @Override
            public void onDownloadFailEvent() {
            }

            @Override
            public void onInstallApk() {
            }

            @Override
            public void onClickUnRemind() {
                super.onClickUnRemind();
            }

            @Override
            public void onCancelUpdate() {
                // A cancel ends the host activity only when the update is forced, after setting
                // tabLaunchedFlag; a non-forced cancel does nothing.
                if (updateChecker.isForceUpdate()) {
                    HomeTabFragmentActivity.tabLaunchedFlag = true;
                    activity.finish();
                }
            }
        });
    }

    /**
     * 延迟关闭侧边栏
     */
    private void closeMenuDelayed() {
        // The close runs 300 ms later on handler, after the click handler has already started the
        // new activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        }, 300);
    }

    /**
     * 打开页面
     *
     * @param intent
     */
    public void startIntent(Intent intent) {
        // AnimationActivity hosts get the alpha_in and alpha_out transition; any other activity
        // uses a plain startActivity.
        if (activity instanceof AnimationActivity) {
            ((AnimationActivity) activity).startActivity(intent, R.anim.alpha_in, R.anim.alpha_out);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity with the fields set in initViews. Navigation rows close
        // the menu after the 300 ms delay, while clear cache and check update close it at once.
        if (homeItem == v) {
            Intent intent = new Intent();
            intent.setClass(activity, HomeTabFragmentActivity.class);
            startIntent(intent);
            closeMenuDelayed();
        } else if (mineItem == v) {
            Intent intent = new Intent();
            intent.setClass(activity, MineActivity.class);
            startIntent(intent);
            closeMenuDelayed();
        } else if (settingItem == v) {
            Intent intent = new Intent();
            intent.setClass(activity, SetActivity.class);
            startIntent(intent);
            closeMenuDelayed();
        } else if (editMusicItem == v) {
            openLocalMusicEdit();
            closeMenuDelayed();
        } else if (feedbackItem == v) {
            openFeedback();
            closeMenuDelayed();
        } else if (clearCacheItem == v) {
            clearCache();
            closeMenu();
        } else if (checkUpdateItem == v) {
            checkUpdate();
            closeMenu();
        } else if (menuIcon == v) {
            // The menu icon toggles the menu by its current state instead of always opening it.
            if (slidingMenu.isMenuShowing()) {
                closeMenu();
            } else {
                slidingMenu.showMenu();
            }
        } else if (searchButton == v||searchLayout == v) {
            openSearch();
        } else if (diyButton == v) {
            openLocalMusicEdit();
        } else if (rightTextView == v) {
            // With rightAction -1 the default case does nothing; rightTextView only has this
            // listener in modes 9 and 10 anyway.
            switch (rightAction) {
                case 0:
                    Intent intent = new Intent();
                    intent.setClass(activity, MineActivity.class);
                    startIntent(intent);
                    break;
                case 1:
                    openSearch();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Writes headerMode only, and nothing in this class reads it after initViews, so the header
     * keeps the visibility set at construction.
     */
    public void setHeaderType(int type) {
        this.headerMode = type;
    }

    public void setTitleText(String title) {
        // Modes 7 to 10 hide mpTitle, so a title set in those modes is stored but not shown.
        if (mpTitle != null)
            mpTitle.setText(title);
    }

    public interface TextResultListener {
        public void onResult(String text);
    }
}
