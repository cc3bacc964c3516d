/*
 * Application object that holds process-wide state for the app and starts its shared services.
 * onCreate initializes helper singletons, starts and binds PlayerService, and loads the local
 * config and the no-disturb settings on background runnables. The connection callback fills
 * playerService asynchronously, so callers go through ensurePlayerService and must accept null
 * until the bind completes. Background results are posted to a Handler bound to the constructing
 * thread, which applies them to the player, saves settings, shows the no-wifi tip and fires
 * timeout listeners registered under message codes 11 to 100. Most other members cache values for
 * screens, some persisted per user through CacheForEverHelper.
 */
package com.iflytek.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.iflytek.AppConstants;
import com.iflytek.bli.ConfigProtocolInfo;
import com.iflytek.bli.SdkInfo;
import com.iflytek.bli.SystemInfoUtil;
import com.iflytek.cache.AudioInfoCache;
import com.iflytek.cache.CacheForEverHelper;
import com.iflytek.cache.PraiseWork;
import com.iflytek.config.AppConfig;
import com.iflytek.control.ActivityStarter;
import com.iflytek.control.gnactivity.QueryColResResult;
import com.iflytek.essentialring.R;
import com.iflytek.http.EventReporter;
import com.iflytek.http.protocol.loadconfig.ConfigInfo;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.http.protocol.queryimports.QueryImportResult;
import com.iflytek.http.protocol.queryuserringstatusv5.QueryUserRingStatusResultV5;
import com.iflytek.player.PlayerService;
import com.iflytek.ui.bussness.BusinessPreferences;
import com.iflytek.ui.bussness.BusinessUtil;
import com.iflytek.ui.create.soundfile.CheapMP3;
import com.iflytek.ui.create.soundfile.CheapSoundFile;
import com.iflytek.ui.helper.ActionLogger;
import com.iflytek.ui.helper.AnalyticsHelper;
import com.iflytek.ui.helper.FreeFlowHelper;
import com.iflytek.ui.helper.UiHelper;
import com.iflytek.utility.AppInitializer;
import com.iflytek.utility.ImageCacheListener;
import com.iflytek.utility.ImageLoader;
import com.iflytek.utility.LogUtil;
import com.iflytek.utility.NetworkUtil;
import com.iflytek.utility.PhoneNoDisturb;
import com.iflytek.utility.PlaySettings;
import com.iflytek.utility.RequestManager;
import com.iflytek.utility.ScreenUtils;
import com.iflytek.utility.SmsObserver;
import com.iflytek.utility.TextUtil;
import com.iflytek.utility.ThemeHelper;
import com.iflytek.utility.UrlConverter;
import com.iflytek.utility.UrlConverterRegistry;

import edu.mit.mobile.android.imagecache.ImageCache;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Also serves as the UrlConverter that onCreate registers, so converted URLs have their host
 * rewritten by FreeFlowHelper.
 */
public class MyApplication extends Application implements UrlConverter{

	/**
	 * Assigned by the constructor, so once the framework creates the application, getInstance
	 * returns that object rather than making a new one.
	 */
	private static MyApplication instance = null;

	private QueryConfigsResult configsResult;
	
	/**
	 * When true at connect time, the newly bound service receives START_CLIENT_AUDIO once and the
	 * flag is cleared.
	 */
	private boolean connectPending=false;

	private ServiceConnection playerConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a PlayerBinder is accepted; any other binder leaves playerService null, so
			// ensurePlayerService keeps rebinding.
			if (service instanceof PlayerService.PlayerBinder) {
				PlayerService.PlayerBinder binder = (PlayerService.PlayerBinder) service;
				playerService = binder.getService();

				AppConfig config = AppConfig.getInstance(MyApplication.this);
				// No-disturb settings are loaded only when night mode is off; loadNoDisturb then
				// posts MSG_APPLY_NO_DISTURB so the now-connected player receives them.
				if (!config.isNightModeEnabled()) {
					loadNoDisturb();
				}
				if(connectPending){
					connectPending=false;
					LogUtil.log("NotifyPlayer", "MyApplication::onServiceConnected");
					playerService.handleAction(getString(R.string.START_CLIENT_AUDIO));
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing this makes the next ensurePlayerService call restart and rebind the
			// service.
			playerService = null;
		}
	};

	private PlayerService playerService = null;

	private Drawable cachedDrawable;

	private QueryImportResult importResult;

	private BusinessPreferences businessHelper;

