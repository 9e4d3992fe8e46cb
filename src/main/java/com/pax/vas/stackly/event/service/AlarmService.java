/*
 * Schedules or cancels a one-shot wakeup alarm that broadcasts to EventReceiver one day later, and
 * the start extra on each request picks which. Both paths build the same broadcast intent with
 * request code 7, so the cancel lookup finds the alarm scheduled earlier.
 */
package com.pax.vas.stackly.event.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.Nullable;

import com.pax.vas.stackly.event.receiver.EventReceiver;

public class AlarmService extends IntentService {

    public static final int REQUEST_CODE = 7;

    public static final String EXTRA_START = "start";

    public AlarmService() {
        super("AlarmService");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AlarmService.class);
    }

    private void scheduleAlarm() {
        Intent intent = createBroadcastIntent(this);
        // FLAG_CANCEL_CURRENT drops any matching pending intent, so a new schedule replaces the
        // previous alarm and does not add a second one.
        PendingIntent pi = PendingIntent.getBroadcast(this, REQUEST_CODE,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long interval = AlarmManager.INTERVAL_DAY;
        // one-shot alarm that fires one interval from now
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + interval, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + interval, pi);
        }
    }

    private void cancelAlarm() {
        Intent intent = createBroadcastIntent(this);
        // FLAG_NO_CREATE returns null when no matching intent is pending, and then there is
        // nothing to cancel.
        PendingIntent pi = PendingIntent.getBroadcast(
                this, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
        if (pi != null) {
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi);
            pi.cancel();
        }
    }


    private Intent createBroadcastIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(EventReceiver.EVENT_ACTION);
        intent.setClass(context, EventReceiver.class);
        return intent;
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // A missing extra reads as false, so such an intent cancels the alarm.
            boolean start = intent.getBooleanExtra(EXTRA_START, false);
            if (start) {
                scheduleAlarm();
            } else {
                cancelAlarm();
            }
        }
    }
}
