/*
 * Lists the three geofence transitions, each paired with a fixed integer value.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class GeofenceTransition(val value: Int) {
    ENTER(0),
    EXIT(1),
    DWELL(2);

    companion object
}
