package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * This has the same constants and numbers as AuthorizationLevel, and nothing here links the two,
 * so a change to one needs the same change in the other.
 */
enum class AuthorizationLevelInternal(@DoNotStrip @Keep val value: Int) {
    ALWAYS(0),
    WHENINUSE(1),
    AUTO(2);

    companion object
}
