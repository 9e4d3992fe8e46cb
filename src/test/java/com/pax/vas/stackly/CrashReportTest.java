/*
 * Robolectric tests of crash reporting against a mock web server. They cover init wiring, the
 * multipart crash report and its JSON fields, manual reports with custom data, custom packers, the
 * order of the sender listener's callbacks, init preconditions and repeated init. The signature on
 * each request is checked by recomputing it independently.
 */
package com.pax.vas.stackly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.provider.Settings;

import app.net.ApiClient;

import com.pax.vas.stackly.event.service.EventService;
import com.pax.vas.stackly.reporter.Stackly;
import com.pax.vas.stacklytics.sender.HttpException;
import com.pax.vas.stacklytics.sender.HttpReportSender;
import com.pax.vas.stacklytics.sender.ReportSenderListener;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.HttpSender;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * server, app, ACCESS_KEY, CRASH_PATH and the helpers stackly(), runEventService, takeCrashReport
 * and reportPart are inherited from StacklyTestBase.
 */
public class CrashReportTest extends StacklyTestBase {

    @Test
    public void initConfiguresReportingAndFetchesEventConfig() throws Exception {
        // init installs the error reporter as the default uncaught-exception handler and starts
        // EventService with the init flag; the config fetch happens only when the test runs that
        // intent.
        stackly().init();

        assertTrue(Stackly.getInstance().isInitialised());
        assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EventService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra(EventService.EXTRA_INIT, false));

