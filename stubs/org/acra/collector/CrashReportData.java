// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.collector;

import org.acra.ReportField;
import org.acra.util.JSONReportBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * A report: the text of each collected field.
 */
public final class CrashReportData extends EnumMap<ReportField, String> {

    public CrashReportData() {
        super(ReportField.class);
    }

    public String getProperty(ReportField key) {
        return get(key);
    }

    /**
     * Every field under its name; CUSTOM_DATA as an object of its pairs.
     */
    public JSONObject toJSON() throws JSONReportBuilder.JSONReportException {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<ReportField, String> entry : entrySet()) {
                if (entry.getKey() == ReportField.CUSTOM_DATA) {
                    json.put(entry.getKey().name(), new JSONObject(entry.getValue()));
                } else {
                    json.put(entry.getKey().name(), entry.getValue());
                }
            }
            return json;
        } catch (JSONException e) {
            throw new JSONReportBuilder.JSONReportException("Could not create JSON object for report", e);
        }
    }
}
