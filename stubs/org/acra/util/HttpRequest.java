// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpRequest {

    /**
     * @return the parameters as an URL-encoded form; a null value is sent empty
     */
    public static String getParamsAsFormString(Map<?, ?> parameters) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<?, ?> entry : parameters.entrySet()) {
            if (form.length() != 0) {
                form.append('&');
            }
            Object value = entry.getValue();
            form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return form.toString();
    }
}
