/*
 * Turns every broadcast it gets, such as AlarmService's alarm, into a start of EventService.
 */
package com.pax.vas.stackly.event.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pax.vas.stackly.event.service.EventService;

public class EventReceiver extends BroadcastReceiver {

    public static final String EVENT_ACTION = "com.stackly.EVENT_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = EventService.createIntent(context);
        // The init flag makes EventService call handleInit instead of sending events.
        serviceIntent.putExtra(EventService.EXTRA_INIT, true);
        context.startService(serviceIntent);
    }
}
