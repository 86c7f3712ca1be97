package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Each constant carries its own explicit number, so reordering the constants does not change it.
 */
enum class AuthorizationLevel(@DoNotStrip @Keep val value: Int) {
    ALWAYS(0),
    WHENINUSE(1),
    AUTO(2);

    companion object
}
