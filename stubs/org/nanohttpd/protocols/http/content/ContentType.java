/*
 * Adapts the NanoHTTPD 3 (org.nanohttpd.protocols.http) API that webserver/HttpServer.java uses onto
 * the served org.nanohttpd:nanohttpd 2.3.1 (package fi.iki.elonen), which does the HTTP work.
 * Only the members HttpServer calls.
 */
package org.nanohttpd.protocols.http.content;

/**
 * Wraps the 2.3.1 ContentType. That class is a protected member of fi.iki.elonen.NanoHTTPD, so it
 * is reached through the subclass Served and held here as an Object.
 */
public class ContentType {

    private final Object contentType;

    public ContentType(String contentTypeHeader) {
        this(Served.create(contentTypeHeader));
    }

    private ContentType(Object contentType) {
        this.contentType = contentType;
    }

    public ContentType tryUTF8() {
        Object utf8 = Served.tryUTF8(contentType);
        return utf8 == contentType ? this : new ContentType(utf8);
    }

    public String getContentTypeHeader() {
        return Served.contentTypeHeader(contentType);
    }

    private abstract static class Served extends fi.iki.elonen.NanoHTTPD {

        private Served() {
            super(0);
        }

        static Object create(String contentTypeHeader) {
            return new fi.iki.elonen.NanoHTTPD.ContentType(contentTypeHeader);
        }

        static Object tryUTF8(Object contentType) {
            return ((fi.iki.elonen.NanoHTTPD.ContentType) contentType).tryUTF8();
        }

        static String contentTypeHeader(Object contentType) {
            return ((fi.iki.elonen.NanoHTTPD.ContentType) contentType).getContentTypeHeader();
        }
    }
}
