package com.dranovio.driver.deviceconditions;

public final class R {

    private R() {
    }
}
