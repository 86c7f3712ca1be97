/*
 * Enum of location provider choices, each carrying a fixed integer value that is kept from
 * stripping.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class LocationProvider(@DoNotStrip @Keep val value: Int) {
    AUTO(0),
    PLAYSERVICES(1),
    ANDROID_PLATFORM(2);

    companion object
}
