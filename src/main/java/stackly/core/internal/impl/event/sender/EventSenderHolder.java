package stackly.core.internal.impl.event.sender;

import android.content.Context;
import android.util.Log;

import app.net.ApiClient;

import com.pax.vas.stackly.bean.EventInfo;
import com.pax.vas.stackly.event.bean.ConfigEventDto;
import com.pax.vas.stackly.event.bean.ConfigEventResponseDto;
import com.pax.vas.stackly.event.bean.EventUploadDto;
import com.pax.vas.stackly.event.bean.EventUploadResponseDto;
import com.pax.vas.stackly.event.service.AlarmService;

import java.io.IOException;
import java.util.List;

/**
 * Holds the process's event sender: it fetches the event configuration, keeps it, and uploads
 * events. Its calls block, so they run on EventService's worker thread.
 */
public class EventSenderHolder {

    public static final String TAG = "EventSender";

    public static EventSender sender = new EventSender();

    public static class EventSender {

        public Context context;

        /**
         * The last configuration fetched; null until a fetch succeeds.
         */
        public volatile ConfigEventResponseDto config;

        public void attach(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Fetches and keeps the configuration, then schedules the daily refresh when an event is
         * enabled, or cancels it when none is.
         */
        public void handleInit() {
            try {
                ConfigEventResponseDto body = ApiClient.instance.fetchConfig().execute().body();
                if (body == null) {
                    return;
                }
                config = body;
                boolean anyEnabled = false;
                if (body.eventList != null) {
                    for (ConfigEventDto event : body.eventList) {
                        anyEnabled |= event.isEnable();
                    }
                }
                context.startService(AlarmService.createIntent(context)
                        .putExtra(AlarmService.EXTRA_START, anyEnabled));
            } catch (IOException e) {
                Log.e(TAG, "Fetching the event config failed", e);
            }
        }

        /**
         * Uploads the events; an answer asking for an update fetches the configuration again.
         */
        public void send(List<EventInfo> events, String alias) {
            ConfigEventResponseDto current = config;
            Long terminalId = current == null ? null : current.terminalId;
            try {
                EventUploadResponseDto body = ApiClient.instance
                        .uploadEvent(terminalId, new EventUploadDto(alias, events)).execute().body();
                if (body != null && Boolean.TRUE.equals(body.needUpdate())) {
                    handleInit();
                }
            } catch (IOException e) {
                Log.e(TAG, "Uploading events failed", e);
            }
        }

        /**
         * @return whether the kept configuration has the event enabled
         */
        public boolean isEnabled(String eventId) {
            ConfigEventResponseDto current = config;
            if (current == null || current.eventList == null) {
                return false;
            }
            for (ConfigEventDto event : current.eventList) {
                if (event.eventId != null && event.eventId.equals(eventId) && event.isEnable()) {
                    return true;
                }
            }
            return false;
        }
    }
}
