// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

import com.pax.vas.stackly.bean.EventInfo;
import com.pax.vas.stackly.event.exception.EventFailedException;
import com.pax.vas.stackly.event.service.EventService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stackly.core.internal.impl.event.sender.EventSenderHolder;

/**
 * Checks events against the fetched event configuration and hands the configured ones to
 * EventService.
 */
public class EventReporter {

    public void a(EventInfo eventInfo) throws EventFailedException {
        a(Collections.singletonList(eventInfo));
    }

    /**
     * @throws EventFailedException NOT_MATCH when no event is configured (none is sent),
     *                              PARTIAL_MATCH with the unconfigured ones after the others are sent
     */
    public void a(List<EventInfo> eventInfoList) throws EventFailedException {
        if (!ACRA.isInitialised()) {
            ACRA.log.d(ACRA.LOG_TAG, "ACRA is not initialised, events are dropped");
            return;
        }
        ArrayList<EventInfo> configured = new ArrayList<>();
        List<EventInfo> notConfigured = new ArrayList<>();
        for (EventInfo eventInfo : eventInfoList) {
            (EventSenderHolder.sender.isEnabled(eventInfo.eventId) ? configured : notConfigured).add(eventInfo);
        }
        if (configured.isEmpty()) {
            throw new EventFailedException(EventFailedException.EXCEPTION_NOT_MATCH,
                    EventFailedException.CODE_NOT_MATCH, eventInfoList);
        }
        ACRA.application.startService(EventService.createIntent(ACRA.application)
                .putParcelableArrayListExtra(EventService.EXTRA_EVENTS, configured)
                .putExtra(EventService.EXTRA_ALIAS, ACRA.config.alias()));
        if (!notConfigured.isEmpty()) {
            throw new EventFailedException(EventFailedException.EXCEPTION_PARTIAL_MATCH,
                    EventFailedException.CODE_PARTIAL_MATCH, notConfigured);
        }
    }
}
