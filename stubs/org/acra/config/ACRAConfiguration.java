// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.config;

import org.acra.ReportField;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The settings made with {@link ConfigurationBuilder}.
 */
public final class ACRAConfiguration {

    public static final int CONNECTION_TIMEOUT = 5000;
    public static final int SOCKET_TIMEOUT = 20000;

    public final ConfigurationBuilder builder;

    ACRAConfiguration(ConfigurationBuilder builder) {
        this.builder = builder;
    }

    public List<Class<? extends ReportSenderFactory>> reportSenderFactoryClasses() {
        return Arrays.asList(builder.reportSenderFactoryClasses);
    }

    public String formUri() {
        return builder.formUri;
    }

    public String sharedPreferenceName() {
        return builder.sharedPreferenceName;
    }

    public HttpSender.Type reportType() {
        return builder.reportType;
    }

    public HttpSender.Method httpMethod() {
        return builder.httpMethod;
    }

    public Map<String, String> getHttpHeaders() {
        return builder.httpHeaders;
    }

    public String alias() {
        return builder.alias;
    }

    /**
     * This stub hands back the builder's report field set as it is; when none were set, the
     * ErrorReporter stub falls back to ACRAConstants.DEFAULT_REPORT_FIELDS.
     */
    public Set<ReportField> getReportFields() {
        return builder.reportFields;
    }

    /**
     * This stub fixes the timeout at 5000 ms, whereas in ACRA the connection timeout is a builder
     * setting with 5000 ms as its default.
     */
    public int connectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public int socketTimeout() {
        return SOCKET_TIMEOUT;
    }
}
