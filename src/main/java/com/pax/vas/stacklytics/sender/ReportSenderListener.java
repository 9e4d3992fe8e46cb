/*
 * Callbacks that HttpReportSender invokes around sending; returning true from bypass skips the
 * report.
 */
package com.pax.vas.stacklytics.sender;

public interface ReportSenderListener<T> {

    void onSendStart();
    boolean bypass(T crashReportData);
    void onSendCompleted();
    void onSendError(Throwable e);
}
