/*
 * Gson body of an event upload: the sender's alias and its events, written as alias and events.
 */
package com.pax.vas.stackly.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pax.vas.stackly.bean.EventInfo;

import java.io.Serializable;
import java.util.List;

/**
 * EVENT UPLOAD
 */
public class EventUploadDto implements Serializable {

    @SerializedName("alias")
    @Expose
    public String alias;

    @SerializedName("events")
    @Expose
    public List<EventInfo> events;

    /**
     * Both values are stored as given, so the body reflects the list the caller built.
     */
    public EventUploadDto(String alias, List<EventInfo> events) {
        this.alias = alias;
        this.events = events;
    }
}
