package com.pax.vas.stacklytics;

/**
 * The main thread did not answer within the ANR timeout. Its stack trace is the main thread's;
 * the sender marks a report ANR by this class's name.
 */
public class ANRError extends Error {

    public ANRError(String message, StackTraceElement[] mainThreadStack) {
        super(message);
        setStackTrace(mainThreadStack);
    }
}
