/*
 * Three internal phases of a settings request; their ordinals run 0 to 2 in declaration order.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
internal enum class LocationSettingsRequestPhase {
    CHECKING,
    AWAITING_RESOLUTION,
    COMPLETING;
}
