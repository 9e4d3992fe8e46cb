/*
 * Unchecked exception for events that cannot be reported, carrying an optional numeric error code
 * and the list of events that failed to match. The message-only constructor leaves errCode at 0
 * and notMatchList null, and the two-argument one leaves notMatchList null. The static message
 * strings and codes are meant to be passed into the constructors together.
 */
package com.pax.vas.stacklytics.event.exception;

import com.pax.vas.stackly.bean.EventInfo;

import java.util.List;

public class EventFailedException extends RuntimeException {

    public static String EXCEPTION_NOT_MATCH = "The event list is not configured";
    public static String EXCEPTION_PARTIAL_MATCH = "Exist unconfigured event list";
    public static String EXCEPTION_SIZE_LIMIT = "Event parameter size exceeds limit";
    public static int CODE_NOT_MATCH = 1001;
    public static int CODE_PARTIAL_MATCH = 1002;
    public static int CODE_SIZE_LIMIT = 1003;

    /**
     * Stays 0 when the message-only constructor is used, so 0 means no code was given.
     */
    public int errCode;
    /**
     * Holds the caller's list reference as passed, so later changes to that list show up here.
     */
    public List<EventInfo> notMatchList;

    public EventFailedException(String message) {
        super(message);
    }


    public EventFailedException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    public EventFailedException(String message, int errCode, List<EventInfo> list) {
        super(message);
        this.errCode = errCode;
        this.notMatchList = list;
    }

    public List<EventInfo> getNotMatchList() {
        return notMatchList;
    }

    public int getErrCode() {
        return errCode;
    }
}
