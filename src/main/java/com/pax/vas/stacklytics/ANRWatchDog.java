package com.pax.vas.stacklytics;

import android.os.Handler;
import android.os.Looper;

import org.acra.ACRA;

/**
 * Posts a tick to the main thread and reports an {@link ANRError} when the tick has not run
 * within the timeout: once per blocked spell, then it watches again.
 */
public class ANRWatchDog extends Thread {

    public static final long ANR_TIMEOUT = 5000;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile boolean ticked = true;

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticked = true;
        }
    };

    public ANRWatchDog() {
        super("ANRWatchDog");
        setDaemon(true);
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            if (ticked) {
                ticked = false;
                reported = false;
                mainHandler.post(ticker);
            }
            try {
                Thread.sleep(ANR_TIMEOUT);
            } catch (InterruptedException e) {
                return;
            }
            if (!ticked && !reported) {
                reported = true;
                ACRA.getErrorReporter().handleException(new ANRError("Application Not Responding for at least "
                        + ANR_TIMEOUT + " ms", Looper.getMainLooper().getThread().getStackTrace()));
            }
        }
    }
}
