/*
 * Holds a latitude and longitude pair, built in Kotlin or by native code through the static
 * fromCpp factory, with field-by-field equality and hashing.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the JavaScript object/struct "GeocodingCoordinates".
 */
@DoNotStrip
@Keep
data class GeocodingCoordinates(
  val latitude: Double,
  val longitude: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeocodingCoordinates) return false
    return Objects.deepEquals(latitude, other.latitude) && Objects.deepEquals(longitude, other.longitude)
  }

  override fun hashCode(): Int {
    // Hashes both boxed Doubles in order, which agrees with equals above because Double.hashCode
    // and Double.equals treat NaN and signed zero the same way.
    return arrayOf<Any?>(latitude, longitude).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  companion object {
    // Called from C++ via JNI.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(latitude: Double, longitude: Double): GeocodingCoordinates {
      return GeocodingCoordinates(latitude, longitude)
    }
  }
}
