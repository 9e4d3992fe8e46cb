// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.util;

public final class JSONReportBuilder {

    public static class JSONReportException extends Exception {

        public JSONReportException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