	/**
	 * Holds the bindService result, so a failed bind is retried on the next bindPlayerService call
	 * and unbind is skipped.
	 */
	private boolean serviceBound = false;
	private PhoneNoDisturb noDisturb;
	private QueryUserRingStatusResultV5 ringStatus;
	private String sessionKey = BusinessUtil.getDefaultSessionKey();
	/**
	 * -1 means the count has not been read from the cache yet; incrementPlayCount loads it on
	 * first use.
	 */
	private int playCount = -1;
	private boolean lowerFlag = false;
	private int ringOrder = -1;
	private UiHelper uiHelper;
	private boolean lastLikeState;
	private boolean mobileDataAllowed = false;
	private boolean stopRequested;
	private int recordRate = -1;
	private CheapMP3 soundFile;

	private RequestManager messageQueue;
	private boolean updateFlag = false;
	private int pendingCount = 0;
	private boolean configLoaded = false;
	private boolean pendingRefresh = false;
	private boolean pendingSync = false;
	private int retryCount = 0;

	public interface Marker {
	}

	private Marker callback = null;

	public interface TimeoutListener {
		void onTimeout();
	}

	/**
	 * activity列表
	 */
	private List<Activity> activityStack = new LinkedList<Activity>();

	public MyApplication() {
		super();
		instance = this;
	}
	
