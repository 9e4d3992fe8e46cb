// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.pax.vas.stackly.event.service.EventService;

import org.acra.config.ACRAConfiguration;

/**
 * Entry point: keeps the application and configuration and hands out the reporters.
 */
public final class ACRA {

    public static final String LOG_TAG = "ACRA";

    public static boolean DEV_LOGGING = false;

    public static final ACRALog log = new ACRALog();

    public static Application application;

    public static ACRAConfiguration config;

    public static ErrorReporter errorReporter = new ErrorReporter();

    public static final EventReporter eventReporter = new EventReporter();

    public static final StartInfoReporter startInfoReporter = new StartInfoReporter();

    /**
     * Installs the error reporter as the default uncaught-exception handler and starts the event
     * service's init pass. A second call is ignored.
     */
    public static void init(Application app, ACRAConfiguration configuration) {
        if (isInitialised()) {
            log.d(LOG_TAG, "ACRA#init called more than once. Won't do anything more.");
            return;
        }
        application = app;
        config = configuration;
        errorReporter = new ErrorReporter();
        errorReporter.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(errorReporter);
        app.startService(EventService.createIntent(app).putExtra(EventService.EXTRA_INIT, true));
    }

    public static boolean isInitialised() {
        return config != null;
    }

    public static ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public static EventReporter getEventReporter() {
        return eventReporter;
    }

    public static StartInfoReporter getStartInfoReporter() {
        return startInfoReporter;
    }

    /**
     * Runs the work on a new thread when called on the main thread, else before returning.
     *
     * @param wait whether to wait for the new thread
     */
    static void offMainThread(Runnable work, boolean wait) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            work.run();
            return;
        }
        Thread thread = new Thread(work, LOG_TAG);
        thread.start();
        if (wait) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static final class ACRALog {

        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }
}
