/*
 * Holds a geocoded point as latitude, longitude and an optional accuracy; native code builds
 * instances through the static fromCpp factory, and equality and hashing compare the three fields
 * by value.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "GeocodedLocation".
 */
@DoNotStrip
@Keep
data class GeocodedLocation(
  val latitude: Double,
  val longitude: Double,
  val accuracy: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeocodedLocation) return false
    // Boxed Doubles compare via Double.equals, so NaN equals NaN but 0.0 differs from -0.0, and a
    // null accuracy matches only another null.
    return Objects.deepEquals(latitude, other.latitude) && Objects.deepEquals(longitude, other.longitude)
      && Objects.deepEquals(accuracy, other.accuracy)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(latitude, longitude, accuracy).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    // Called from C++ via JNI.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(latitude: Double, longitude: Double, accuracy: Double?): GeocodedLocation {
      return GeocodedLocation(latitude, longitude, accuracy)
    }
  }
}
