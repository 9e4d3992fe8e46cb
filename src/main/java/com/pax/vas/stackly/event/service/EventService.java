/*
 * Runs event work on the IntentService worker thread: each intent either starts the shared
 * sender's initialisation or hands it the events list and alias taken from the extras.
 */
package com.pax.vas.stackly.event.service;

import stackly.core.internal.impl.event.sender.EventSenderHolder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pax.vas.stackly.bean.EventInfo;

import java.util.ArrayList;

public class EventService extends IntentService {

    public static final String EXTRA_EVENTS = "events";

    public static final String EXTRA_ALIAS = "alias";

    public static final String EXTRA_INIT = "init";

    public EventService() {
        super("EventService");
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, EventService.class);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Attach comes first on every intent, before handleInit or send.
        EventSenderHolder.sender.attach(this);

        boolean isInit = intent.getBooleanExtra(EXTRA_INIT, false);
        if (isInit) {
            EventSenderHolder.sender.handleInit();
        } else {
            // This is null when the intent has no events extra, and it is passed on unchanged.
            ArrayList<EventInfo> infoList = intent.getParcelableArrayListExtra(EXTRA_EVENTS);
            String alias = intent.getStringExtra(EXTRA_ALIAS);
            EventSenderHolder.sender.send(infoList, alias);
        }
    }
}
