/*
 * Holds one geofence transition (the region crossed, the kind of crossing, an optional location
 * and a timestamp) with value equality over all four fields. Native code builds instances through
 * the companion's fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class GeofenceEvent(
    val region: GeofenceRegion,
    val transition: GeofenceTransition,
    val location: BackgroundLocation?,
    val timestamp: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeofenceEvent) return false
    // Doubles use boxed equals, so two NaN timestamps compare equal while 0.0 and -0.0 do not.
    return Objects.deepEquals(region, other.region) &&
        Objects.deepEquals(transition, other.transition) &&
        Objects.deepEquals(location, other.location) &&
        Objects.deepEquals(timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    // A null location adds 0 to the hash, matching equals, where null equals only null.
    return arrayOf(region, transition, location, timestamp).contentDeepHashCode()
  }

  companion object {
    // Called from native code to build the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(region: GeofenceRegion, transition: GeofenceTransition, location: BackgroundLocation?, timestamp: Double): GeofenceEvent {
      return GeofenceEvent(region, transition, location, timestamp)
    }
  }
}
