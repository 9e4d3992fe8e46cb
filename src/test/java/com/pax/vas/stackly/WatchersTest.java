/*
 * Checks the ANR and native-crash watchers against the mock server. Before each test, a native
 * crash record is written into the app's files directory. After each test, that record is deleted
 * and every ANRWatchDog thread is interrupted, so no watcher outlives its test. Each test turns
 * one watcher on through stackly(), or none, and then reads what reached the server.
 */
package com.pax.vas.stackly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WatchersTest extends StacklyTestBase {

    public File record;

    @Before
    public void leaveNativeCrashRecord() throws Exception {
        record = new File("data/data/" + app.getPackageName() + "/files/nativewatch.txt");
        record.getParentFile().mkdirs();
        // The first line is the text the native report must contain. The second line names a log
        // file that does not exist.
        Files.write(record.toPath(), "SIGSEGV in libpay.so\n/missing/native.log\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopWatchDogs() {
        record.delete();
        // Interrupting only asks the watchdog to stop, so watchDogRuns counts an interrupted
        // thread as stopped.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ANRWatchDog")) {
                thread.interrupt();
            }
        }
    }

    private static boolean watchDogRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ANRWatchDog") && thread.isAlive() && !thread.isInterrupted()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void blockedMainThreadIsReportedAsAnr() throws Exception {
        record.delete();
        // init runs on the main looper thread. The test then blocks that thread in
        // takeCrashReport, so the watchdog sees the main thread as stuck. The reported trace
        // therefore holds this test method's frame.
        stackly().watchANR(true).init();

        JSONObject report = reportPart(takeCrashReport()).getJSONObject(0);
        assertEquals("ANR", report.getString("STACK_TYPE"));
        assertTrue(report.getString("STACK_TRACE").contains("blockedMainThreadIsReportedAsAnr"));
        // The main thread stays blocked for six more seconds, and still no second report may
        // arrive.
        assertNull("one report per blocked spell", server.takeRequest(6, TimeUnit.SECONDS));
    }

    @Test
    public void nativeCrashRecordIsReportedOnce() throws Exception {
        stackly().watchNative(true).init();

        JSONObject report = reportPart(takeCrashReport()).getJSONObject(0);
        assertEquals("NATIVE", report.getString("STACK_TYPE"));
        assertTrue(report.getString("STACK_TRACE").contains("SIGSEGV in libpay.so"));
        // Polls up to 50 times at 100 ms, about 5 seconds, for the SDK to delete the record once
        // it has been reported.
        for (int i = 0; i < 50 && record.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(record.exists());
    }

    @Test
    public void watchersStayOffWhenDisabled() throws Exception {
        stackly().init();

        // With both watchers off, no watchdog thread runs, no request arrives within 2 seconds,
        // and the native record stays untouched.
        assertFalse(watchDogRuns());
        assertNull(server.takeRequest(2, TimeUnit.SECONDS));
        assertTrue(record.exists());
    }
}
