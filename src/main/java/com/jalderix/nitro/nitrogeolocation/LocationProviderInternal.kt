/*
 * Same three constants and integer values, 0 to 2, as LocationProvider, with each value kept from
 * stripping.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class LocationProviderInternal(@DoNotStrip @Keep val value: Int) {
    AUTO(0),
    PLAYSERVICES(1),
    ANDROID_PLATFORM(2);

    companion object
}
