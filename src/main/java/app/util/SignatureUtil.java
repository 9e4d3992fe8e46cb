package app.util;

import com.pax.vas.stacklytics.sender.HttpReportSender;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs requests: HMAC-SHA256 of the access key and timestamp, keyed by the user secret.
 */
public class SignatureUtil {

    public static final String ALGORITHM = "HmacSHA256";

    /**
     * @return the signature as lower-case hex
     */
    public static String sign(String accessKey, String user, long timestamp) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(user.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            return HttpReportSender.bytesToHexString(mac.doFinal((accessKey + timestamp).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign request", e);
        }
    }
}
