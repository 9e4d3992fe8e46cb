/*
 * Chooses the sender that ACRA uses. With INTERNET permission, it builds an HttpReportSender from
 * the configured HTTP method and report type, taking the listener and custom packer from the
 * Stackly singleton. Without that permission, it logs an error and returns a NullSender.
 */
package com.pax.vas.stacklytics.sender;

import android.Manifest;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pax.vas.stackly.reporter.Stackly;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;
import org.acra.util.PackageManagerWrapper;

public class ErrorReportSenderFactory implements ReportSenderFactory {

    public static final String TAG = "ErrorReportSenderFactory";

    @NonNull
    @Override
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        if(new PackageManagerWrapper(context).hasPermission(Manifest.permission.INTERNET)) {
            // A null mapping makes HttpReportSender key form fields by enum name, and a null
            // listener from Stackly is replaced with DefaultReportSenderListener.
            return new HttpReportSender(config
                    , config.httpMethod()
                    , config.reportType()
                    , null
                    , Stackly.INSTANCE.getReportSenderListener()
                    , Stackly.INSTANCE.getCustomPackData());
        } else {
            Log.e(TAG, context.getPackageName() + " should be granted permission "
                    + Manifest.permission.INTERNET);
            return new NullSender();
        }
    }
}
