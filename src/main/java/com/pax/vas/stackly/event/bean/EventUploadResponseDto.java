/*
 * Holds the needUpdate flag of an upload reply, read by Gson; it stays null when the key is
 * absent.
 */
package com.pax.vas.stackly.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * UPLOAD RESPONSE
 */
public class EventUploadResponseDto implements Serializable {

    @SerializedName("needUpdate")
    @Expose
    public Boolean needUpdate;

    public Boolean needUpdate() {
        return needUpdate;
    }
}
