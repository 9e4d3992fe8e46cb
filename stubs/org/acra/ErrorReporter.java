// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.acra.collections.ImmutableSet;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSenderFactory;
import org.json.JSONObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Builds reports from the configured fields and hands them to the configured senders. Before
 * ACRA#init its calls only log.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    public static final String INSTALLATION_ID = "acra.installation.id";

    public final Map<String, String> customData = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    public Thread.UncaughtExceptionHandler previousHandler;

    public void putCustomData(String key, String value) {
        if (!ACRA.isInitialised()) {
            ACRA.log.d(ACRA.LOG_TAG, "ACRA is not initialised, custom data " + key + " is dropped");
            return;
        }
        customData.put(key, value);
    }

    public void handleException(Throwable e) {
        handleException(e, null);
    }

    public void handleException(Throwable e, String comment) {
        report(e == null ? new Exception("Report requested by developer") : e, comment, false);
    }

    /**
     * Sends the report before handing the exception on to the handler that was there before.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        report(e, null, true);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }

    public void report(final Throwable e, final String comment, boolean wait) {
        if (!ACRA.isInitialised()) {
            ACRA.log.e(ACRA.LOG_TAG, "ACRA is not initialised, the report is dropped", e);
            return;
        }
        ACRA.offMainThread(new Runnable() {
            @Override
            public void run() {
                CrashReportData data = collect(e, comment);
                for (Class<? extends ReportSenderFactory> factory : ACRA.config.reportSenderFactoryClasses()) {
                    try {
                        factory.newInstance().create(ACRA.application, ACRA.config).send(ACRA.application, data);
                    } catch (Exception ex) {
                        ACRA.log.e(ACRA.LOG_TAG, "Sending the report failed", ex);
                    }
                }
            }
        }, wait);
    }

    public CrashReportData collect(Throwable e, String comment) {
        Context context = ACRA.application;
        CrashReportData data = new CrashReportData();
        Set<ReportField> fields = ACRA.config.getReportFields();
        if (fields.isEmpty()) {
            fields = new ImmutableSet<>(ACRAConstants.DEFAULT_REPORT_FIELDS);
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ex) {
            ACRA.log.e(ACRA.LOG_TAG, "No package info", ex);
        }
        File dataDir = context.getFilesDir();
        for (ReportField field : fields) {
            String value = null;
            switch (field) {
                case REPORT_ID:
                    value = UUID.randomUUID().toString();
                    break;
                case INSTALLATION_ID:
                    value = installationId(context);
                    break;
                case BUILD:
                    value = Build.FINGERPRINT;
                    break;
                case ANDROID_VERSION:
                    value = Build.VERSION.RELEASE;
                    break;
                case PHONE_MODEL:
                    value = Build.MODEL;
                    break;
                case APP_VERSION_CODE:
                    value = packageInfo == null ? null : String.valueOf(packageInfo.versionCode);
                    break;
                case APP_VERSION_NAME:
                    value = packageInfo == null ? null : packageInfo.versionName;
                    break;
                case PACKAGE_NAME:
                    value = context.getPackageName();
                    break;
                case TOTAL_MEM_SIZE:
                    value = String.valueOf(dataDir.getTotalSpace());
                    break;
                case AVAILABLE_MEM_SIZE:
                    value = String.valueOf(dataDir.getUsableSpace());
                    break;
                case CUSTOM_DATA:
                    Map<String, String> pairs;
                    synchronized (customData) {
                        pairs = new LinkedHashMap<>(customData);
                    }
                    if (comment != null) {
                        pairs.put("comment", comment);
                    }
                    value = new JSONObject(pairs).toString();
                    break;
                case STACK_TRACE:
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    value = trace.toString();
                    break;
                case STACK_TRACE_HASH:
                    value = stackTraceHash(e);
                    break;
                default:
                    break;
            }
            if (value != null) {
                data.put(field, value);
            }
        }
        return data;
    }

    /**
     * A hash of the classes and frames of the throwable and its causes, without messages and line
     * numbers, so the same fault gives the same hash.
     */
    public static String stackTraceHash(Throwable e) {
        StringBuilder sb = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            sb.append(t.getClass().getName()).append('\n');
            for (StackTraceElement frame : t.getStackTrace()) {
                sb.append(frame.getClassName()).append('.').append(frame.getMethodName()).append('\n');
            }
        }
        return Integer.toHexString(sb.toString().hashCode());
    }

    /**
     * This stub keeps the installation ID in the shared preferences named by the configuration,
     * whereas ACRA keeps it in a file in the app's files folder.
     */
    public static String installationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ACRA.config.sharedPreferenceName(), Context.MODE_PRIVATE);
        String id = prefs.getString(INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALLATION_ID, id).apply();
        }
        return id;
    }
}
