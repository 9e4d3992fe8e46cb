package app.event.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a crash-report upload: a TB_CRASH_REPORT row's hash, count and report.
 */
public class EventRequest {

    @SerializedName("hash")
    @Expose
    public String hash;

    @SerializedName("count")
    @Expose
    public long count;

    @SerializedName("report")
    @Expose
    public String report;
}
