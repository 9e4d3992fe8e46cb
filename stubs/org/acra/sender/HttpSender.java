// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.sender;

/**
 * How reports go over HTTP.
 */
public final class HttpSender {

    public enum Type {
        FORM, JSON
    }

    public enum Method {
        POST, PUT
    }
}
