// Stand-in for the modified ACRA that the SDK is built on and that no registry serves (see README).
package org.acra.sender;

public class ReportSenderException extends Exception {

    public ReportSenderException(String message) {
        super(message);
    }

    public ReportSenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
