/*
 * Adapts the NanoHTTPD 3 (org.nanohttpd.protocols.http) API that webserver/HttpServer.java uses onto
 * the served org.nanohttpd:nanohttpd 2.3.1 (package fi.iki.elonen), which does the HTTP work.
 * Only the members HttpServer calls.
 */
package org.nanohttpd.protocols.http.response;

/**
 * The response statuses of 2.3.1, by the same names; codes and descriptions come from 2.3.1.
 */
public enum Status {
    SWITCH_PROTOCOL,
    OK,
    CREATED,
    ACCEPTED,
    NO_CONTENT,
    PARTIAL_CONTENT,
    MULTI_STATUS,
    REDIRECT,
    FOUND,
    REDIRECT_SEE_OTHER,
    NOT_MODIFIED,
    TEMPORARY_REDIRECT,
    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    METHOD_NOT_ALLOWED,
    NOT_ACCEPTABLE,
    REQUEST_TIMEOUT,
    CONFLICT,
    GONE,
    LENGTH_REQUIRED,
    PRECONDITION_FAILED,
    PAYLOAD_TOO_LARGE,
    UNSUPPORTED_MEDIA_TYPE,
    RANGE_NOT_SATISFIABLE,
    EXPECTATION_FAILED,
    TOO_MANY_REQUESTS,
    INTERNAL_ERROR,
    NOT_IMPLEMENTED,
    SERVICE_UNAVAILABLE,
    UNSUPPORTED_HTTP_VERSION;

    /**
     * The status with this numeric code, or null when 2.3.1 knows none.
     */
    public static Status lookup(int requestStatus) {
        fi.iki.elonen.NanoHTTPD.Response.Status status = fi.iki.elonen.NanoHTTPD.Response.Status.lookup(requestStatus);
        return status == null ? null : valueOf(status.name());
    }

    fi.iki.elonen.NanoHTTPD.Response.Status served() {
        return fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(name());
    }
}
