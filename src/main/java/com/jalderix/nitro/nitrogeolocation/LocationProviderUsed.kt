/*
 * Enum of five provider kinds with integer codes 0 to 4, each kept from stripping.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class LocationProviderUsed(@DoNotStrip @Keep val value: Int) {
    PASSIVE(0),
    UNKNOWN(1),
    FUSED(2),
    GPS(3),
    NETWORK(4);

    companion object
}
