/*
 * Plain holder for an HTTP status code and body text, returned by MultipartClient.send and carried
 * by HttpException.
 */
package com.pax.vas.stacklytics.bean;

/**
 * An HTTP answer: its status code and body text.
 */
public class Response {

    public int code;
    public String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * Returns the same value as code; HttpException builds its message from it.
     */
    public int getResponseCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Response{" +
                "code=" + code +
                ", body='" + body + '\'' +
                '}';
    }
}
