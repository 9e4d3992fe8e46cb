// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageManagerWrapper {

    public final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    public boolean hasPermission(String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
