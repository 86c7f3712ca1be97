package com.jalderix.nitro.nitrogeolocation;

public final class R {

    private R() {
    }
}
