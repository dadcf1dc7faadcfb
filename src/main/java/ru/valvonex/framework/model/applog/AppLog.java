/*
 * A mutable record of one request and its answer, used only as a log line. Callers fill it through
 * the setters in any order, and toString is its only reader, joining every field. A field never
 * set prints as null, or as 0 for the numbers.
 */
package ru.valvonex.framework.model.applog;

/**
 * One request to a server and its answer, for an application log.
 */
public class AppLog {
    private long mRequestDate;
    private String mRequestType;
    private String mHttpMethod;
    private String mRequestUrl;
    private String mParams;
    private int mResponseCode;
    private String mResponseMessage;
    private long mResponseTime;

    public void setRequestDate(final long requestDate) {
        mRequestDate = requestDate;
    }

    /** "mapi", "light_server" or "error". */
    public void setRequestType(final String requestType) {
        mRequestType = requestType;
    }

    public void setHttpMethod(final String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void setRequestUrl(final String requestUrl) {
        mRequestUrl = requestUrl;
    }

    public void setParams(final String params) {
        mParams = params;
    }

    public void setResponseCode(final int responseCode) {
        mResponseCode = responseCode;
    }

    public void setResponseMessage(final String responseMessage) {
        mResponseMessage = responseMessage;
    }

    /** Milliseconds the request took. */
    public void setResponseTime(final long responseTime) {
        mResponseTime = responseTime;
    }

    @Override
    public String toString() {
        // The fields go in a fixed order with fixed separators. A 200 answer that took 150 ms
        // reads "mapi GET <url> <params> -> 200 in 150 ms at <date>: <message>", with the date
        // printed as the raw long.
        return mRequestType + " " + mHttpMethod + " " + mRequestUrl + " " + mParams + " -> " + mResponseCode
                + " in " + mResponseTime + " ms at " + mRequestDate + ": " + mResponseMessage;
    }
}
