/*
 * Worker-thread service that forwards work to the shared event sender. It first attaches itself as
 * the sender's context. Then it either runs the sender's init handling, when the init extra is
 * true, or passes the parcelled event list and alias to send. The attach step comes before both
 * branches, so the sender has a context on either path.
 */
package com.pax.vas.stacklytics.event.service;

import stackly.core.internal.impl.event.sender.EventSenderHolder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.pax.vas.stackly.bean.EventInfo;

import java.util.ArrayList;

public class EventService extends IntentService {

    public static final String EXTRA_ALIAS = "alias";
    public static final String EXTRA_EVENTS = "events";
    public static final String EXTRA_INIT = "init";

    public EventService() {
        super("EventService");
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, EventService.class);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // 初始化EventSender的Context
        EventSenderHolder.sender.attach(this);

        // 处理 init 请求
        boolean isInit = intent.getBooleanExtra(EXTRA_INIT, false);
        // An init request returns here, so any events or alias in the same intent are not sent.
        if (isInit) {
            EventSenderHolder.sender.handleInit();
            return;
        }

        // Either extra may be absent and then arrives as null; both are passed to send without
        // checks.
        ArrayList<EventInfo> events = intent.getParcelableArrayListExtra(EXTRA_EVENTS);
        String alias = intent.getStringExtra(EXTRA_ALIAS);

        // 处理传入的事件
        EventSenderHolder.sender.send(events, alias);
    }
}
