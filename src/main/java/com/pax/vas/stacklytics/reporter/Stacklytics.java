/*
 * Singleton facade that sets up ACRA crash reporting for an application. A caller installs the
 * Application, sets keys and options through chained setters, then calls init. init checks
 * required values, opens the preferences file, sets shared HTTP headers with a signature, and
 * builds an ACRA configuration that posts JSON reports. It then persists settings, pushes custom
 * data and starts the ANR and native watchers. Custom data lives in customDataMap and is copied to
 * preferences under CD_-prefixed keys plus a customKeys set, and to ACRA once it is initialised.
 */
package com.pax.vas.stacklytics.reporter;

import com.stacklytics.sdk.internal.net.client.ApiClient;
import com.stacklytics.sdk.internal.net.header.HttpHeaders;
import com.stacklytics.sdk.internal.util.RequestSigner;
import com.stacklytics.sdk.internal.util.SystemProps;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.pax.vas.stacklytics.ANRWatchDog;
import com.pax.vas.stacklytics.BreakPad;
import com.pax.vas.stacklytics.bean.EventInfo;
import com.pax.vas.stacklytics.event.exception.EventFailedException;
import com.pax.vas.stacklytics.sender.ErrorReportSenderFactory;
import com.pax.vas.stacklytics.sender.PackReportData;
import com.pax.vas.stacklytics.sender.ReportSenderListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.acra.util.ReportUtils;

@SuppressWarnings("unused")
public class Stacklytics {
    public static final String TAG = "Stacklytics";
    public static int DEFAULT_ANR_COUNT = 200;
    /**
     * This initializer calls I() while the field is still null, so the instance is created when
     * the class loads and later I() calls just return it.
     */
    public static Stacklytics I = Stacklytics.I();
    /*
     * Application instance
     */
    public Application mApplication;
    /**
     * 自定义数据打包
     */
    public PackReportData mCustomPackData = null;
    /**
     * 是否开启ANR监听（默认开启）
     */
    public boolean watchANR = true;
    /**
     * 是否开启原生崩溃监听（默认开启）
     */
    public boolean watchNative = true;
    /**
     * ANR count threshold config
     */
    public int mAnrCount;
    /**
     * device alias, defaults to the Android ID
     */
    public String alias;
    /**
     * Handed to the ACRA configuration in init and may stay null.
     */
    public String description;
    /*
     * SharedPreferences fileName, default is "error-report.cfg"
     */
    public String spFileName;
    /*
     * SharedPreferences instance
     */
    public SharedPreferences sp;
    /**
     * getAppKey overwrites this from the Stackly_Access_Key manifest metadata whenever that entry
     * exists, so a value assigned here survives only when the metadata is absent.
     */
    public String appKey;
    /**
     * init throws if this is null. It is also combined with appKey and a timestamp to sign
     * requests, and saved in preferences as reqSecret.
     */
    public String secret;
    /**
     * Base URL for both the HTTP client and the crash-report endpoint; null or empty makes init
     * use its default host.
     */
    public String formUri;
    /**
     * Only stored and returned by its getter here; init does not pass it into the ACRA
     * configuration.
     */
    public ReportSenderListener<CrashReportData> senderListener;
    /**
     * A later put with the same key replaces the value; the key set is what gets saved as
     * customKeys.
     */
    public final Map<String, String> customDataMap = new HashMap<>();
    /**
     * When true, init stops right after opening the preferences file, so ACRA, the HTTP headers
     * and the watchers are never set up.
     */
    public boolean bypassInit = false;
    /**
     * init fills this from the ro.fac.sn system property only when it is null or empty and the
     * property returns a non-empty value.
     */
    public String serialNo;

    public Stacklytics() {
    }

    /**
     * Double-checked lazy creation; since the static field initializer already calls this during
     * class loading, the creating branch normally runs only then.
     */
    public static Stacklytics I() {
        if (I == null) {
            synchronized (Stacklytics.class) {
                if (I == null) {
                    I = new Stacklytics();
                }
            }
        }
        return I;
    }