	/**
	 * playerService is not set by this call; it arrives later in onServiceConnected, so code right
	 * after a bind still sees the old value.
	 */
	private void bindPlayerService(){
		if (!serviceBound) {
			
			Intent intent = new Intent(this,PlayerService.class);
			startService(intent);//startService后，播放器就不会因为bind而终结了,stopService销毁播放器
			serviceBound = bindService(intent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Unbinding alone would leave the started service running, so stopService follows to end the
	 * player.
	 */
	private void unbindPlayerService(){
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound=false;
			stopService(new Intent(this,PlayerService.class));
		}
	}
	

	/**
	 * 通知列表
	 */
	private ArrayList<Integer> notificationIds = null;

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	/**
	 * May return null before the first connection callback or after a disconnect;
	 * ensurePlayerService also triggers a rebind.
	 */
	public static PlayerService getPlayerService() {
		return getInstance().playerService;
	}

	/**
	 * 监听短信
	 */
	private static SmsObserver smsObserver;

	/**
	 * 根view
	 */
	private View rootView;

	private ImageCache imageCache;

	public View getRootView() {
		return rootView;
	}

	public int status = -1;

	private ScreenUtils.ActivityHelper activityHelper;

	public QueryColResResult colResResult = null;

	private Bitmap cachedBitmap = null;

	private int sampleSize = 0;

	private Bitmap thumbnail = null;

	private Bitmap largeIcon = null;

	private boolean noWifiPlay = false;
	/**
	 * Keyed by handler message code; weak references let a page be collected, in which case its
	 * timeout is dropped silently.
	 */
	private final SparseArray<WeakReference<TimeoutListener>> timeoutListeners = new SparseArray<WeakReference<TimeoutListener>>();

	/**
	 * Creates the helper only on the first call; later activities reuse it, unlike
	 * setActivityHelper, which always replaces it.
	 */
	public ScreenUtils.ActivityHelper initActivityHelper(Activity activity) {
		if (activityHelper == null)
			activityHelper = ScreenUtils.createHelper(activity);
		return activityHelper;
	}

	public ScreenUtils.ActivityHelper getActivityHelper() {
		return activityHelper;
	}

	@Override
	public String convert(Context context, String url) {
		return FreeFlowHelper.replaceHost(context, url);
	}

	private static final class Msg {
		public static final int MSG_START_ACTIVITY = 0;
		public static final int MSG_EXIT = 1;
		public static final int MSG_REFRESH_MAIN_FLAG = 2;
		public static final int MSG_APPLY_NO_DISTURB = 3;
		public static final int MSG_SAVE_NO_DISTURB = 4;
		public static final int MSG_SAVE_PRAISE_WORK = 5;
		public static final int MSG_NO_WIFI_PLAY = 6;

		private Msg() {
		}
	}

	private String cachedDeviceKey = null;
	/**
	 * Counts calls to getDeviceKey so the cached key is re-saved every tenth call.
	 */
	private int accessCount = 0;

	/**
	 * Reads the key from the persistent cache once, otherwise derives it from NetworkUtil and
	 * saves it. After that, each call bumps accessCount and the tenth call re-saves the key and
	 * resets the count, so calls 1–9 only return and call 10 writes. A key whose first character
	 * fails the check stays cached, so every later call also returns null; blank keys skip the
	 * check and are returned as they are.
	 */
	public String getDeviceKey() {
		if (cachedDeviceKey == null) {
			cachedDeviceKey = CacheForEverHelper.loadDeviceKey();
		}
		accessCount++;
		if (cachedDeviceKey == null) {
			cachedDeviceKey = NetworkUtil.getDeviceKey(this);
			CacheForEverHelper.saveDeviceKey(cachedDeviceKey);
		} else if (accessCount == 10) {
			accessCount = 0;
			CacheForEverHelper.saveDeviceKey(cachedDeviceKey);
		}
		// 首字符不是字母或数字时视为无效
		if (TextUtil.isNotBlank(cachedDeviceKey)) {
			String str = cachedDeviceKey.substring(0, 1);
			if (!Pattern.compile("[a-zA-Z0-9]").matcher(str).find()) {
				return null;
			}
		}
		return cachedDeviceKey;
	}

	private HashMap<String, Object> extras = new HashMap<String, Object>();

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the application, so
	 * all cases below run there, not on the background runnables that post to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		    switch(msg.what) {
		    case Msg.MSG_START_ACTIVITY:
		        int type = msg.arg1;
		        ActivityStarter.start(MyApplication.this, type);
		        break;
		    case Msg.MSG_EXIT:
		        android.os.Process.killProcess(android.os.Process.myPid());
		        break;
		    case Msg.MSG_REFRESH_MAIN_FLAG:
		        refreshMainFlag();
		        break;
		    case Msg.MSG_APPLY_NO_DISTURB:
		        // If the service is not connected this starts a rebind and skips the player;
		        // onServiceConnected later calls loadNoDisturb, which posts this message again.
		        if (ensurePlayerService() != null) {
		            ensurePlayerService().setNoDisturb(noDisturb);
		        }
		        // noDisturb is non-null here because both senders set it first: loadNoDisturb
		        // assigns it before posting and setDndEnabled goes through getNoDisturb.
		        if (noDisturb.mWorking) {
					registerSmsObserver();
		        }
		        break;
		    case Msg.MSG_SAVE_NO_DISTURB:
				CacheForEverHelper.saveNoDisturb(noDisturb);
		        break;
		    case Msg.MSG_SAVE_PRAISE_WORK:
				CacheForEverHelper.savePraiseWork(praiseWork);
		        break;
		    case Msg.MSG_NO_WIFI_PLAY:
		        noWifiPlay = true;
		        Toast.makeText(MyApplication.this, R.string.nowifi_play_audio_tip, Toast.LENGTH_LONG).show();
		        break;
		    default:
		        // Codes 11 to 100 are reserved for timeout listeners; any other unknown code is
		        // ignored.
		        if (msg.what >= 11 && msg.what <= 100) {
		            WeakReference<TimeoutListener> ref = timeoutListeners.get(msg.what);
		            if (ref != null) {
		                TimeoutListener lsn = ref.get();
		                if (lsn != null) {
		                    LogUtil.log("TTT", "页面：" + lsn.getClass().getSimpleName() + "超时了");
		                    lsn.onTimeout();
		                }
		            }
		        }
		        break;
		    }
		}
	};

    private boolean autoPlayFlag = true;

    private PraiseWork praiseWork = null;
    

    private boolean observerRegistered = false;


	/**
	 * Posted from onCreate, so it runs after onCreate returns, when the handler's loop processes
	 * the message.
	 */
	private void refreshMainFlag() {
		mainReady = ThemeHelper.isAvailable();
	}

	public boolean isMainReady() {
		return mainReady;
	}

	private boolean mainReady = false;
    private boolean checkPending = false;
	/**
	 * 加载免打扰设置
	 */
	public void loadNoDisturb() {
    	// Reading the cache happens off the handler thread, and the result is applied only through
    	// MSG_APPLY_NO_DISTURB; when nothing is cached the same default as getNoDisturb is used.
    	CacheForEverHelper.runInBackground(new Runnable() {
    		
    		@Override
    		public void run() {
    			noDisturb = CacheForEverHelper.loadNoDisturb();
    			if (noDisturb == null) {
    				noDisturb = new PhoneNoDisturb(null, 23, 0, 7, 0);
    			}
    			handler.sendEmptyMessage(Msg.MSG_APPLY_NO_DISTURB);
    		}
    	});
	}

