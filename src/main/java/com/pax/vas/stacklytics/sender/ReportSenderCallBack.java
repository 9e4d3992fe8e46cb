/*
 * Declares an empty class with no fields or methods.
 */
package com.pax.vas.stacklytics.sender;

public class ReportSenderCallBack {
}
