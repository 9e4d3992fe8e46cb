// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

public final class ACRAConstants {

    /**
     * The fields of a report whose configuration names none.
     */
    public static final ReportField[] DEFAULT_REPORT_FIELDS = {
            ReportField.REPORT_ID, ReportField.INSTALLATION_ID, ReportField.BUILD,
            ReportField.ANDROID_VERSION, ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
            ReportField.PACKAGE_NAME, ReportField.PHONE_MODEL, ReportField.TOTAL_MEM_SIZE,
            ReportField.AVAILABLE_MEM_SIZE, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE,
            ReportField.STACK_TRACE_HASH
    };
}
