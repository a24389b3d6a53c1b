/*
 * Adapts the NanoHTTPD 3 (org.nanohttpd.protocols.http) API that webserver/HttpServer.java uses onto
 * the served org.nanohttpd:nanohttpd 2.3.1 (package fi.iki.elonen), which does the HTTP work.
 * Only the members HttpServer calls.
 */
package org.nanohttpd.protocols.http.request;

/**
 * The request methods of 2.3.1, by the same names, so a 2.3.1 method maps over by name.
 */
public enum Method {
    GET,
    PUT,
    POST,
    DELETE,
    HEAD,
    OPTIONS,
    TRACE,
    CONNECT,
    PATCH,
    PROPFIND,
    PROPPATCH,
    MKCOL,
    MOVE,
    COPY,
    LOCK,
    UNLOCK
}
