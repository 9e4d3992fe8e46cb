// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.config;

import android.app.Application;

import org.acra.ReportField;
import org.acra.collections.ImmutableSet;
import org.acra.sender.HttpSender;
import org.acra.sender.ReportSenderFactory;

import java.util.Collections;
import java.util.Map;

public final class ConfigurationBuilder {

    public final Application application;
    public Class<? extends ReportSenderFactory>[] reportSenderFactoryClasses;
    public String formUri;
    public String sharedPreferenceName;
    public HttpSender.Type reportType = HttpSender.Type.FORM;
    public HttpSender.Method httpMethod = HttpSender.Method.POST;
    public Map<String, String> httpHeaders = Collections.emptyMap();
    public String alias;
    public String description;
    public ImmutableSet<ReportField> reportFields = new ImmutableSet<>();

    public ConfigurationBuilder(Application application) {
        this.application = application;
    }

    @SafeVarargs
    public final ConfigurationBuilder setReportSenderFactoryClasses(Class<? extends ReportSenderFactory>... classes) {
        reportSenderFactoryClasses = classes;
        return this;
    }

    public ConfigurationBuilder setFormUri(String formUri) {
        this.formUri = formUri;
        return this;
    }

    public ConfigurationBuilder setSharedPreferenceName(String sharedPreferenceName) {
        this.sharedPreferenceName = sharedPreferenceName;
        return this;
    }

    public ConfigurationBuilder setReportType(HttpSender.Type reportType) {
        this.reportType = reportType;
        return this;
    }

    public ConfigurationBuilder setHttpMethod(HttpSender.Method httpMethod) {
        this.httpMethod = httpMethod;
        return this;
    }

    public ConfigurationBuilder setHttpHeaders(Map<String, String> httpHeaders) {
        this.httpHeaders = httpHeaders;
        return this;
    }

    public ConfigurationBuilder setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public ConfigurationBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ConfigurationBuilder setCustomReportContent(ReportField... fields) {
        reportFields = new ImmutableSet<>(fields);
        return this;
    }

    /**
     * @throws ACRAConfigurationException when no form URI is set
     */
    public ACRAConfiguration build() throws ACRAConfigurationException {
        // This stub will not build without a form URI, whereas in ACRA the form URI defaults to
        // empty.
        if (formUri == null || formUri.isEmpty()) {
            throw new ACRAConfigurationException("A form URI must be set");
        }
        return new ACRAConfiguration(this);
    }
}
