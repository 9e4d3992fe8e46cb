package com.pax.vas.stacklytics.sender;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * ReportSender that doesn't send anything. Actually not totally true, it will send a warning message to the LogCat :-)
 *
 */
public final class NullSender implements ReportSender {

    public static final String TAG = "NullSender";
    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData report) throws ReportSenderException {
        // Drops the report. This only logs a warning and never throws.
        Log.w(TAG, "Pax Market Crash Reports will NOT be sent - no valid ReportSender is configured.");
    }
}
