// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

/**
 * The fields of a report.
 */
public enum ReportField {
    REPORT_ID,
    INSTALLATION_ID,
    BUILD,
    ANDROID_VERSION,
    APP_VERSION_CODE,
    APP_VERSION_NAME,
    PACKAGE_NAME,
    PHONE_MODEL,
    TOTAL_MEM_SIZE,
    AVAILABLE_MEM_SIZE,
    CUSTOM_DATA,
    STACK_TRACE,
    STACK_TRACE_HASH,
    STACK_TYPE,
    LOG_FILE
}
