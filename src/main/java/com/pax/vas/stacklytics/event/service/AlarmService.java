/*
 * Worker-thread service that arms or disarms a one-shot alarm set to fire one day after the call,
 * using the boolean start extra to choose. Both paths build the same explicit broadcast intent to
 * EventReceiver with request code 7, so the PendingIntent made when scheduling is the one found
 * again when cancelling. FLAG_CANCEL_CURRENT replaces any earlier pending alarm instead of adding
 * a second. FLAG_NO_CREATE turns cancelling into a no-op when nothing was scheduled.
 */
package com.pax.vas.stacklytics.event.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.pax.vas.stacklytics.event.receiver.EventReceiver;

public class AlarmService extends IntentService {
    // 86400000, 1 day
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static final int REQUEST_CODE = 7;
    public static final String EXTRA_START = "start";

    public AlarmService() {
        super("AlarmService");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, AlarmService.class);
    }

    /**
     * 设置闹钟
     */
    private void scheduleAlarm() {
        Intent intent = buildReceiverIntent(this);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // From API 19 the system may defer and batch plain set alarms, so setExact keeps the exact
        // trigger time; before 19, set was already exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //如果 API level 是 大于等于 19 的话
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, ONE_DAY + System.currentTimeMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, ONE_DAY + System.currentTimeMillis(), pendingIntent);
        }
    }

    private void cancelAlarm() {
        Intent intent = buildReceiverIntent(this);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        // Null means no PendingIntent with this intent and request code exists, so there is
        // nothing to cancel.
        if (pendingIntent == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Also cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup returns null
        // instead of a stale token.
        pendingIntent.cancel();
    }

    private Intent buildReceiverIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(EventReceiver.ACTION);
        intent.setClass(context, EventReceiver.class);
        return intent;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing extra reads as false, so any intent sent without start=true cancels the
            // alarm.
            boolean start = intent.getBooleanExtra(EXTRA_START, false);
            if (start) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }
        }
    }
}
