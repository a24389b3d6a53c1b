/*
 * Adapts the NanoHTTPD 3 (org.nanohttpd.protocols.http) API that webserver/HttpServer.java uses onto
 * the served org.nanohttpd:nanohttpd 2.3.1 (package fi.iki.elonen), which does the HTTP work.
 * Only the members HttpServer calls.
 */
package org.nanohttpd.protocols.http;

import org.nanohttpd.protocols.http.request.Method;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface IHTTPSession {

    Method getMethod();

    String getUri();

    Map<String, String> getHeaders();

    Map<String, List<String>> getParameters();

    void parseBody(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException;
}
