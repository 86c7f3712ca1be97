/*
 * Pairs a coordinates value with a numeric timestamp. Equality and hashing cover both fields, and
 * coords is compared through its own equals and hashCode.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CompatGeolocationResponse(
  val coords: GeolocationCoordinates,
  val timestamp: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompatGeolocationResponse) return false
    return Objects.deepEquals(coords, other.coords) && Objects.deepEquals(timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    // The result combines coords' own hashCode with the boxed timestamp's hash, so it is only as
    // consistent as the hashing of GeolocationCoordinates.
    return arrayOf<Any?>(coords, timestamp).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @Suppress("unused", "KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(coords: GeolocationCoordinates, timestamp: Double): CompatGeolocationResponse {
      return CompatGeolocationResponse(coords, timestamp)
    }
  }
}
