package com.pax.vas.stacklytics;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reports native crashes. The native crash handler (not part of this build) leaves a record,
 * nativewatch.txt, in the folder given to {@link #BreakPadInit(String)}: the crash on its first
 * line, the path of its log on the second. The next run reports it as a {@link NativeError}.
 */
public class BreakPad {

    public static final String TAG = "BreakPad";

    public static final String RECORD = "nativewatch.txt";

    public static String dumpPath;

    public static void BreakPadInit(String path) {
        dumpPath = path;
    }

    /**
     * Reports, off the main thread, a record left by an earlier run, then removes it so it is
     * reported once.
     */
    public static void startWatch(Application application) {
        final File record = new File(dumpPath, RECORD);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!record.isFile()) {
                    return;
                }
                String crash = null;
                try (BufferedReader reader = new BufferedReader(new FileReader(record))) {
                    crash = reader.readLine();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot read " + record, e);
                }
                ACRA.getErrorReporter().handleException(new NativeError(crash));
                if (!record.delete()) {
                    Log.w(TAG, "Cannot remove " + record);
                }
            }
        }, TAG).start();
    }
}