        // The answer is queued before the service runs, so the fetch receives an empty event list.
        server.enqueue(new MockResponse().setBody("{\"terminalId\":5,\"eventList\":[]}"));
        runEventService(started);
        // The timeout keeps a missing request from hanging the test; takeRequest then returns null
        // and the path check fails.
        RecordedRequest fetch = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/pdc/stacklytics/api/app_client/event_config", fetch.getPath());
        assertSigned(fetch);
    }

    @Test
    public void uncaughtExceptionIsSentAsMultipartReport() throws Exception {
        stackly().init();
        // The exception escapes a background thread and reaches the default handler installed by
        // init, which sends the report; join waits for that thread to end.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        RecordedRequest request = takeCrashReport();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        assertSigned(request);
        JSONObject report = reportPart(request).getJSONObject(0);
        // The JSON report must carry STACK_TYPE CRASH, OS_TYPE android, COUNT 1, a non-empty HASH
        // and DEVICE_MODEL instead of PHONE_MODEL; CUSTOM_DATA is JSON text, {} when nothing was
        // put.
        assertTrue(report.getString("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("CRASH", report.getString("STACK_TYPE"));
        assertEquals("android", report.getString("OS_TYPE"));
        assertEquals(1, report.getInt("COUNT"));
        assertFalse(report.getString("HASH").isEmpty());
        assertTrue(report.has("DEVICE_MODEL"));
        assertTrue(report.has("OS_VERSION"));
        assertFalse(report.has("PHONE_MODEL"));
        assertEquals("{}", report.getString("CUSTOM_DATA"));

        // The sender is also driven directly with a hand-built report. With PUT, the report id is
        // appended to the crash path, so r-1 gives CRASH_PATH/r-1.
        CrashReportData data = new CrashReportData();
        data.put(ReportField.REPORT_ID, "r-1");
        data.put(ReportField.STACK_TRACE, "java.lang.Error");
        data.put(ReportField.CUSTOM_DATA, "{}");
        new HttpReportSender(ACRA.config, HttpSender.Method.PUT, HttpSender.Type.JSON, null, null, null).send(app, data);
        RecordedRequest put = server.takeRequest(15, TimeUnit.SECONDS);
        assertEquals("PUT", put.getMethod());
        assertEquals(CRASH_PATH + "/r-1", put.getPath());
    }

    @Test
    public void manualReportsAndCustomDataReachTheServer() throws Exception {
        // Custom data put before init and after it both end up in CUSTOM_DATA.
        stackly().putCustomErrorReportData("shop", "42").init();
        Stackly.getInstance().putCustomErrorReportData("till", "3");
        assertTrue(Stackly.getInstance().containsCustomDataKey("shop"));

        // With no argument, a plain java.lang.Exception is reported.
        Stackly.handleException();
        JSONObject plain = reportPart(takeCrashReport()).getJSONObject(0);
        assertTrue(plain.getString("STACK_TRACE").startsWith("java.lang.Exception"));
        JSONObject custom = new JSONObject(plain.getString("CUSTOM_DATA"));
        assertEquals("42", custom.getString("shop"));
        assertEquals("3", custom.getString("till"));

        Stackly.handleException(new ArithmeticException("div"));
        JSONObject given = reportPart(takeCrashReport()).getJSONObject(0);
        assertTrue(given.getString("STACK_TRACE").startsWith("java.lang.ArithmeticException: div"));

        // The comment lands in CUSTOM_DATA under comment, and HASH equals that of the earlier
        // report of an equal exception even though a comment was added.
        Stackly.handleException(new ArithmeticException("div"), "checkout");
        JSONObject commented = reportPart(takeCrashReport()).getJSONObject(0);
        assertEquals("checkout", new JSONObject(commented.getString("CUSTOM_DATA")).getString("comment"));
        assertEquals("the same fault gives the same hash", given.getString("HASH"), commented.getString("HASH"));
    }

    @Test
    public void customPackerBatchIsSentWithTypes() throws Exception {
        // The packer replaces the default JSON with its own two-element array, the second
        // embedding the report's STACK_TRACE_HASH; every element must still get STACK_TYPE and
        // OS_TYPE after packing.
        stackly().setCustomPackData(data -> "[{\"STACK_TRACE\":\"a\",\"CUSTOM_DATA\":{}},"
                + "{\"STACK_TRACE\":\"" + data.getProperty(ReportField.STACK_TRACE_HASH) + "\",\"CUSTOM_DATA\":{}}]").init();
        Stackly.handleException(new RuntimeException("packed"));

        JSONArray batch = reportPart(takeCrashReport());
        assertEquals(2, batch.length());
        for (int i = 0; i < batch.length(); i++) {
            assertEquals("CRASH", batch.getJSONObject(i).getString("STACK_TYPE"));
            assertEquals("android", batch.getJSONObject(i).getString("OS_TYPE"));
        }
    }

    @Test
    public void listenerSeesStartCompletionErrorAndBypass() throws Exception {
        // Callbacks queue their name, or the throwable on error, so their order can be checked
        // from this thread with timed polls.
        BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
        // A one-element array lets the anonymous listener read a flag the test flips later.
        boolean[] bypass = {false};
        stackly().setReportSenderListener(new ReportSenderListener<CrashReportData>() {
            public void onSendStart() {
                calls.add("start");
            }

            public boolean bypass(CrashReportData data) {
                calls.add("bypass");
                return bypass[0];
            }

            public void onSendCompleted() {
                calls.add("completed");
            }

            public void onSendError(Throwable e) {
                calls.add(e);
            }
        }).init();

        Stackly.handleException(new RuntimeException("ok"));
        // For a successful send the order is start, bypass, completed.
        assertEquals("start", calls.poll(10, TimeUnit.SECONDS));
        assertEquals("bypass", calls.poll(10, TimeUnit.SECONDS));
        assertEquals("completed", calls.poll(10, TimeUnit.SECONDS));
        takeCrashReport();

        // A 500 answer must reach onSendError as an HttpException rather than completion; the two
        // polls before it discard start and bypass.
        server.enqueue(new MockResponse().setResponseCode(500));
        Stackly.handleException(new RuntimeException("refused"));
        calls.poll(10, TimeUnit.SECONDS);
        calls.poll(10, TimeUnit.SECONDS);
        Object error = calls.poll(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(error), error instanceof HttpException);
        takeCrashReport();

        // With bypass true, the send stops after bypass: no completion, no error and no request
        // arrive within 1 s.
        bypass[0] = true;
        Stackly.handleException(new RuntimeException("skipped"));
        calls.poll(10, TimeUnit.SECONDS);
        assertEquals("bypass", calls.poll(10, TimeUnit.SECONDS));
        assertNull(calls.poll(1, TimeUnit.SECONDS));
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    @Test
    public void initRequiresApplicationUserAndAliasOrAndroidId() {
        // Each missing piece (install, secret, app key metadata, then alias with no android id)
        // makes init throw a RuntimeException whose message names that piece.
        assertInitFails(new Stackly(), "install application");
        assertInitFails(new Stackly().install(app), "not login");
        // The package metadata is swapped first for a bundle without the app key and then for
        // null; both fail, and the original bundle is put back.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        Bundle keyed = info.metaData;
        info.metaData = new Bundle();
        info.metaData.putString("Stackly_Channel", "store");
        assertInitFails(new Stackly().install(app).setSecret("user-1").setAlias("alias-1"), "set appKey");
        info.metaData = null;
        assertInitFails(new Stackly().install(app).setSecret("user-1").setAlias("alias-1"), "set appKey");
        info.metaData = keyed;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertInitFails(new Stackly().install(app).setSecret("user-1"), "set alias");
        // None of the failed inits may have initialised ACRA.
        assertFalse(ACRA.isInitialised());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // The singleton is replaced so that this init starts from a fresh instance.
        Stackly.INSTANCE = new Stackly();
        Stackly.getInstance().install(app).setSecret("user-1").watchANR(false).watchNative(false).init();
        // With no alias set, init takes the android id as the alias.
        assertEquals("android-id", ACRA.config.alias());
    }

    @Test
    public void bypassInitAndSecondInitAreIgnored() {
        // bypassInit(true) turns init into a no-op; the next init with false then succeeds.
        stackly().bypassInit(true).init();
        assertFalse(ACRA.isInitialised());

        stackly().bypassInit(false).init();
        assertTrue(ACRA.isInitialised());
        String baseUrl = ApiClient.instance.baseUrl;
        // A second init after a successful one is ignored, so the form URI set here must not
        // change ApiClient's base URL.
        stackly().setFormUri("http://localhost:1").init();
        assertEquals(baseUrl, ApiClient.instance.baseUrl);
    }

    /**
     * Passes only if init throws a RuntimeException containing the text. When init does not throw,
     * fail() throws an AssertionError, which is not a RuntimeException, so the catch does not
     * swallow it.
     */
    private static void assertInitFails(Stackly stackly, String message) {
        try {
            stackly.init();
            fail("init should fail: " + message);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    /**
     * Recomputes HMAC-SHA256 over the access key followed by the request's own timestamp header,
     * keyed with user-1, as lower-case two-digit hex per byte (0x0a gives 0a), and compares it
     * with the signature header.
     */
    private static void assertSigned(RecordedRequest request) throws Exception {
        assertEquals(ACCESS_KEY, request.getHeader("access-key"));
        assertEquals("30", request.getHeader("X-SDK-VERSION"));
        String timestamp = request.getHeader("timestamp");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("user-1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : mac.doFinal((ACCESS_KEY + timestamp).getBytes(StandardCharsets.UTF_8))) {
            expected.append(String.format("%02x", b));
        }
        assertEquals(expected.toString(), request.getHeader("signature"));
    }
}
