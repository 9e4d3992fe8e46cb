/*
 * Implements the listener as logging only: each send stage writes a debug or error log line, but
 * only when ACRA developer logging is enabled. HttpReportSender installs this listener whenever it
 * is given none.
 */
package com.pax.vas.stacklytics.sender;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;

public class DefaultReportSenderListener implements ReportSenderListener<CrashReportData> {

    public static final String TAG = "DefaultReportSenderListener";

    @Override
    public void onSendStart() {
        if(ACRA.DEV_LOGGING) {
            ACRA.log.d(TAG, "Default ReportSenderListener onSendStart.");
        }
    }

    @Override
    public void onSendCompleted() {
        if(ACRA.DEV_LOGGING) {
            ACRA.log.d(TAG, "Default ReportSenderListener onSendCompleted.");
        }
    }

    @Override
    public void onSendError(Throwable e) {
        if(ACRA.DEV_LOGGING) {
            ACRA.log.e(TAG, ">>> Default ReportSenderListener onSendError.", e);
        }
    }

    @Override
    public boolean bypass(CrashReportData crashReportData) {
        // Returning false lets every report be sent.
        return false;
    }


}
