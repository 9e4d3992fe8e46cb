// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.util;

import android.content.Context;
import android.provider.Settings;

public final class ReportUtils {

    /**
     * @return the device's Android ID, or null when it has none
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
