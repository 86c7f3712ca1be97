/*
 * Holds one position fix as immutable values, which native code builds through fromCpp. Equality
 * and hashing cover all seven fields, so two instances match only when every field matches.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class GeolocationCoordinates(
  val latitude: Double,
  val longitude: Double,
  val altitude: NullableDouble?,
  val accuracy: Double,
  val altitudeAccuracy: NullableDouble?,
  val heading: NullableDouble?,
  val speed: NullableDouble?
)
{
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeolocationCoordinates) return false
    // Each Double is boxed and compared with Double.equals, so NaN equals NaN while 0.0 and -0.0
    // differ. Two null nullable fields count as equal.
    return Objects.deepEquals(latitude, other.latitude)
      && Objects.deepEquals(longitude, other.longitude)
      && Objects.deepEquals(altitude, other.altitude)
      && Objects.deepEquals(accuracy, other.accuracy)
      && Objects.deepEquals(altitudeAccuracy, other.altitudeAccuracy)
      && Objects.deepEquals(heading, other.heading)
      && Objects.deepEquals(speed, other.speed)
  }

  override fun hashCode(): Int {
    // Boxes the fields into an array and combines their hashes, with null counting as 0. This
    // keeps the hash consistent with equals.
    return arrayOf(latitude, longitude, altitude, accuracy, altitudeAccuracy, heading, speed).contentDeepHashCode()
  }

  private companion object {
    /**
     * Constructor called from C++
     */
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(latitude: Double, longitude: Double, altitude: NullableDouble?, accuracy: Double, altitudeAccuracy: NullableDouble?, heading: NullableDouble?, speed: NullableDouble?): GeolocationCoordinates {
      // Passes the arguments through in constructor order, so the native caller must supply them
      // in this same order.
      return GeolocationCoordinates(latitude, longitude, altitude, accuracy, altitudeAccuracy, heading, speed)
    }
  }
}
