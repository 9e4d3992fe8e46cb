package com.pax.vas.stackly.reporter;

import app.config.AcraInitializer;
import app.config.RequestSigner;
import app.config.StacklyConfig;
import app.config.StartAnalysisHolder;

import android.app.Application;
import android.util.Log;

import com.pax.vas.stackly.bean.EventInfo;
import com.pax.vas.stackly.event.exception.EventFailedException;
import com.pax.vas.stacklytics.sender.PackReportData;
import com.pax.vas.stacklytics.sender.ReportSenderListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.acra.collector.CrashReportData;

/**
 * @desc Stackly main entity
 */
public class Stackly {

    public static final String TAG = "Stackly";

    /**
     * Built during class initialisation through getInstance, so the same object is returned later
     * unless this public field is reassigned.
     */
    public static Stackly INSTANCE = Stackly.getInstance();

    public Application mApplication;

    public final StacklyConfig mBaseConfig;

    public PackReportData mCustomPackData = null;

    public ReportSenderListener<CrashReportData> senderListener;

    public final Map<String, String> customDataMap = new HashMap<>();

    public Stackly() {
        mBaseConfig = new StacklyConfig();
    }

    /**
     * Returns the shared instance, creating it on first use.
     *
     * @return The Stackly Singleton Instance
     */
    public synchronized static Stackly getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Stackly();
        }
        return INSTANCE;
    }

    /**
     * 创建一个不严重的Exception处理
     */
    @Deprecated
    public static void handleException() {
        handleException(null);
    }

    /**
     * 创建一个不严重的Exception处理
     *
     * @param ex 的Exception进行处理
     */
    @Deprecated
    public static void handleException(Throwable ex) {
        ACRA.getErrorReporter().handleException(ex);
    }

    /**
     * 创建一个不严重的Exception处理
     *
     * @param ex      的Exception进行处理
     * @param comment comment
     */
    @Deprecated
    public static void handleException(Throwable ex, String comment) {
        ACRA.getErrorReporter().handleException(ex, comment);
    }

    /**
     * handle single event
     *
     * @param eventInfo   event info
     * @throws EventFailedException
     */
    public static void handleEvent(EventInfo eventInfo) throws EventFailedException {
        // Declared to throw EventFailedException; callers should handle it.
        ACRA.getEventReporter().a(eventInfo);
    }

    /**
     * handle event list
     *
     * @param eventInfoList   event info list
     * @throws EventFailedException
     */
    public static void handleEvent(List<EventInfo> eventInfoList) throws EventFailedException {
        ACRA.getEventReporter().a(eventInfoList);
    }

    /**
     * 启动数据 handle Start Analysis
     */
    public static void handleStartInfo() {
        // Reports start info only when analysis is enabled; init covers the opposite case, so
        // exactly one of the two paths reports.
        if (StartAnalysisHolder.analysis.isEnabled()) {
            ACRA.getStartInfoReporter().a();
        }
    }

    /**
     * Stores the application used by Stackly; later calls are ignored.
     *
     * @param application the application to report for.
     */
    public Stackly install(Application application) {
        // A second call is ignored even when it passes a different application.
        if (mApplication != null) {
            Log.w(TAG, "Stackly#install called more than once. Won't do anything more.");
            return this;
        }
        // The null check runs only on the first call; once installed, a null argument just
        // returns.
        if (application != null) {
            this.mApplication = application;
            mBaseConfig.setApplication(application);
            return this;
        } else {
            throw new IllegalArgumentException("Cannot install ErrorReport with null application argument!");
        }
    }

    /**
     * Initialise ACRA with provided {@link StacklyConfig}.
     */
    public void init() {
        Log.d(TAG, "init Stackly!");
        // Nothing is bound or configured unless the config allows init. The signer is bound before
        // ACRA is configured.
        if (mBaseConfig.canInit()) {
            RequestSigner.instance.bindConfig(mBaseConfig);
            AcraInitializer.instance.configure(mBaseConfig);
            // Custom data put before init reaches ACRA now.
            for (Map.Entry<String, String> entry : customDataMap.entrySet()) {
                ACRA.getErrorReporter().putCustomData(entry.getKey(), entry.getValue());
            }
            // When analysis is not enabled, start info is reported once here, right after
            // configuration.
            if (!StartAnalysisHolder.analysis.isEnabled()) {
                ACRA.getStartInfoReporter().a();
            }
        }
    }

    public Application getApplication() {
        return mBaseConfig.getApplication();
    }

    /**
     * Shared preference file name for store crash report file.
     *
     * @param name shared preferences file name
     */
    public Stackly setSpFileName(String name) {
        mBaseConfig.setReportConfigFile(name);
        return this;
    }

    /**
     * Stackly app key.
     */
    public String getAppKey() {
        return mBaseConfig.loadAccessKey();
    }

    /**
     * Stackly secret.
     */
    public String getSecret() {
        // Returns the value stored by setSecret.
        return mBaseConfig.getLoginUser();
    }

    /**
     * Stackly secret.
     */
    public Stackly setSecret(String userName) {
        mBaseConfig.setLoginUser(userName);
        return this;
    }

    /**
     * 开启跳过初始化验证， 不建议使用该功能.
     *
     * @param bypass
     */
    public Stackly bypassInit(boolean bypass) {
        mBaseConfig.setBypassInit(bypass);
        return this;
    }

    /**
     * 开启 application 的 {@link ACRA#DEV_LOGGING} 调试模式
     *
     * @param enabled if enable logging
     */
    public Stackly enableDevLog(boolean enabled) {
        ACRA.DEV_LOGGING = enabled;
        return this;
    }

    /**
     * 修改 Report Form Uri; you may set form Uri send data.
     *
     * @param url report url
     * @return Stackly object itself
     */
    public Stackly setFormUri(String url) {
        mBaseConfig.setServerUrl(url);
        return this;
    }

    /**
     * Sets the alias reported with events.
     *
     * @param aliasName alias name
     * @return Stackly object itself
     */
    public Stackly setAlias(String aliasName) {
        mBaseConfig.setAlias(aliasName);
        return this;
    }

    public Stackly setDescription(String description) {
        mBaseConfig.setDescription(description);
        return this;
    }

    /**
     * 开启ANR监控
     *
     * @param enable the flag
     * @return Stackly object itself
     */
    public Stackly watchANR(boolean enable) {
        AcraInitializer.instance.setAnrEnabled(enable);
        return this;
    }

    /**
     * 开启Native监控
     *
     * @param enable the flag
     * @return Stackly object itself
     */
    public Stackly watchNative(boolean enable) {
        AcraInitializer.instance.setBreakpadEnabled(enable);
        return this;
    }

    /**
     * disable start app analysis
     *
     * @param disabled
     */
    public Stackly disableStartAnalysis(boolean disabled) {
        StartAnalysisHolder.analysis.setDisabled(disabled);
        return this;
    }

    public Stackly customStartAnalysisStrategy(boolean custom) {
        StartAnalysisHolder.analysis.setCustomStrategy(custom);
        return this;
    }

    public ReportSenderListener<CrashReportData> getReportSenderListener() {
        return senderListener;
    }

    public Stackly setReportSenderListener(ReportSenderListener<CrashReportData> l) {
        this.senderListener = l;
        return this;
    }

    public PackReportData getCustomPackData() {
        return mCustomPackData;
    }

    public Stackly setCustomPackData(PackReportData customData) {
        this.mCustomPackData = customData;
        return this;
    }

    /**
     * Adds custom String data to error reports. It is passed to ACRA right away
     * when ACRA is already initialised.
     *
     * @param key   custom data key
     * @param value custom data value
     */
    public Stackly putCustomErrorReportData(String key, String value) {
        customDataMap.put(key, value);
        // The pair is always kept in the map; it reaches ACRA here only when both install and ACRA
        // init have happened.
        if (isInitialised()) {
            ACRA.getErrorReporter().putCustomData(key, value);
        }
        return this;
    }

    /**
     * @param key a key to search for.
     * @return whether custom data has been put for the key.
     */
    public boolean containsCustomDataKey(String key) {
        return customDataMap.containsKey(key);
    }

    /**
     * Needs both install and ACRA initialisation; either alone returns false.
     */
    public boolean isInitialised() {
        return mApplication != null && ACRA.isInitialised();
    }
}
