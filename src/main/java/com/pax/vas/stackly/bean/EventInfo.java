/*
 * Analytics event that moves two ways: Gson writes its exposed fields into the upload JSON, and
 * Parcelable lets lists of events travel in service intents. The public constructor stamps the
 * time when the event is created.
 */
package com.pax.vas.stackly.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event: its configured id, the time it happened and its parameters.
 */
public class EventInfo implements Parcelable {

    @SerializedName("eventId")
    @Expose
    public String eventId;

    @SerializedName("eventTime")
    @Expose
    public long eventTime;

    @SerializedName("param")
    @Expose
    public Map<String, String> param;

    /**
     * Stamps the event with the current time.
     */
    public EventInfo(String eventId, Map<String, String> param) {
        this.eventId = eventId;
        // Wall-clock milliseconds at construction, not at upload; the upload JSON carries it as
        // eventTime.
        this.eventTime = System.currentTimeMillis();
        this.param = param;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (id, time, then the map); changing
     * one order without the other corrupts every event passed through an intent.
     */
    protected EventInfo(Parcel in) {
        eventId = in.readString();
        eventTime = in.readLong();
        // A fresh HashMap is filled, so after unparcelling param is a HashMap whatever map type
        // was written.
        param = new HashMap<>();
        in.readMap(param, String.class.getClassLoader());
    }

    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel in) {
            return new EventInfo(in);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeLong(eventTime);
        dest.writeMap(param);
    }
}