	/** Turns the no-disturb window on or off and hands it to the player. */
	public void setDndEnabled(boolean enabled) {
		// If loading has not finished, this edits a default object that a later loadNoDisturb run
		// will replace with the cached settings.
		getNoDisturb().mWorking = enabled;
		handler.sendEmptyMessage(Msg.MSG_APPLY_NO_DISTURB);
	}

	public PhoneNoDisturb getNoDisturb() {
		if (noDisturb == null) {
			noDisturb = new PhoneNoDisturb(null, 23, 0, 7, 0);
		}
		return noDisturb;
	}

	/**
	 * upgradeAppInstalled starts true and changes only when night mode is enabled; the package
	 * lookup sets it false when NameNotFoundException is thrown.
	 */
	private void checkUpgradeAppInstalled() {
		PackageManager pm = getPackageManager();
		if (pm != null) {
			AppConfig config = AppConfig.getInstance(this);
			if (config.isNightModeEnabled()) {
				try {
					pm.getApplicationInfo("com.gionee.appupgrade", PackageManager.GET_ACTIVITIES);
					upgradeAppInstalled = true;
				} catch (PackageManager.NameNotFoundException e) {
					upgradeAppInstalled = false;
				}
			}
		}
	}

	/**
	 * The static observer is created once and reused, while observerRegistered keeps this instance
	 * from registering it twice; descendants are watched because the flag passed is true.
	 */
	public void registerSmsObserver() {
		if (!observerRegistered) {
			if (smsObserver == null)
				smsObserver = new SmsObserver(new Handler(), getInstance());
			Uri uri = Uri.parse("content://sms/");
			getContentResolver().registerContentObserver(uri, true, smsObserver);
			observerRegistered = true;
		}
	}

	public CheapSoundFile getSoundFile() {
	    return soundFile;
	}

    public void setSoundFile(CheapMP3 soundFile) {
        this.soundFile = soundFile;
    }
    
	/**
	 * Clears the decoded data before dropping the reference; calling it again is a no-op.
	 */
	public void releaseSoundFile() {
		if (soundFile != null) {
			soundFile.clear();
			soundFile = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * AppConstants is initialized before DEBUG is read, and StrictMode penalties only log. The
	 * player bind starts here, but its connection arrives asynchronously after onCreate returns.
	 */
	@Override
	public void onCreate() {
        super.onCreate();
        AppConstants.init(this);
        AppConfig.init(this);
        if (AppConstants.DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
        EventReporter.init(this);
        ImageLoader.init(this);
        UrlConverterRegistry.register(this,this);
		bindPlayerService();
		AudioInfoCache.init(this);
		CacheForEverHelper.init(this);
		AppConfigManager.getInstance().init(getApplicationContext());
		ConfigProtocolInfo protocolInfo = new ConfigProtocolInfo(this);
		SdkInfo.getInstance().init(this, protocolInfo, protocolInfo);


		loadLocalConfig();
		
		// Created here with the application handler; getMessageQueue only builds one if this field
		// is still null.
		messageQueue = new RequestManager(handler);
		handler.sendEmptyMessage(Msg.MSG_REFRESH_MAIN_FLAG);
        AppInitializer.getInstance().start();
        AppConfig config = AppConfig.getInstance(this);

        if(!config.isNightModeEnabled()) {
            AnalyticsHelper.start();

        	ActionLogger.start();
        }

		noWifiPlay = false;
		checkUpgradeAppInstalled();
	}

	/**
	 * The parsed config is handed to AppConfigManager and then written back. On a parse or read
	 * failure the error is logged and the manager keeps its previous config.
	 */
	public void loadLocalConfig() {
		CacheForEverHelper.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				try{
					ConfigInfo configInfo=ConfigInfo.load(MyApplication.this);
					AppConfigManager.getInstance().setConfig(configInfo, false);
					ConfigInfo.save(MyApplication.this, configInfo);
				}catch (XmlPullParserException e){
					e.printStackTrace();
					LogUtil.log("RingDiy","本地cofig解析xml失败");
				}catch (IOException e){
					e.printStackTrace();
					LogUtil.log("RingDiy","本地config文件读取失败");
				}
				
			}
		});
	}

	/**
	 * When no service is connected this unbinds and stops the service, then starts and binds it
	 * again. It still returns null on this call, because the connection completes later.
	 */
	public PlayerService ensurePlayerService() {
		if (playerService == null) {
			unbindPlayerService();
			bindPlayerService();
		}
		return playerService;
	}

