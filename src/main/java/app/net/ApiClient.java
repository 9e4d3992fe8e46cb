/*
 * Builds Retrofit clients for the ConfigApi service and exposes three calls: fetching config,
 * uploading events and uploading crash reports. The OkHttpClient is created lazily from
 * RequestHeaders on first use and then shared. A new Retrofit instance and service proxy are built
 * on every call. The base URL must be set before any call, as RequestSigner.signRequest does.
 */
package app.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pax.vas.stackly.event.bean.ConfigEventResponseDto;
import com.pax.vas.stackly.event.bean.EventUploadDto;
import com.pax.vas.stackly.event.bean.EventUploadResponseDto;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.api.ConfigApi;
import app.event.model.EventRequest;
import app.http.RequestHeaders;

public class ApiClient {

    public static ApiClient instance = getInstance();
    public String baseUrl;
    /**
     * volatile so that the double-checked creation in getApi publishes a fully built client to
     * other threads.
     */
    public volatile OkHttpClient okHttpClient;

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public ApiClient setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
        return this;
    }

    public ConfigApi getApi() {
        if (okHttpClient == null) {
            synchronized (this) {
                if (okHttpClient == null) {
                    okHttpClient = RequestHeaders.instance.buildClient();
                }
            }
        }
        // Retrofit is rebuilt on each call, so a base URL changed through setBaseUrl applies to
        // the next request, while the cached OkHttpClient stays the same.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(createGson()))
                .build();

        return retrofit.create(ConfigApi.class);
    }

    /**
     * Returns a Call that has not been run yet; the caller decides whether to execute or enqueue
     * it.
     */
    public Call<ConfigEventResponseDto> fetchConfig() {
        return getApi().fetchConfig();
    }

    public Call<EventUploadResponseDto> uploadEvent(Long terminalId, EventUploadDto eventUploadDto) {
        return getApi().uploadEvent(terminalId, eventUploadDto);
    }

    public Call<ResponseBody> uploadCrashReport(EventRequest eventRequest) {
        return getApi().uploadCrashReport(eventRequest);
    }

    public Gson createGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .create();
    }
}
