/*
 * Lets callers supply the JSON report text that HttpReportSender sends.
 */
package com.pax.vas.stacklytics.sender;

import org.acra.collector.CrashReportData;

/**
 * 捕获异常 打包成json字符串
 */
public interface PackReportData {

    String getReportContent(CrashReportData crashReportData);

}
