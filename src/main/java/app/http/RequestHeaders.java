package app.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Headers sent with every request of the client built by {@link #buildClient()}; a header added
 * later applies to the next request.
 */
public class RequestHeaders {

    public static RequestHeaders instance = new RequestHeaders();

    public final Map<String, String> headers = new ConcurrentHashMap<>();

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        builder.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }
}
