package com.pax.vas.stacklytics;

/**
 * A native crash left by an earlier run; the sender marks a report NATIVE by this class's name.
 */
public class NativeError extends Error {

    public NativeError(String crash) {
        super(crash);
    }
}
