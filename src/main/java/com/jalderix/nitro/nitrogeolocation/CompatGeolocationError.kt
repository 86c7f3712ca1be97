/*
 * Describes a geolocation failure as a numeric code and a message, along with three code constants
 * carried on every instance so a caller can compare code against them. Equality and hashing cover
 * all five fields, and fromCpp builds instances from camel-case parameters.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CompatGeolocationError(
  val code: Double,
  val message: String,
  val PERMISSION_DENIED: Double,
  val POSITION_UNAVAILABLE: Double,
  val TIMEOUT: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompatGeolocationError) return false
    // Boxed Doubles compare by bit pattern, so NaN equals NaN while 0.0 and -0.0 are unequal.
    return Objects.deepEquals(code, other.code) &&
      Objects.deepEquals(message, other.message) &&
      Objects.deepEquals(PERMISSION_DENIED, other.PERMISSION_DENIED) &&
      Objects.deepEquals(POSITION_UNAVAILABLE, other.POSITION_UNAVAILABLE) &&
      Objects.deepEquals(TIMEOUT, other.TIMEOUT)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(code, message, PERMISSION_DENIED, POSITION_UNAVAILABLE, TIMEOUT).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @Suppress("unused", "KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(code: Double, message: String, permissionDenied: Double, positionUnavailable: Double, timeout: Double): CompatGeolocationError {
      // The four numbers are all Doubles and are passed by position, so swapping constructor
      // parameters would still compile but would mix up the codes.
      return CompatGeolocationError(code, message, permissionDenied, positionUnavailable, timeout)
    }
  }
}
