/*
 * Unchecked exception for rejected events; it pairs each message constant with an error code and
 * can carry a list of unmatched events.
 */
package com.pax.vas.stackly.event.exception;

import com.pax.vas.stackly.bean.EventInfo;

import java.util.List;

public class EventFailedException extends RuntimeException {

    public static String EXCEPTION_NOT_MATCH = "The event list is not configured";

    public static String EXCEPTION_PARTIAL_MATCH = "Exist unconfigured event list";

    public static String EXCEPTION_SIZE_LIMIT = "Event parameter size exceeds limit";

    public static int CODE_NOT_MATCH = 1001;

    public static int CODE_PARTIAL_MATCH = 1002;

    public static int CODE_SIZE_LIMIT = 1003;

    public List<EventInfo> notMatchList;

    public int errCode;

    /**
     * Leaves errCode at 0 and notMatchList null.
     */
    public EventFailedException(String message) {
        super(message);
    }

    /**
     * notMatchList stays null with this constructor.
     */
    public EventFailedException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    /**
     * Stores the list reference as given, and getNotMatchList returns that same reference.
     */
    public EventFailedException(String message, int errCode, List<EventInfo> notMatchList) {
        super(message);
        this.errCode = errCode;
        this.notMatchList = notMatchList;
    }

    public List<EventInfo> getNotMatchList() {
        return notMatchList;
    }

    public int getErrCode() {
        return errCode;
    }
}
