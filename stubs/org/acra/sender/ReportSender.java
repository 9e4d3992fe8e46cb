// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.sender;

import android.content.Context;

import org.acra.collector.CrashReportData;

public interface ReportSender {

    void send(Context context, CrashReportData report) throws ReportSenderException;
}