    /**
     * Uses the same ts for the signature and the timestamp header so the two match. The signature
     * is computed once here, at init time.
     */
    private void initHttpClient(String baseURL) {
        ApiClient.INSTANCE.setBaseUrl(baseURL);
        HttpHeaders.INSTANCE.put("access-key", appKey);
        HttpHeaders.INSTANCE.put("X-SDK-VERSION", String.valueOf(20));

        // generate signature
        final long ts = System.currentTimeMillis();
        String signature = RequestSigner.sign(appKey, secret, ts);
        HttpHeaders.INSTANCE.put("signature", signature);
        HttpHeaders.INSTANCE.put("timestamp", String.valueOf(ts));
    }

    /**
     * 将已保存的自定义数据添加到{@link ReportField#CUSTOM_DATA}中
     */
    private void putCustomErrorReportData() {
        // Does nothing until ACRA is initialised; entries stay in the map, and init calls this
        // right after ACRA.init to push them.
        if (isInitialised() && customDataMap.size() > 0) {
            for (Map.Entry<String, String> entry : customDataMap.entrySet()) {
                ACRA.getErrorReporter().putCustomData(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 手动处理异常
     */
    @Deprecated
    public static void handleException() {
        // Hands ACRA's handler a null throwable.
        handleException(null);
    }

    @Deprecated
    public static void handleException(Throwable e) {
        ACRA.getErrorReporter().handleException(e);
    }

    @Deprecated
    public static void handleException(Throwable e, String param) {
        ACRA.getErrorReporter().handleException(e, param);
    }

    /**
     * 事件处理
     */
    public static void handleEvent(EventInfo info) throws EventFailedException {
        // Delegates to ACRA's event reporter; callers catching EventFailedException can read
        // getErrCode and getNotMatchList.
        ACRA.getEventReporter().a(info);
    }

    public static void handleEvent(List<EventInfo> events) throws EventFailedException {
        ACRA.getEventReporter().a(events);
    }

    /**
     * Writes with apply, so the disk write finishes asynchronously. anr_count is written only when
     * positive, so 0 or a negative value leaves any stored count unchanged. Each custom value goes
     * under CD_ plus its key, for example key region becomes CD_region, next to the customKeys
     * set.
     */
    private void persistInitialData() {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("spFileName", getSpFileName());
            editor.putString("reqSecret", getSecret());
            if (getAnrCount() > 0) {
                editor.putInt("anr_count", getAnrCount());
            }
            if (!customDataMap.isEmpty()) {
                editor.putStringSet("customKeys", customDataMap.keySet());
                for (Map.Entry<String, String> entry : customDataMap.entrySet()) {
                    editor.putString("CD_" + entry.getKey(), entry.getValue());
                }
            }
            editor.apply();
        } else {
            Log.w(TAG, "Stacklytics[ACRA] is not initialised, please init it before using!");
        }
    }

    /**
     * 获取自定义数据打包工具
     *
     * @return {@link PackReportData}
     */
    public PackReportData getCustomPackData() {
        return mCustomPackData;
    }

    /**
     * 设置自定义数据打包工具
     */
    public Stacklytics setCustomPackData(PackReportData customPackData) {
        mCustomPackData = customPackData;
        return this;
    }

    /**
     * Stores the application instance used by Stacklytics.
     *
     * @param application {@link Application} subclass
     * @return this instance of Stacklytics
     */
    public Stacklytics install(Application application) {
        // A second call is ignored with a warning even if it passes a different application; the
        // null check applies only to the first install.
        if (this.mApplication != null) {
            Log.w(TAG, "Stacklytics#install called more than once. Won't do anything more.");
        } else {
            // just register code here
            if (application != null) {
                mApplication = application;
            } else {
                throw new IllegalArgumentException("Cannot install ErrorReport with null application argument!");
            }
        }
        return this;
    }

    /**
     * Initializes ACRA with the report configuration, then starts ANR and
     * native crash watching if they are enabled.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        Log.d(TAG, "init Stacklytics!");
        // 获取序列号
        if (serialNo == null || TextUtils.isEmpty(serialNo)) {
            String serialCandidate = SystemProps.get(mApplication, "ro.fac.sn");
            if (!TextUtils.isEmpty(serialCandidate)) {
                serialNo = serialCandidate;
            }
        }

        // The application is checked before getAppKey because getAppKey reads manifest metadata
        // through mApplication. Each missing value in the application, key, secret order aborts
        // with a RuntimeException.
        if (mApplication == null) {
            throw new RuntimeException("Stacklytics#init please install application before init Stacklytics.");
        }
        if (getAppKey() == null) {
            throw new RuntimeException("Stacklytics#init initialise failed, please set appKey before init Stacklytics.");
        }
        if (getSecret() == null) {
            throw new RuntimeException("Terminal is not login yet, just ignore init Stacklytics.");
        }
        // Only null triggers the Android ID fallback; an empty alias set by the caller is kept.
        if (alias == null) {
            String alias = ReportUtils.getAndroidId(mApplication);
            if (alias == null) {
                throw new RuntimeException("Stacklytics#init initialise failed, please set alias before init Stacklytics.");
            } else {
                this.alias = alias;
            }
        }

        // A repeated init returns here after the checks, without touching sp, headers or watchers.
        if (ACRA.isInitialised()) {
            Log.w(TAG, "Stacklytics[ACRA] is already initialised, just ignore init Stacklytics.");
            return;
        }

        // configuration SharedPreferences, including app and error common info
        if (TextUtils.isEmpty(spFileName)) {
            spFileName = "error-report.cfg";
        }

        // sp is opened before the bypass check, so the custom data setters and recoverCustomData
        // can use preferences even when bypassInit is true.
        sp = mApplication.getSharedPreferences(spFileName, Context.MODE_PRIVATE);

        // skip initialization when bypassInit is set
        if (bypassInit) {
            Log.w(TAG, "bypassInit set to [true], ignore initialize Stacklytics.");
            return;
        }

        // configuration sender properties
        final Map<String, String> headersMap = new HashMap<>();
        // ACRA's sender gets only access-key and SDK version here; the signature and timestamp
        // headers are set only on the shared HttpHeaders.
        headersMap.put("access-key", appKey);
        headersMap.put("X-SDK-VERSION", String.valueOf(20));

        // HttpClient base URL
        String baseUrl = getFormUri() != null && !getFormUri().isEmpty() ? getFormUri() : "https://crash-reports.example";
        // Runs before the ACRA configuration is built, so the shared client stays configured even
        // if that build later fails.
        initHttpClient(baseUrl);

        // The endpoint path is appended to whichever base URL was chosen above, either formUri or
        // the default host.
        String requestUrl = baseUrl + "/pdc/stacklytics/api/app_client/crash_report";

        try {
            // Reports go through the sender made by ErrorReportSenderFactory, and only the listed
            // report fields are collected.
            ACRAConfiguration config = new ConfigurationBuilder(mApplication)
                    .setReportSenderFactoryClasses(ErrorReportSenderFactory.class)
                    .setFormUri(requestUrl)
                    .setSharedPreferenceName(getSpFileName())
                    .setReportType(HttpSender.Type.JSON)
                    .setHttpMethod(HttpSender.Method.POST)
                    .setHttpHeaders(headersMap)
                    .setAlias(alias)
                    .setDescription(description)
                    // If need to override ACRA default behavior, use "setXXX" method pass parameters.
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
                    )
                    .build();
            // After this call isInitialised returns true, which is why the
            // putCustomErrorReportData call below actually forwards the map to ACRA.
            ACRA.init(mApplication, config);

            // persist initial data
            persistInitialData();

            putCustomErrorReportData();
            // 初始化watchdog
            if (watchANR) {
                ANRWatchDog watchDog = new ANRWatchDog();
                watchDog.start();
            }

            if (watchNative) {
                String packageName = mApplication.getPackageName();
                // Native crash data goes under data/data/ plus the package name plus /files, so
                // each app gets its own directory.
                BreakPad.BreakPadInit("data/data/" + packageName + "/files"); // 路径中加上包名
                BreakPad.startWatch(mApplication);
            }
        } catch (ACRAConfigurationException e) {
            // A configuration error is only logged; ACRA stays uninitialised while the HTTP
            // headers set above remain.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 添加自定义数据<br>
     * 会自动添加到{@link ReportField#CUSTOM_DATA}中
     *
     * @param key   自定义数据的Key
     * @param value 相应的value值
     */
    public Stacklytics putCustomErrorReportData(String key, String value) {
        // Before init, sp is null and only the map changes; persistInitialData writes it later.
        // With bypassInit, sp exists but ACRA does not, so values are saved but not pushed. After
        // a full init, all three are updated.
        customDataMap.put(key, value);
        if (sp != null) {
            sp.edit()
                    .putString("CD_" + key, value)
                    .putStringSet("customKeys", customDataMap.keySet())
                    .apply();
        }
        if (isInitialised()) {
            ACRA.getErrorReporter().putCustomData(key, value);
        }

        return this;
    }

    public boolean containsCustomDataKey(String key) {
        return customDataMap.containsKey(key);
    }

    /**
     * restore custom data saved in SharedPreferences
     */
    public void recoverCustomData() {
        if (sp != null) {
            // Works only after init has opened sp. A key whose CD_ entry is missing is put into
            // the map with a null value, and stored values overwrite map entries with the same
            // key.
            Set<String> keys = sp.getStringSet("customKeys", new HashSet<>());
            for (String key : keys) {
                String value = sp.getString("CD_" + key, null);
                customDataMap.put(key, value);

                if (isInitialised()) {
                    ACRA.getErrorReporter().putCustomData(key, value);
                }
            }
        }
    }

    /**
     * Check Stacklytics and ErrorReport is initialized or not
     *
     * @return boolean which indicate is initialised or not
     */
    public boolean isInitialised() {
        // Needs both install and ACRA.init, so ACRA initialised by other code still gives false
        // until install is called.
        return mApplication != null && ACRA.isInitialised();
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * get SharedPreferences instance file name
     *
     * @return SharedPreferences file name
     */
    public String getSpFileName() {
        return spFileName;
    }

    /**
     * Set SharedPreferences instance file name
     *
     * @param spFileName desired file name
     * @return this instance of Stacklytics
     */
    public Stacklytics setSpFileName(String spFileName) {
        // Null maps to the default name, while an empty string is kept here and replaced by the
        // default in init.
        if (spFileName == null) {
            this.spFileName = "error-report.cfg";
        } else {
            this.spFileName = spFileName;
        }
        return this;
    }

    /**
     * On every call, manifest metadata takes priority and is written back into appKey;
     * String.valueOf turns a numeric metadata value into its text form. It reads through
     * mApplication, so install must come first.
     */
    public String getAppKey() {
        try {
            ApplicationInfo applicationInfo = mApplication.getPackageManager().getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Object accessKey = applicationInfo.metaData.get("Stackly_Access_Key");
                if (accessKey != null) {
                    appKey = String.valueOf(accessKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKey;
    }

    public String getSecret() {
        return secret;
    }

    public Stacklytics setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public int getAnrCount() {
        return mAnrCount;
    }

    public void setAnrCount(int anrCount) {
        this.mAnrCount = anrCount;
    }

    public ReportSenderListener<CrashReportData> getReportSenderListener() {
        return senderListener;
    }

    public Stacklytics setReportSenderListener(ReportSenderListener<CrashReportData> listener) {
        senderListener = listener;
        return this;
    }

    public Stacklytics bypassInit(boolean isBypass) {
        this.bypassInit = isBypass;
        return this;
    }

    /**
     * Enable ACRA development logging for verbose internal output - do not enable in release builds.
     *
     * @param enabled whether development logging is enabled
     * @return this instance of Stacklytics
     */
    public Stacklytics enableDevLog(boolean enabled) {
        // Sets a static ACRA flag, so it applies to ACRA as a whole and can be called before init.
        ACRA.DEV_LOGGING = enabled;
        return this;
    }

    public String getFormUri() {
        return formUri;
    }

    public Stacklytics setFormUri(String formUri) {
        this.formUri = formUri;
        return this;
    }

    /**
     * Read only in init, so changing it after init does not stop or start the ANR watchdog.
     */
    public Stacklytics watchANR(boolean enable) {
        watchANR = enable;

        return this;
    }

    /**
     * Read only in init, so changing it after init does not affect native crash watching.
     */
    public Stacklytics watchNative(boolean enable) {
        watchNative = enable;

        return this;
    }

    /**
     * Takes effect only if called before init, which copies alias into the ACRA configuration or
     * replaces a null with the Android ID.
     */
    public Stacklytics setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public Stacklytics setDescription(String description) {
        this.description = description;
        return this;
    }
}
