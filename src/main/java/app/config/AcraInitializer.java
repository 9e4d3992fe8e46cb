/*
 * Sets up crash reporting for the host app. configure stores a StacklyConfig, initializes ACRA to
 * post JSON crash reports to the configured server, and then starts an ANR watchdog and native
 * crash watching when each is enabled. The enable flags are read only inside configure, so they
 * must be set before that call to have any effect. The class acts as a process-wide singleton
 * created when the class loads.
 */
package app.config;

import com.pax.vas.stacklytics.ANRWatchDog;
import com.pax.vas.stacklytics.BreakPad;
import com.pax.vas.stacklytics.sender.ErrorReportSenderFactory;

import java.util.HashMap;
import java.util.Map;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;

public class AcraInitializer {

    /**
     * getInstance runs during class loading, so the instance already exists when any caller
     * reaches getInstance. The null checks there matter only if instance is later set back to
     * null.
     */
    public static AcraInitializer instance = getInstance();
    public StacklyConfig config;
    /**
     * Both watchers default to on. Changing a flag after configure neither starts nor stops a
     * watcher.
     */
    public boolean anrEnabled = true;
    public boolean breakpadEnabled = true;
    public int reportFlags;

    public static AcraInitializer getInstance() {
        if (instance == null) {
            synchronized (AcraInitializer.class) {
                if (instance == null) {
                    instance = new AcraInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * This reads config, so it must run after configure stores it; a null config throws
     * NullPointerException here.
     */
    private void initAcra() {
        Map<String, String> requestHeaders = new HashMap<>();
        // loadAccessKey re-reads the manifest meta-data on each call; a null key is put into the
        // header map as null.
        requestHeaders.put("access-key", config.loadAccessKey());
        // The SDK version header is the literal string "30", the same value RequestSigner sends.
        requestHeaders.put("X-SDK-VERSION", String.valueOf(30));
        try {
            // The form URI is the server URL with the crash-report path appended. Reports are
            // limited to the listed fields and sent as JSON by POST with the headers above,
            // through ErrorReportSenderFactory.
            ConfigurationBuilder builder = new ConfigurationBuilder(config.getApplication())
                    .setReportSenderFactoryClasses(ErrorReportSenderFactory.class)
                    .setFormUri(config.getServerUrl() + "/pdc/stacklytics/api/app_client/crash_report")
                    .setSharedPreferenceName(config.getReportConfigFile())
                    .setReportType(HttpSender.Type.JSON)
                    .setHttpMethod(HttpSender.Method.POST)
                    .setHttpHeaders(requestHeaders)
                    .setAlias(config.getAlias())
                    .setDescription(config.getDescription())
                    .setCustomReportContent(
                            ReportField.REPORT_ID,
                            ReportField.INSTALLATION_ID,
                            ReportField.BUILD,
                            ReportField.ANDROID_VERSION,
                            ReportField.APP_VERSION_CODE,
                            ReportField.APP_VERSION_NAME,
                            ReportField.PACKAGE_NAME,
                            ReportField.PHONE_MODEL,
                            ReportField.TOTAL_MEM_SIZE,
                            ReportField.AVAILABLE_MEM_SIZE,
                            ReportField.CUSTOM_DATA,
                            ReportField.STACK_TRACE,
                            ReportField.STACK_TRACE_HASH
                    );
            // A configuration error is only printed, so configure still goes on to start the
            // watchers even when ACRA was not initialized.
            ACRA.init(config.getApplication(), builder.build());
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
    }

    private void startWatchers() {
        if (anrEnabled) {
            ANRWatchDog watchDog = new ANRWatchDog();
            watchDog.start();
        }

        if (breakpadEnabled) {
            // Native crash data goes under the app's files directory; for example, package
            // com.example gives data/data/com.example/files. BreakPadInit is called before
            // startWatch.
            BreakPad.BreakPadInit(String.format("data/data/%s/files", config.getApplication().getPackageName()));
            BreakPad.startWatch(config.getApplication());
        }
    }


    /**
     * Nothing here guards against repeated calls: each one runs initAcra and starts new watchers.
     * StacklyConfig.canInit returns false once ACRA is initialised.
     */
    public void configure(StacklyConfig config) {
        this.config = config;
        initAcra();
        startWatchers();
    }

    public boolean isAnrEnabled() {
        return anrEnabled;
    }

    public void setAnrEnabled(boolean anrEnabled) {
        this.anrEnabled = anrEnabled;
    }

    public boolean isBreakpadEnabled() {
        return breakpadEnabled;
    }

    public void setBreakpadEnabled(boolean breakpadEnabled) {
        this.breakpadEnabled = breakpadEnabled;
    }

    public int getReportFlags() {
        return reportFlags;
    }

    public void setReportFlags(int reportFlags) {
        this.reportFlags = reportFlags;
    }
}
