package com.pax.vas.stacklytics.bean;

/**
 * The kind of a report, sent as its STACK_TYPE.
 */
public enum StackType {
    CRASH, ANR, NATIVE, OPERATION
}
