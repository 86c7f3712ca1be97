package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Location service availability state.
 *
 * - `available = true` means location can be obtained immediately.
 * - `available = false` means the service is unavailable or requires user action.
 */
data class LocationAvailability(
  /**
   * Indicates whether location services are available to use.
   */
  val available: Boolean,
  /**
   * Optional reason why the service is not currently available.
   */
  val reason: String?
) {
  /**
   * reason is compared too, so two unavailable states with different reasons are unequal. A null
   * reason matches only another null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationAvailability) return false
    return Objects.deepEquals(available, other.available) && Objects.deepEquals(reason, other.reason)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(available, reason).contentDeepHashCode()
  }

  companion object {
    /**
     * Static and kept by name through shrinking; private keeps Kotlin callers out.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(available: Boolean, reason: String?): LocationAvailability {
      return LocationAvailability(
        available,
        reason
      )
    }
  }
}
