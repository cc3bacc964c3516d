/*
 * Schedules a repeating local reminder notification through AlarmManager and a broadcast receiver
 * registered on the given context. scheduleAlarm cancels any pending alarm and sets one wake-up
 * alarm at now plus the delay. When it fires, alarmReceiver shows a notification that opens
 * NotificationStartClientActivity, logs the event and schedules the next alarm from the configured
 * interval in seconds. The result is a chain of one-shot alarms. Each step is gated by
 * isLocalPushEnabled, so switching the config off ends the chain at the next firing.
 */
package com.iflytek.ui.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.iflytek.essentialring.R;
import com.iflytek.http.protocol.queryconfigs.QueryConfigsResult;
import com.iflytek.playnotification.NotificationStartClientActivity;
import com.iflytek.ui.MyApplication;
import com.iflytek.ui.data.NotificationHelper;
import com.iflytek.utility.TextUtil;

public class LocalPushScheduler {

    private Context appContext;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    
    public LocalPushScheduler(Context context) {
        appContext = context;
        alarmManager = (AlarmManager) appContext
                .getSystemService(Context.ALARM_SERVICE);
        // Because the receiver is registered here, alarms are handled only while this context is
        // alive to receive the broadcast.
        appContext.registerReceiver(alarmReceiver, new IntentFilter("start_local_notification"));
    }

    public void cancelAlarm() {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        }

        // When no intent is held, an equal broadcast PendingIntent is rebuilt, with the same
        // action and request code 0. Cancel therefore also removes an alarm set by an earlier
        // instance.
        if (alarmIntent == null) {
            Intent intent = new Intent();
            intent.setAction("start_local_notification");
            alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        }

        alarmManager.cancel(alarmIntent);
        alarmIntent = null;
    }

    public void scheduleAlarmSeconds(int seconds) {
        // Seconds are widened to long before multiplying, so large intervals do not overflow int.
        // For example, 86400 gives 86,400,000 ms.
        scheduleAlarm(seconds * 1000L);
    }

    public void scheduleAlarm(long delayMillis) {
        if (!isLocalPushEnabled()) {
            return;
        }
        if (alarmManager == null) {
            alarmManager = (AlarmManager) appContext
                    .getSystemService(Context.ALARM_SERVICE);
        }
        
        //取消之前的定时
        cancelAlarm();

        Intent intent = new Intent();
        intent.setAction("start_local_notification");
        alarmIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        long triggerAtTime = System.currentTimeMillis() + delayMillis;
        // RTC_WAKEUP uses wall-clock time, so triggerAtTime is based on currentTimeMillis, and the
        // alarm wakes the device.
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);
        Log.e("", "localpush startAlarm = " + delayMillis);
    }

    public boolean isLocalPushEnabled() {
        QueryConfigsResult configsResult = MyApplication.getInstance().getConfigsResult();
        // Requires a loaded config with alarms switched on and a positive interval. An interval of
        // 0 or less disables scheduling.
        return (configsResult != null && configsResult.mLocalPushConfig != null
                && configsResult.mLocalPushConfig.isalarm && configsResult.mLocalPushConfig.interval > 0);
    }

    public long getLatestUseTime() {
        long latestTime = 0;
        SharedPreferences sp = appContext.getSharedPreferences(
                                   "use_client_param.file",
                                   Context.MODE_PRIVATE);
        // Returns 0 when no use time has been saved.
        latestTime = sp.getLong("use_client_latest_time", 0);
        return latestTime;
    }

    public void saveLatestUseTime() {
        SharedPreferences sp = appContext.getSharedPreferences("use_client_param.file",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long now = System.currentTimeMillis() ;

        editor.putLong("use_client_latest_time", now);
        editor.commit();
    }
    
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLocalPushEnabled()) {
                QueryConfigsResult configsResult = MyApplication.getInstance().getConfigsResult();
                if (configsResult != null && configsResult.mLocalPushConfig != null) {
                    String text = configsResult.mLocalPushConfig.text;
                    if (TextUtil.isBlank(text)) {
                        // A blank configured text falls back to the bundled reminder string, which
                        // is used for both the ticker and the body.
                        text = context.getString(R.string.localpush_tip);
                    }
                    
                    Intent i = new Intent(appContext, NotificationStartClientActivity.class);
                    i.putExtra("from_type", "type_local_push");
                    i.putExtra("local_push_pageid", configsResult.mLocalPushConfig.id);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent startIntent = PendingIntent.getActivity(appContext, 0,
                            i, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationHelper.showIntentNotification(context, text,
                            context.getString(R.string.app_name), text, startIntent);
                    //发送日志
                    ActionLogger.getInstance().logEvent("localpushmsg", null, context.getString(R.string.app_name)+"使用提醒", null, null, null, "2", 0, null);
                    
                    // 新的定时提醒
                    scheduleAlarmSeconds(configsResult.mLocalPushConfig.interval);
                }
            }
        }
    };
}
