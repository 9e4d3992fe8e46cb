/*
 * Builds and runs one blocking multipart/form-data request with OkHttp. Text parameters and file
 * parts go into the body, RequestConfig supplies the method, headers and timeouts, and the answer
 * is copied into a Response.
 */
package com.pax.vas.stacklytics.util;

import com.pax.vas.stacklytics.bean.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends a multipart/form-data request: one part for each parameter, one file part for each file.
 */
public class MultipartClient {

    public static final String BOUNDARY = "----StacklyFormBoundary7MA4YWxkTrZu0gW";

    /**
     * params, files and config.headers are iterated directly, so each must be non-null; an empty
     * map just adds no parts or headers.
     */
    public static Response send(String url, Map<String, String> params, Map<String, File> files,
                                RequestConfig config) throws IOException {
        // The fixed boundary gives every request the same separator; FORM sets the
        // multipart/form-data content type.
        MultipartBody.Builder body = new MultipartBody.Builder(BOUNDARY).setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            // Each file part takes the map key as its field name and the file's own name as its
            // filename, and is streamed as application/octet-stream.
            body.addFormDataPart(file.getKey(), file.getValue().getName(),
                    RequestBody.create(MediaType.get("application/octet-stream"), file.getValue()));
        }
        // config.method must be one that takes a body, such as POST or PUT; OkHttp rejects GET
        // with a body.
        Request.Builder request = new Request.Builder().url(url).method(config.method, body.build());
        for (Map.Entry<String, String> header : config.headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        // A new client is built for each call so that these timeouts apply to it alone; OkHttp
        // treats 0 as no timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response. A missing body becomes empty text, and a non-2xx
        // code is returned rather than thrown; callers check it with isSuccess.
        try (okhttp3.Response response = client.newCall(request.build()).execute()) {
            ResponseBody responseBody = response.body();
            return new Response(response.code(), responseBody == null ? "" : responseBody.string());
        }
    }

    /**
     * Only 2xx counts: 204 passes, 199 and 300 fail.
     */
    public static boolean isSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
