package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * iOS-specific background location status.
 *
 * Indicates whether background location updates are enabled and active.
 */
data class IOSBackgroundLocationStatus(
  /**
   * Whether background location updates are currently allowed.
   * True if the app is configured to receive locations in background.
   */
  val allowsBackgroundLocationUpdates: Boolean,
  /**
   * Whether significant location changes are being monitored.
   */
  val significantChangesEnabled: Boolean
) {
  /**
   * Both fields are non-null Booleans, so this is a plain field-by-field match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IOSBackgroundLocationStatus) return false
    return Objects.deepEquals(allowsBackgroundLocationUpdates, other.allowsBackgroundLocationUpdates) &&
      Objects.deepEquals(significantChangesEnabled, other.significantChangesEnabled)
  }

  /**
   * Uses the same fields as equals, so equal statuses give equal hashes.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(allowsBackgroundLocationUpdates, significantChangesEnabled).contentDeepHashCode()
  }

  companion object {
    /**
     * Static and kept by name through shrinking so it can be found by name; being private keeps
     * Kotlin callers out.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      allowsBackgroundLocationUpdates: Boolean,
      significantChangesEnabled: Boolean
    ): IOSBackgroundLocationStatus {
      return IOSBackgroundLocationStatus(
        allowsBackgroundLocationUpdates,
        significantChangesEnabled
      )
    }
  }
}