	public void updateStatus(int i) {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// messageQueue is released before the player is unbound and the audio cache is freed.
		messageQueue.release();
		unbindPlayerService();
		AudioInfoCache.release();
		super.onTerminate();
	}

	/**
	 * BusinessPreferences is created on first use by either accessor, so the two share one
	 * instance.
	 */
	public void putPreference(String key, String value) {
		if (businessHelper == null)
			businessHelper = new BusinessPreferences();
		businessHelper.put(key, value);
	}

	public String getPreference(String key) {
		if (businessHelper == null)
			businessHelper = new BusinessPreferences();
		return businessHelper.get(key);
	}

	/**
	 * A null drawable is only logged, and the previously cached drawable is kept.
	 */
	public void setCachedDrawable(Drawable drawable) {
		if (drawable != null) {
			cachedDrawable = drawable;
			LogUtil.log("cyli8", "set不为空");
		} else {
			LogUtil.log("cyli8", "set为空");
		}
	}

	public void setUiHelper(UiHelper uiHelper) {
		this.uiHelper = uiHelper;
	}

	/** Whether the last like request made the ring liked. */
	public void setLastLikeState(boolean liked) {
		this.lastLikeState = liked;
	}
	
	/**
	 * Tries the in-memory value, then the cache, then an empty result, so it never returns null;
	 * the empty default stays in the field until setConfigsResult or loadConfigsAsync replaces it.
	 */
	public QueryConfigsResult getConfigsResult() {
		if (configsResult == null) {
			configsResult = CacheForEverHelper.loadConfigsResult();
		}
		
		if (configsResult == null) {
		    configsResult = new QueryConfigsResult();
		}
		
		return configsResult;
	}

	public void setConfigsResult(QueryConfigsResult result) {
		configsResult = result;
	}

	/**
	 * Unlike getConfigsResult, this reloads from the cache on every call and overwrites the field.
	 */
	public QueryImportResult getImportResult() {
		importResult = CacheForEverHelper.loadImportResult();
		if (importResult == null) {
			importResult = new QueryImportResult();
		}

		return importResult;
	}
	
	public void loadConfigsAsync() {
		CacheForEverHelper.runInBackground(configRunnable);
	}
	
	/**
	 * Runs on a background runnable and may store null, in which case the next getConfigsResult
	 * call loads again.
	 */
	private Runnable configRunnable = new Runnable() {
		
		@Override
		public void run() {
			configsResult = CacheForEverHelper.loadConfigsResult();
		}
	};

	public Drawable getDrawable() {
		if (cachedDrawable != null) {
			return cachedDrawable;
		}
		return null;
	}

	public QueryUserRingStatusResultV5 getRingStatus() {
	    return ringStatus;
	}
	
    public void setRingStatus(QueryUserRingStatusResultV5 ringStatus) {
        this.ringStatus = ringStatus;
    }
    
    public QueryColResResult getColResResult() {
        return colResResult;
    }

    public void setColResResult(QueryColResResult queryColResResult) {
        this.colResResult = queryColResResult;
    }

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Stored under the current user id from AppConfigManager, the same key incrementPlayCount
	 * uses.
	 */
	public void savePlayCount(int playCount2) {
		this.playCount = playCount2;
		String userId = AppConfigManager.getInstance().getConfigInfo().getUserId();
		CacheForEverHelper.savePlayCount(userId, playCount);
	}

	/**
	 * Example: with the field at -1 and a cached count of 5, this loads 5, stores 6 and saves 6;
	 * later calls skip the load and add one to the in-memory value.
	 */
	public void incrementPlayCount() {
		ConfigInfo userInfo = AppConfigManager.getInstance().getConfigInfo();
		String userId = userInfo.getUserId();
		if (playCount == -1) {
			playCount = CacheForEverHelper.loadPlayCount(userId);
		}
		playCount += 1; // increment
		CacheForEverHelper.savePlayCount(userId, playCount);
	}

	public void saveRingOrder(int ringCount) {
		this.ringOrder = ringCount;
		String userId = AppConfigManager.getInstance().getConfigInfo().getUserId();
		CacheForEverHelper.saveRingOrder(userId, ringCount);
	}

	public void setRecordRate(int rate) {
		this.recordRate = rate;
		// commit writes synchronously on the calling thread.
		SharedPreferences.Editor editor = getSharedPreferences("com.iflytek.ui.recrate", Context.MODE_PRIVATE).edit();
		editor.putInt("rate", rate);
		editor.commit();
	}

