/*
 * Carries one event's server configuration, read by Gson from the JSON keys eventId, eventName,
 * status, wifiOnly and minNumOfReport, with plain getters and setters and an enabled check.
 */
package com.pax.vas.stackly.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * EVENT CONFIG
 */
public class ConfigEventDto implements Serializable {

    @SerializedName("eventId")
    @Expose
    public String eventId;

    @SerializedName("eventName")
    @Expose
    public String eventName;

    @SerializedName("status")
    @Expose
    public Byte status; // 1: event enabled

    @SerializedName("wifiOnly")
    @Expose
    public Boolean wifiOnly;

    /**
     * Boxed like the other settings, so it is null when the JSON leaves the key out.
     */
    @SerializedName("minNumOfReport")
    @Expose
    public Long minNumOfReport;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Boolean getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(Boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public Long getMinNumOfReport() {
        return minNumOfReport;
    }

    public void setMinNumOfReport(Long minNumOfReport) {
        this.minNumOfReport = minNumOfReport;
    }

    /**
     * Unboxes status, so a null status throws NullPointerException; any other value, such as 0,
     * gives false.
     */
    public boolean isEnable() {
        return status == 1;
    }

    @Override
    public String toString() {
        return "ConfigEventDto{" +
                "eventId='" + eventId + '\'' +
                ", eventName='" + eventName + '\'' +
                ", status=" + status +
                ", wifiOnly=" + wifiOnly +
                ", minNumOfReport=" + minNumOfReport +
                '}';
    }
}
