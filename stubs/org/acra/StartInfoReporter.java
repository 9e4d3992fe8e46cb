// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra;

import android.content.Context;
import android.content.pm.PackageInfo;

import app.cache.StacklyDatabase;
import app.cache.entity.StartupInfoEntity;
import app.config.StartAnalysisHolder;

/**
 * Records an app start in TB_STARTUP_INFO, off the main thread, unless start analysis is
 * disabled.
 */
public class StartInfoReporter {

    public void a() {
        if (!ACRA.isInitialised() || StartAnalysisHolder.analysis.isDisabled()) {
            return;
        }
        final Context context = ACRA.application;
        ACRA.offMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    StartupInfoEntity info = new StartupInfoEntity();
                    info.setAlias(ACRA.config.alias());
                    info.setStartTime(System.currentTimeMillis());
                    info.setVersionName(packageInfo.versionName);
                    info.setVersionCode((long) packageInfo.versionCode);
                    StacklyDatabase.getInstance(context).startupInfoDao().insertStartup(info);
                } catch (Exception e) {
                    ACRA.log.e(ACRA.LOG_TAG, "Recording the app start failed", e);
                }
            }
        }, false);
    }
}
