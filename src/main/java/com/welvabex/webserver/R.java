package com.welvabex.webserver;

public final class R {
    private R() {
    }
}
