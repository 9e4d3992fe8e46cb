/*
 * Gives each Robolectric test a fresh SDK and a local back end. setUpApp starts a MockWebServer,
 * puts the access key and version 1.2.3 (code 7) into the app's package info, and resets the SDK's
 * static singletons. Tests then build the SDK through stackly(), which points it at that server,
 * and run work that must leave the main thread through offMain. takeCrashReport and reportPart
 * read back what the SDK uploaded. tearDownApp puts back the default uncaught-exception handler
 * and stops the worker and the server.
 */
package com.pax.vas.stackly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import app.cache.StacklyDatabase;
import app.config.StartAnalysisHolder;

import com.pax.vas.stackly.event.service.EventService;
import com.pax.vas.stackly.reporter.Stackly;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stackly.core.internal.impl.event.sender.EventSenderHolder;

/**
 * An app with its access key in its meta-data, a fresh SDK, and MockWebServer as the back end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StacklyTestBase {

    /**
     * Stored under the Stackly_Access_Key meta-data entry by setUpApp.
     */
    public static final String ACCESS_KEY = "key-1";
    /**
     * The form URI given in stackly() has no path, so every crash report the tests accept must
     * arrive at exactly this path.
     */
    public static final String CRASH_PATH = "/pdc/stacklytics/api/app_client/crash_report";

    public MockWebServer server;
    public Application app;
    /**
     * Captured before any init, because ACRA.init replaces the default handler with its
     * ErrorReporter.
     */
    public Thread.UncaughtExceptionHandler previousHandler;
    /**
     * A single thread, so offMain calls run one after another in the order the test makes them.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUpApp() throws Exception {
        server = new MockWebServer();
        QueueDispatcher dispatcher = new QueueDispatcher();
        // With fail-fast set, an empty queue answers every request at once with this default 200
        // response, so uploads succeed without any responses being enqueued.
        dispatcher.setFailFast(new MockResponse());
        server.setDispatcher(dispatcher);
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Robolectric returns the live PackageInfo here, so these edits are what later
        // getPackageInfo calls in the SDK see.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("Stackly_Access_Key", ACCESS_KEY);
        info.versionName = "1.2.3";
        info.versionCode = 7;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Each of these is static and would otherwise carry over from the previous test.
        // ACRA.config must go back to null because ACRA.init treats a non-null config as already
        // initialised and returns without doing anything.
        Stackly.INSTANCE = new Stackly();
        ACRA.config = null;
        ACRA.errorReporter = new ErrorReporter();
        StartAnalysisHolder.analysis = new StartAnalysisHolder.StartAnalysis();
        EventSenderHolder.sender = new EventSenderHolder.EventSender();
        StacklyDatabase.instance = null;
    }

    @After
    public void tearDownApp() throws Exception {
        // Runs even when a test fails, so a handler installed by one test's init does not stay in
        // place for the next.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // shutdownNow interrupts an offMain task that is still running.
        worker.shutdownNow();
        server.shutdown();
    }

    /**
     * Stackly as an app configures it, pointed at the mock server, watchers off.
     */
    public Stackly stackly() {
        // Both watchers are off here so that a test only sees the reports it turns on;
        // WatchersTest switches them back on.
        return Stackly.getInstance().install(app)
                .setSecret("user-1")
                .setAlias("alias-1")
                .setFormUri("http://" + server.getHostName() + ":" + server.getPort())
                .watchANR(false)
                .watchNative(false);
    }

    /**
     * Runs the work on a worker thread, off the main thread, and waits for it.
     */
    public <T> T offMain(Callable<T> work) throws Exception {
        // Waits at most 30 seconds and throws TimeoutException after that. An exception thrown by
        // the work comes out wrapped in ExecutionException. Off the main looper,
        // ACRA.offMainThread runs its work inline, so anything the SDK records is already stored
        // when this returns.
        return worker.submit(work).get(30, TimeUnit.SECONDS);
    }

    /**
     * Runs the intent through EventService as Android would, on this thread.
     */
    public static void runEventService(Intent intent) {
        // onHandleIntent is called directly after create(), so the intent's work finishes before
        // this method returns.
        Robolectric.buildService(EventService.class, intent).create().get().onHandleIntent(intent);
    }

    public RecordedRequest takeCrashReport() throws InterruptedException {
        // Each call takes one request off the server's queue. A null result means nothing arrived
        // within 15 seconds.
        RecordedRequest request = server.takeRequest(15, TimeUnit.SECONDS);
        assertNotNull("no report reached the server", request);
        assertEquals(CRASH_PATH, request.getPath());
        return request;
    }

    /**
     * @return the clientCrashReport part of a multipart report
     */
    public static JSONArray reportPart(RecordedRequest request) throws Exception {
        // readUtf8 drains the recorded body, so a request can be parsed only once.
        String body = request.getBody().readUtf8();
        int name = body.indexOf("name=\"clientCrashReport\"");
        // The part's content starts after the blank line ending its headers. For example, if that
        // CRLF CRLF is found at index 150, the content starts at 154.
        int start = body.indexOf("\r\n\r\n", name) + 4;
        // The content ends just before the next boundary line, which starts with CRLF followed by
        // two dashes.
        return new JSONArray(body.substring(start, body.indexOf("\r\n--", start)));
    }
}