	private boolean silentMode = false;

	/**
	 * The flag is left unchanged when no config exists or the user is not logged in.
	 */
	public void setLoginSynced(boolean loginSynced) {
		ConfigInfo info = AppConfigManager.getInstance().getConfigInfo();
		if (info == null || !info.isLogin())
			return;
		this.loginSynced = loginSynced;
	}

	private boolean loginSynced = false;

	public void setSilentMode(boolean b) {
		this.silentMode = b;
	}

	public void setActivityHelper(Activity activity) {
		activityHelper = ScreenUtils.createHelper(activity);
	}

	public void setLowerFlag(boolean b) {
		lowerFlag = b;
	}

	public void addActivity(Activity activity) {
		if (activityStack == null)
			activityStack = new LinkedList<Activity>();
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		if (activityStack != null)
			activityStack.remove(activity);
	}

	public void clearActivities() {
		if (activityStack != null) {
			activityStack.clear();
		}
	}

	private boolean suppressed = false;
    private boolean upgradeAppInstalled = true;

	/**
	 * While busyCount is above zero the flag is forced on; for example, with busyCount 2,
	 * setSuppressed(false) still leaves suppressed true.
	 */
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
		if (busyCount > 0)
			this.suppressed = true;
	}

	private int busyCount = 0;

	public void setConnectPending(boolean connectPending) {
		this.connectPending = connectPending;
	}

    public void setMobileDataAllowed(boolean mobileDataAllowed) {
		this.mobileDataAllowed = mobileDataAllowed;
	}

    public void requestStop() {
		stopRequested=true;
	}

    /**
     * Cancels every recorded id but keeps the list, so later calls cancel the same ids again; any
     * exception is printed and swallowed.
     */
    public void cancelNotifications() {
		try{
			if (notificationIds != null && !notificationIds.isEmpty()) {
				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				for (Integer id : notificationIds) {
					manager.cancel(id);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}


	}

    public void addNotificationId(int i) {
		if (notificationIds == null)
			notificationIds = new ArrayList<Integer>();
		notificationIds.add(i);
	}

    /**
     * Decrements stop at zero, so extra decrease calls cannot make the count negative.
     */
    public void adjustBusyCount(boolean decrease) {
		if (!decrease)
			busyCount++;
		else if (busyCount > 0)
			busyCount--;
	}

    /**
     * Settings are applied only when the cache is first created: a 4 MB limit set through
     * setCacheMaxSize, JPEG at quality 100 and a 200 KB memory cache. Later calls return the same
     * object without checking memory again.
     */
    public ImageCache getImageCache() {
		if (imageCache == null) {
			imageCache=ImageCache.getInstance(this);
			imageCache.setCacheMaxSize(4*1024*1024);
			imageCache.setCompressFormat(Bitmap.CompressFormat.JPEG);
			imageCache.setQuality(100);
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		    activityManager.getMemoryInfo(info); 
		    // Both conditions must hold; a device flagged low on memory with more than 400 MB
		    // available still gets ARGB_8888.
		    if(info.availMem <= 400*1024*1024 && info.lowMemory){//可用内存不超过400MB且处于低内存状态时用RGB_565，否则用ARGB_8888
		        imageCache.setBitmapConfig(Bitmap.Config.RGB_565);
		    }else{
		        imageCache.setBitmapConfig(Bitmap.Config.ARGB_8888);
		    }  
		    imageCache.registerOnImageLoadListener(new ImageCacheListener());
		    imageCache.setMemCacheSize(200*1024);
		}
		return imageCache;
	}

	public RequestManager getMessageQueue() {
	    if (messageQueue == null)
	        messageQueue = new RequestManager(handler);
	    return messageQueue;
	}

	/**
	 * Once the handler sets noWifiPlay the tip is not shown again until onCreate resets it. A wifi
	 * or blank network type skips the tip, and the PlaySettings option can turn it off.
	 */
	public void checkNoWifiPlay() {
		if (!noWifiPlay) {
			String netType = SystemInfoUtil.getNetworkType(this);
	        if (!"wifi".equalsIgnoreCase(netType) && !TextUtil.isBlank(netType)) {
	            if (PlaySettings.getInstance(this).isNoWifiTipEnabled()) {
	                handler.sendEmptyMessage(Msg.MSG_NO_WIFI_PLAY);
	            }
	        }
		}
	}

}
