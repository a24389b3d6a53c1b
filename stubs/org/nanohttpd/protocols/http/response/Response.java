/*
 * Adapts the NanoHTTPD 3 (org.nanohttpd.protocols.http) API that webserver/HttpServer.java uses onto
 * the served org.nanohttpd:nanohttpd 2.3.1 (package fi.iki.elonen), which does the HTTP work.
 * Only the members HttpServer calls.
 */
package org.nanohttpd.protocols.http.response;

import java.io.InputStream;

public class Response {

    private final fi.iki.elonen.NanoHTTPD.Response response;

    private Response(fi.iki.elonen.NanoHTTPD.Response response) {
        this.response = response;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long totalBytes) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status.served(), mimeType, data, totalBytes));
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String txt) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(status.served(), mimeType, txt));
    }

    public static Response newFixedLengthResponse(String msg) {
        return new Response(fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(msg));
    }

    public void addHeader(String name, String value) {
        response.addHeader(name, value);
    }

    /**
     * The 2.3.1 response this wraps, which the adapted NanoHTTPD hands to the 2.3.1 server.
     */
    public fi.iki.elonen.NanoHTTPD.Response served() {
        return response;
    }
}
