/*
 * Broadcast receiver that starts EventService with the init extra set to true for every broadcast
 * it gets, so the service runs the sender's init handling instead of sending events.
 */
package com.pax.vas.stacklytics.event.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pax.vas.stacklytics.event.service.EventService;

public class EventReceiver extends BroadcastReceiver {
    /**
     * AlarmService builds its alarm intent with this action and an explicit target class, which is
     * how the daily alarm reaches this receiver.
     */
    public static final String ACTION = "com.stackly.EVENT_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = EventService.newIntent(context);
        serviceIntent.putExtra(EventService.EXTRA_INIT, true);

        context.startService(serviceIntent);
    }
}
