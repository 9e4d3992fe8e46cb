/*
 * Settings of one multipart request, read field by field by MultipartClient.send.
 */
package com.pax.vas.stacklytics.util;

import java.util.Map;

/**
 * Settings of one multipart request.
 */
public class RequestConfig {

    /**
     * Milliseconds.
     */
    public int connectTimeout;
    /**
     * Read as milliseconds, like connectTimeout.
     */
    public int readTimeout;
    public String body;
    public String contentType;
    /**
     * Must be a method that takes a body, since send always attaches one.
     */
    public String method;
    /**
     * Must be non-null; each entry replaces any header of the same name.
     */
    public Map<String, String> headers;
}
