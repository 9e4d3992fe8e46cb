/*
 * Retrofit declarations of the back-end calls: fetch the event configuration, upload a batch of
 * events for a terminal, and upload one crash-report batch; each returns a Call the caller
 * executes on its own thread.
 */
package app.api;

import app.event.model.EventRequest;

import com.pax.vas.stackly.event.bean.ConfigEventResponseDto;
import com.pax.vas.stackly.event.bean.EventUploadDto;
import com.pax.vas.stackly.event.bean.EventUploadResponseDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The back-end's app-client API.
 */
public interface ConfigApi {

    @GET("pdc/stacklytics/api/app_client/event_config")
    Call<ConfigEventResponseDto> fetchConfig();

    /**
     * terminalId becomes the query parameter; EventSender.send passes null until a configuration
     * has been fetched, and Retrofit leaves a null query parameter out of the URL.
     */
    @POST("pdc/stacklytics/api/app_client/event")
    Call<EventUploadResponseDto> uploadEvent(@Query("terminalId") Long terminalId, @Body EventUploadDto eventUploadDto);

    /**
     * The raw ResponseBody is returned, so the caller reads the answer itself.
     */
    @POST("pdc/stacklytics/api/app_client/crash_report/batch")
    Call<ResponseBody> uploadCrashReport(@Body EventRequest eventRequest);
}
