/*
 * Pushes a StacklyConfig into the shared HTTP setup. bindConfig stores the config, then points the
 * ApiClient singleton at the server URL and adds the access-key, SDK version, signature and
 * timestamp headers to the RequestHeaders singleton.
 */
package app.config;

import app.http.RequestHeaders;
import app.net.ApiClient;
import app.util.SignatureUtil;

public class RequestSigner {

    public StacklyConfig config;
    public static RequestSigner instance = getInstance();

    public static RequestSigner getInstance() {
        if (instance == null) {
            synchronized (RequestSigner.class) {
                if (instance == null) {
                    instance = new RequestSigner();
                }
            }
        }
        return instance;
    }

    private void signRequest() {
        // With no config bound, nothing is set, and ApiClient's base URL stays as it was.
        if (config == null) {
            return;
        }
        ApiClient.instance.setBaseUrl(config.getServerUrl());
        RequestHeaders.instance.addHeader("access-key", config.loadAccessKey());
        RequestHeaders.instance.addHeader("X-SDK-VERSION", String.valueOf(30));

        // One timestamp feeds both the signature and the timestamp header, so the two always
        // agree.
        long timestamp = System.currentTimeMillis();
        // The signature covers the access key, the login user and the timestamp. Each
        // loadAccessKey call re-reads the manifest meta-data.
        String signature = SignatureUtil.sign(config.loadAccessKey(), config.getLoginUser(), timestamp);
        RequestHeaders.instance.addHeader("signature", signature);
        RequestHeaders.instance.addHeader("timestamp", String.valueOf(timestamp));
    }


    public void bindConfig(StacklyConfig config) {
        this.config = config;
        signRequest();
    }
}
