/*
 * Gson shape of the event-config answer: the terminal id that later uploads send as a query
 * parameter, and the list of configured events.
 */
package com.pax.vas.stackly.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * EVENT CONFIG RESPONSE
 */
public class ConfigEventResponseDto implements Serializable {

    @SerializedName("terminalId")
    @Expose
    public Long terminalId;

    @SerializedName("eventList")
    @Expose
    public List<ConfigEventDto> eventList;
}
