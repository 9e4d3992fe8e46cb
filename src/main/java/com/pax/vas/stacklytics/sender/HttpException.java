package com.pax.vas.stacklytics.sender;

import com.pax.vas.stacklytics.bean.Response;

/**
 * The server answered a report with a non-2xx code.
 */
public class HttpException extends Exception {

    public final Response response;

    public HttpException(Response response) {
        super("HTTP " + response.getResponseCode() + ": " + response.body);
        this.response = response;
    }
}
