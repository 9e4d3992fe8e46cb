/*
 * Builds crash reports into JSON or form text, attaches log files found on disk, and posts them as
 * a signed multipart request through MultipartClient. send drives the flow: it asks the listener
 * whether to bypass, picks the URL, and builds the payload with getReportContent or a
 * PackReportData. appendFileAndType and its helpers then tag each report with a stack type and
 * fill a shared file map that is passed to the upload. Failures inside send are passed to the
 * ReportSenderListener rather than thrown.
 */
package com.pax.vas.stacklytics.sender;

import app.util.SignatureUtil;

import com.pax.vas.stacklytics.util.FileSizeUtil;
import com.pax.vas.stacklytics.util.MultipartClient;
import com.pax.vas.stacklytics.util.RequestConfig;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pax.vas.stacklytics.bean.Response;
import com.pax.vas.stacklytics.bean.StackType;
import com.pax.vas.stackly.reporter.Stackly;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.ACRAConstants;
import org.acra.ReportField;
import org.acra.collections.ImmutableSet;
import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.HttpRequest;
import org.acra.util.JSONReportBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Sends error reports as a signed multipart request to the configured URL. The outcome is reported
 * to a {@link ReportSenderListener}; a response code indicating an error is passed to
 * {@link ReportSenderListener#onSendError(Throwable)}.</p>
 *
 */

public class HttpReportSender implements ReportSender {
    /**
     * JSON key under which a report lists the names of its attached log files; those names are the
     * same keys used in the file map passed to MultipartClient.
     */
    public static final String FILE_NAMES = "FILE_NAMES";
    public final HttpSender.Method mMethod;

    public final HttpSender.Type mType;

    /**
     * When null, send uses config.formUri() for each report.
     */
    @Nullable
    public final Uri mFormUri;

    /**
     * Null, or a missing entry for a field, makes remap use the field's enum name as the key.
     */
    public final Map<ReportField, String> mMapping;

    /**
     * Never null after construction, because a null listener is replaced with
     * DefaultReportSenderListener.
     */
    public final ReportSenderListener<CrashReportData> mSenderListener;

    public static final String TAG = "HttpReportSender";

    public final ACRAConfiguration config;

    /**
     * Null means the JSON payload is built by getReportContent.
     */
    public final PackReportData mCustomPackData;

    /**
     * Create a new HttpReportSender to send data using UTF-8 encoding.
     *
     * @param config       contains all configuration information relevant to report creation and sending.
     * @param method       {@link HttpSender.Method#POST} or {@link HttpSender.Method#PUT}.
     * @param type         Specify either {@link HttpSender.Type#FORM} or {@link HttpSender.Type#JSON}.
     * @param mapping      defines custom mapping between {@link ReportField} and their POST keys. You
     *                     can provide null to use default keys (the name of the enum values).
     * @param senderListener The callback listener implemented by the user,
     *                        which can lead to three different sending terminal states - Started, Completed and Error.
     */
    public HttpReportSender(@NonNull ACRAConfiguration config, @NonNull HttpSender.Method method, @NonNull HttpSender.Type type,
                            @Nullable Map<ReportField, String> mapping,
                            @Nullable ReportSenderListener<CrashReportData> senderListener,
                            PackReportData customPackData) {
        // Passes a null form URI, so the configured ACRA form URI is used.
        this(config, method, type, null, mapping, senderListener, customPackData);
    }

    /**
     * Create a new HttpSender to send data using UTF-8 encoding.
     *
     * @param config       contains all configuration information relevant to report creation and sending.
     * @param method       {@link HttpSender.Method#POST} or {@link HttpSender.Method#PUT}.
     * @param type         Specify either {@link HttpSender.Type#FORM} or {@link HttpSender.Type#JSON}.
     * @param formUri      URI supposed to receive reports sent using this Sender (overrides ACRA config).
     * @param mapping      defines custom mapping between {@link ReportField} and their POST keys. You
     *                     can provide null to use default keys (the name of the enum values).
     * @param senderListener The callback listener implemented by the user,
     *                        which can lead to three different sending terminal states - Started, Completed and Error.
     */
    public HttpReportSender(@NonNull ACRAConfiguration config, @NonNull HttpSender.Method method, @NonNull HttpSender.Type type,
                            @Nullable String formUri, @Nullable Map<ReportField, String> mapping,
                            @Nullable ReportSenderListener<CrashReportData> senderListener,
                            PackReportData customPackData) {
        this.config = config;
        //设置电联请求方式
        this.mMethod = method;
        //设置电联vas后台环境
        this.mFormUri = null == formUri ? null : Uri.parse(formUri);

        this.mMapping = mapping;
        //设置电联vas 后台请求内容类型
        this.mType = type;

        //设置监听器
        if (senderListener == null) {
            senderListener = new DefaultReportSenderListener();
        }
        this.mSenderListener = senderListener;

        this.mCustomPackData = customPackData;

        Log.d(TAG, "HttpReportSender Create!!");
    }

    /**
     * Normalizes the report text to a JSON array string. Text starting with "[" is parsed as an
     * array and each element is tagged in place; any other non-empty text is parsed as one object
     * and wrapped in a one-element array; empty text returns "". Files from every element
     * accumulate in the same fileMap. Text that does not parse throws JSONException to the caller.
     */
    private String appendFileAndType(String reportContent, Map<String, File> fileMap, Context context, CrashReportData crashReportData)
            throws JSONException, ReportSenderException {
        String reportJSONContent = "";
        if (reportContent.startsWith("[")) {
            //批量上传
            JSONArray jsonArray = new JSONArray(reportContent);
            for (int k = 0; k < jsonArray.length(); k++) {
                JSONObject jsonObject = jsonArray.getJSONObject(k);
                appendFileMap(jsonObject, fileMap, context, crashReportData);
            }
            reportJSONContent = jsonArray.toString();
        } else if (!reportContent.isEmpty()) {
            JSONObject jsonObject = new JSONObject(reportContent);
            appendFileMap(jsonObject, fileMap, context, crashReportData);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            reportJSONContent = jsonArray.toString();
        }

        return reportJSONContent;
    }


    /**
     * Sets STACK_TYPE from the stack trace prefix (ANR, NATIVE), else OPERATION when the collected
     * data carries STACK_TYPE, else CRASH, and registers any log file for upload. A JSONException,
     * such as a missing STACK_TRACE or CUSTOM_DATA key, is only printed, so keys set before it
     * stay set. A ReportSenderException from the size check or the STACK_TYPE check propagates to
     * send.
     */
    private void appendFileMap(JSONObject jsonObject, Map<String, File> fileMap, Context context, CrashReportData crashReportData)
            throws ReportSenderException {

        try {
            StackType stackChannel = StackType.CRASH;
            String stackTrace = jsonObject.getString("STACK_TRACE");

            String logFile = null;
            if (stackTrace.startsWith("com.pax.vas.stacklytics.ANRError")) {
                stackChannel = StackType.ANR;
            } else if (stackTrace.startsWith("com.pax.vas.stacklytics.NativeError")) {
                stackChannel = StackType.NATIVE;


                // A native error takes its log path from the second line of this file. If the file
                // cannot be opened or has fewer than two lines, newLine is null and
                // packageLogFileArray attaches nothing.
                logFile = "/data/data/" + context.getPackageName() + "/files/nativewatch.txt";

                // The log file path is taken from the second line of nativewatch.txt
                BufferedReader reader = null;
                String newLine = null;
                try {
                    reader = new BufferedReader(new FileReader(logFile));
                    // Reads two lines and keeps only the last one read.
                    for (int i = 0; i < 2; i++) {
                        newLine = reader.readLine();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Passes false, so native log files skip the 10 MB size check.
                packageLogFileArray(jsonObject, fileMap, newLine, false);
            } else if (crashReportData.containsKey(ReportField.STACK_TYPE)) {
                // When the collected data marks an operation report, the JSON must carry the same
                // field; otherwise the whole send fails with ReportSenderException.
                if (jsonObject.has(ReportField.STACK_TYPE.name())) {
                    if (crashReportData.containsKey(ReportField.LOG_FILE)) {
                        packageLogFileArray(jsonObject, fileMap, crashReportData.getProperty(ReportField.LOG_FILE), true);
                    }
                    stackChannel = StackType.OPERATION;
                } else {
                    throw new ReportSenderException("STACK TYPE field is not set");
                }
            }


            // Overwrites any STACK_TYPE value already in the JSON with the channel chosen above.
            jsonObject.put("STACK_TYPE", stackChannel.name());
            jsonObject.put("OS_TYPE", "android"); //系统平台
            // Stores CUSTOM_DATA as its string form, so a nested object becomes its JSON text; a
            // missing key throws JSONException here.
            jsonObject.put(ReportField.CUSTOM_DATA.name()
                    , "" + jsonObject.get(ReportField.CUSTOM_DATA.name()));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     *
     * @param jsonObject jsonobject
     * @param fileMap 文件列表
     * @param logFile 日志文件路径
     * @param validSize 是否验证文件大小
     * @throws ReportSenderException if the log file is larger than 10M
     */
    private void packageLogFileArray(JSONObject jsonObject, Map<String, File> fileMap, String logFile, boolean validSize) throws ReportSenderException {
        // Adds the file to fileMap under its bare name and sets FILE_NAMES to a one-element array
        // holding that name. A null, empty or nonexistent path adds nothing. Two files with the
        // same name share one map key, so the later one replaces the earlier.
        if (logFile != null && !logFile.isEmpty()) {
            File file = new File(logFile);
            if (file.exists()) {
                JSONArray array =  new JSONArray();
                if (validSize) {
                    long fileSize = FileSizeUtil.getSize(logFile);
                    // 10485760 bytes is 10 × 1024 × 1024, so a file of exactly 10 MB is accepted,
                    // and one byte more fails the whole send.
                    if (fileSize > 10485760L) {
                        throw new ReportSenderException("Log file larger than 10M");
                    } else if (fileSize == -1) {
                        return;
                    }
                }
                fileMap.put(file.getName(), file);

                array.put(file.getName());

                try {
                    jsonObject.put(FILE_NAMES, array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @NonNull
    private Map<String, String> remap(@NonNull Map<ReportField, String> report) {
        Set<ReportField> fields = config.getReportFields();
        if (fields.isEmpty()) {
            // Default to all fields
            fields = new ImmutableSet<ReportField>(ACRAConstants.DEFAULT_REPORT_FIELDS);
        }
        final Map<String, String> finalReport = new HashMap<String, String>(report.size());
        for (ReportField field : fields) {
            if (mMapping == null || mMapping.get(field) == null) {
                finalReport.put(field.toString(), report.get(field));
            } else {
                finalReport.put(mMapping.get(field), report.get(field));
            }
        }
        return finalReport;
    }

    /**
     * {@inheritDoc}
     *
     * @param content     Crash report data.
     */
    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData content) {
        Log.d(TAG, "send report start!");

        // If onSendStart or bypass throws, the error is reported but bypass stays false, so the
        // report is still sent.
        boolean bypass = false;
        try {
            mSenderListener.onSendStart();
            bypass = mSenderListener.bypass(content);
        } catch (Exception e) {
            mSenderListener.onSendError(e);
        }
        if (bypass) {
            ACRA.log.d(ACRA.LOG_TAG, ">>> Bypass crash report triggered... Ignore sending crash report this time.");
            return;
        }
        ACRA.log.d(ACRA.LOG_TAG, ">>> Sending crash report...");

        try {
            final URL reportUrl;
            // A URI given to the constructor takes precedence over config.formUri().
            if(mFormUri == null) {
                reportUrl = new URL(config.formUri());
            } else {
                reportUrl = new URL(mFormUri.toString());
            }

            //设置电联地址
            if (ACRA.DEV_LOGGING) {
                ACRA.log.d(ACRA.LOG_TAG, "Connect to " + reportUrl.toString());
            }

            //设置vas 签名
            long ts = System.currentTimeMillis();
            // The same ts value is signed and sent in the timestamp header, so the signature and
            // timestamp headers always belong together.
            String signature = SignatureUtil.sign(Stackly.INSTANCE.getAppKey(), Stackly.INSTANCE.getSecret(), ts);
            // Config headers are copied first, so signature and timestamp replace any config
            // headers with those names.
            Map<String, String> headerMap = new HashMap<>(config.getHttpHeaders());
            headerMap.put("signature", signature);
            headerMap.put("timestamp", String.valueOf(ts));

            //获取需要发送给的文件信息。
            Map<String, File> files = new HashMap<>();
            String urlParameters;
            // Form sending collects no files, so the file map stays empty and nothing is attached.
            if (mType != HttpSender.Type.JSON) {
                urlParameters = HttpRequest.getParamsAsFormString(remap(content));

            } else {
                String reportContent;
                // A supplied PackReportData replaces getReportContent, but its output still goes
                // through appendFileAndType, so text that is not valid JSON ends the send through
                // onSendError.
                if(null != mCustomPackData) {
                    reportContent = mCustomPackData.getReportContent(content);
                } else {
                    reportContent = getReportContent(content);

                }

                urlParameters = appendFileAndType(reportContent, files, context, content);
            }

            final URL finalUrl;
            switch (mMethod) {
                case PUT:
                    // PUT addresses the report itself: a base URL ending in /reports with
                    // REPORT_ID abc becomes one ending in /reports/abc.
                    finalUrl = new URL(reportUrl.toString() + '/' + content.getProperty(ReportField.REPORT_ID));
                    break;
                case POST:
                    finalUrl = reportUrl;
                    break;
                default:
                    // Never happens.
                    throw new UnsupportedOperationException("Unknown method: " + mMethod.name());
            }

            //设置请求参数
            Map<String, String> params = new HashMap<>();
            //增加json参数作为特殊内容
            params.put("clientCrashReport", urlParameters);

            //PAX_VAS 请求
            //设置请求内容

            RequestConfig requestConfig = new RequestConfig();
            requestConfig.connectTimeout = config.connectionTimeout();
            requestConfig.readTimeout = config.socketTimeout();
            requestConfig.body = "";
            requestConfig.contentType = "";
            requestConfig.method = mMethod.name();

            Map<String, String> requestHeaders = new HashMap<>();
            requestHeaders.put("Accept", "*/*");
            requestHeaders.put("Connection", "keep-alive");
            requestHeaders.put("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            requestHeaders.put("Charset", "UTF-8");
            requestHeaders.put("Content-Type", "multipart/form-data; boundary=" + MultipartClient.BOUNDARY);

            // Copied last, so config headers, signature and timestamp replace any default header
            // with the same name.
            for (Map.Entry<String, String> header : headerMap.entrySet()) {
                requestHeaders.put(header.getKey(), header.getValue());
            }
            requestConfig.headers = requestHeaders;

            Response response = MultipartClient.send(finalUrl.toString(), params, files, requestConfig);
            Log.d(TAG, response.toString());
            Log.d(TAG, "after send");
            // A non-success code is reported as HttpException, and onSendCompleted is not called.
            if (!MultipartClient.isSuccess(response.getResponseCode())) {
                mSenderListener.onSendError(new HttpException(response));
                return;
            }
            // An exception thrown by onSendCompleted is routed back to the same listener's
            // onSendError.
            try {
                mSenderListener.onSendCompleted();
            } catch (Exception e) {
                mSenderListener.onSendError(e);
            }

        } catch (Exception e) {
            // Any failure from URL building, payload building, signing or the request ends here
            // and is reported to the listener rather than thrown.
            Log.e(TAG, "Error while sending " + config.reportType() + " report via Http "
                    + mMethod.name() + ", e >> " + e.toString());
            mSenderListener.onSendError(e);
        }

    }

    /**
     * Converts the collected data to one JSON object and reshapes it for the upload:
     * STACK_TRACE_HASH becomes HASH, PHONE_MODEL becomes DEVICE_MODEL, ANDROID_VERSION becomes
     * OS_VERSION, and COUNT is fixed at 1. JSON and digest failures are rethrown as
     * ReportSenderException.
     */
    public String getReportContent(CrashReportData crashReportData) throws ReportSenderException {
        try {
            JSONObject jsonObject = crashReportData.toJSON();

            jsonObject.put(ReportField.STACK_TRACE.name()
                    , crashReportData.getProperty(ReportField.STACK_TRACE));
            // Native errors get a new random hash on each call, so repeated native reports carry
            // different HASH values; other reports reuse ACRA's stack trace hash.
            if (crashReportData.getProperty(ReportField.STACK_TRACE).startsWith("com.pax.vas.stacklytics.NativeError")) {
                // Native crashes get a random hash
                String nativeUUID = UUID.randomUUID().toString();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] byteDigest = md5.digest(nativeUUID.getBytes());
                // MD5 gives 16 bytes, which become 32 hex characters; substring(24) keeps the last
                // 8, so a digest ending in ...1a2b3c4d yields "1a2b3c4d".
                String nativeHASH = bytesToHexString(byteDigest).substring(24);
                jsonObject.put("HASH", nativeHASH); //报告hash值
                ACRA.log.d(TAG, "native hash:" + nativeHASH);

            } else {
                jsonObject.put("HASH", crashReportData.getProperty(ReportField.STACK_TRACE_HASH)); //报告hash值
            }

            jsonObject.remove(ReportField.STACK_TRACE_HASH.name());

            jsonObject.put("COUNT", 1); //次数

            jsonObject.put("DEVICE_MODEL", crashReportData.getProperty(ReportField.PHONE_MODEL)); //设备型号
            jsonObject.put("OS_VERSION", crashReportData.getProperty(ReportField.ANDROID_VERSION));

            jsonObject.remove(ReportField.PHONE_MODEL.name());
            jsonObject.remove(ReportField.ANDROID_VERSION.name());

            return jsonObject.toString();
        } catch (JSONReportBuilder.JSONReportException e) {
            throw new ReportSenderException("Get report[CrashReportData] content with error.", e);
        } catch (JSONException e) {
            throw new ReportSenderException("Get report fields from report[CrashReportData] error.", e);
        } catch (NoSuchAlgorithmException e) {
            throw new ReportSenderException("Get Native crash hash error", e);
        }
    }

    /**
     * convert byte array to hex String
     * @param bytes
     * @return
     */
    public static String bytesToHexString(byte[] bytes) {
        // Masking with 0xFF turns signed bytes into 0..255, so byte -5 gives "fb". Single-digit
        // results get a leading zero, so byte 10 gives "0a" and each byte always yields two
        // characters.
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            String s = Integer.toHexString(0xFF & aByte);
            if (s.length() == 1) sb.append('0');
            sb.append(s);
        }
        return sb.toString();
    }

}
