/*
 * Pairs a required error code with a non-null message, compared field by field, with a private
 * static factory that the keep annotations protect from shrinking.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Location error object.
 *
 * Contains structured error information for location failures.
 */
data class LocationError(
  /**
   * Machine-readable error code.
   */
  val code: LocationErrorCode,
  /**
   * Human-readable error description.
   */
  val message: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationError) return false
    return Objects.deepEquals(code, other.code) && Objects.deepEquals(message, other.message)
  }

  override fun hashCode(): Int {
    // Both fields go into one array hash, so objects that are equal under equals above also share
    // a hash code.
    return arrayOf<Any?>(code, message).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(code: LocationErrorCode, message: String): LocationError {
      return LocationError(code, message)
    }
  }
}
