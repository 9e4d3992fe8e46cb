/*
 * Robolectric tests of the analytics event path. Init fetches the event configuration; events it
 * enables are handed to EventService and uploaded with the alias and terminal id, and others are
 * refused with error codes. An upload answer asking for an update triggers a new fetch, and the
 * daily refresh alarm is set while any event is enabled and cancelled when none is. Started
 * services are only recorded, so each test takes the intent and runs it itself.
 */
package com.pax.vas.stackly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.pax.vas.stackly.bean.EventInfo;
import com.pax.vas.stackly.event.exception.EventFailedException;
import com.pax.vas.stackly.event.receiver.EventReceiver;
import com.pax.vas.stackly.event.service.AlarmService;
import com.pax.vas.stackly.event.service.EventService;
import com.pax.vas.stackly.reporter.Stackly;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class EventTest extends StacklyTestBase {

    public static final String CONFIG_PATH = "/pdc/stacklytics/api/app_client/event_config";
    /**
     * Enables pay and disables off, so one event is accepted and one refused.
     */
    public static final String ENABLED = "{\"terminalId\":5,\"eventList\":[{\"eventId\":\"pay\",\"status\":1},"
            + "{\"eventId\":\"off\",\"status\":0}]}";

    /**
     * Inits Stackly and runs the init pass it starts, answered with the given configuration.
     */
    private void initWithConfig(String config) throws Exception {
        stackly().init();
        server.enqueue(new MockResponse().setBody(config));
        // Running the init intent consumes the queued config; handleInit then starts AlarmService,
        // which each caller takes next.
        runEventService(nextStartedService(EventService.class));
        assertEquals(CONFIG_PATH, server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    private Intent nextStartedService(Class<?> service) {
        // Returns null when nothing further was started; the assert turns that into a named
        // failure.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(service.getSimpleName() + " was not started", intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void configuredEventIsUploadedWithItsAlias() throws Exception {
        initWithConfig(ENABLED);
        nextStartedService(AlarmService.class);

        // handleEvent only starts EventService with the events and the alias; the upload happens
        // when the test runs that intent.
        Stackly.handleEvent(new EventInfo("pay", Collections.singletonMap("amount", "12")));
        Intent send = nextStartedService(EventService.class);
        assertEquals("alias-1", send.getStringExtra(EventService.EXTRA_ALIAS));
        runEventService(send);

        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        // terminalId=5 comes from the fetched configuration.
        assertEquals("/pdc/stacklytics/api/app_client/event?terminalId=5", upload.getPath());
        assertEquals(ACCESS_KEY, upload.getHeader("access-key"));
        JSONObject body = new JSONObject(upload.getBody().readUtf8());
        assertEquals("alias-1", body.getString("alias"));
        JSONObject event = body.getJSONArray("events").getJSONObject(0);
        assertEquals("pay", event.getString("eventId"));
        assertTrue(event.getLong("eventTime") > 0);
        assertEquals("12", event.getJSONObject("param").getString("amount"));
    }

    @Test
    public void unconfiguredEventsAreRefused() throws Exception {
        initWithConfig(ENABLED);
        nextStartedService(AlarmService.class);
        try {
            // A configured but disabled event throws CODE_NOT_MATCH and starts no service.
            Stackly.handleEvent(new EventInfo("off", null));
            fail("a disabled event was accepted");
        } catch (EventFailedException e) {
            assertEquals(EventFailedException.CODE_NOT_MATCH, e.getErrCode());
        }
        assertNull(shadowOf(app).getNextStartedService());

        EventInfo pay = new EventInfo("pay", null);
        EventInfo unknown = new EventInfo("unknown", null);
        try {
            // In a mixed list the matching events are still sent, while the exception carries
            // CODE_PARTIAL_MATCH and lists only the unmatched ones.
            Stackly.handleEvent(Arrays.asList(pay, unknown));
            fail("an unconfigured event was accepted");
        } catch (EventFailedException e) {
            assertEquals(EventFailedException.CODE_PARTIAL_MATCH, e.getErrCode());
            assertNotEquals(EventFailedException.CODE_SIZE_LIMIT, e.getErrCode());
            assertEquals(Collections.singletonList(unknown), e.getNotMatchList());
        }
        Intent send = nextStartedService(EventService.class);
        assertEquals(Collections.singletonList(pay), send.getParcelableArrayListExtra(EventService.EXTRA_EVENTS));
    }

    @Test
    public void uploadAskingForUpdateFetchesConfigAgain() throws Exception {
        initWithConfig(ENABLED);
        nextStartedService(AlarmService.class);
        Stackly.handleEvent(new EventInfo("pay", null));
        // Two answers are queued in order: the upload asks for an update, and the refetch returns
        // an empty list, so handleInit starts AlarmService with EXTRA_START false.
        server.enqueue(new MockResponse().setBody("{\"needUpdate\":true}"));
        server.enqueue(new MockResponse().setBody("{\"terminalId\":5,\"eventList\":[]}"));
        runEventService(nextStartedService(EventService.class));

        // Discards the upload request, so the next one taken is the refetch.
        server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(CONFIG_PATH, server.takeRequest(5, TimeUnit.SECONDS).getPath());
        Intent alarm = nextStartedService(AlarmService.class);
        assertFalse(alarm.getBooleanExtra(AlarmService.EXTRA_START, true));
    }

    @Test
    public void dailyRefreshIsScheduledWhileEventsAreEnabled() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        initWithConfig(ENABLED);
        Intent schedule = nextStartedService(AlarmService.class);
        assertTrue(schedule.getBooleanExtra(AlarmService.EXTRA_START, false));
        // onHandleIntent is called directly so AlarmService sets the alarm; it must fire about a
        // day later, allowing a minute for test run time.
        Robolectric.buildService(AlarmService.class, schedule).create().get().onHandleIntent(schedule);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > AlarmManager.INTERVAL_DAY - 60000);

        // The alarm's broadcast starts EventService with the init flag, a full refetch.
        new EventReceiver().onReceive(app, new Intent(EventReceiver.EVENT_ACTION));
        Intent refresh = nextStartedService(EventService.class);
        assertTrue(refresh.getBooleanExtra(EventService.EXTRA_INIT, false));
        // This refresh enables no event, so the alarm must be cancelled.
        server.enqueue(new MockResponse().setBody("{\"terminalId\":5,\"eventList\":[{\"eventId\":\"off\",\"status\":0}]}"));
        runEventService(refresh);
        Intent cancel = nextStartedService(AlarmService.class);
        assertFalse(cancel.getBooleanExtra(AlarmService.EXTRA_START, true));
        Robolectric.buildService(AlarmService.class, cancel).create().get().onHandleIntent(cancel);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
