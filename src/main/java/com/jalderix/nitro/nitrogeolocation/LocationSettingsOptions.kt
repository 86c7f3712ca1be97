/*
 * Carries six optional location settings fields as an immutable value with field-by-field
 * equality. Native code can build instances through the kept static fromCpp, which passes its
 * arguments to the constructor in declaration order, so both parameter lists must stay aligned.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents a JavaScript object/record.
 */
data class LocationSettingsOptions(
  val accuracy: LocationAccuracyOptions?,
  val interval: Double?,
  val fastestInterval: Double?,
  val distanceFilter: Double?,
  val alwaysShow: Boolean?,
  val needBle: Boolean?
) {
  /**
   * Boxed Doubles compare with Double.equals, so NaN equals NaN while 0.0 and -0.0 differ; two
   * nulls count as equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationSettingsOptions) return false
    return Objects.deepEquals(accuracy, other.accuracy) &&
      Objects.deepEquals(interval, other.interval) &&
      Objects.deepEquals(fastestInterval, other.fastestInterval) &&
      Objects.deepEquals(distanceFilter, other.distanceFilter) &&
      Objects.deepEquals(alwaysShow, other.alwaysShow) &&
      Objects.deepEquals(needBle, other.needBle)
  }

  override fun hashCode(): Int {
    // Hashes the same fields as equals, so equal instances hash alike; null fields contribute 0.
    return arrayOf<Any?>(accuracy, interval, fastestInterval, distanceFilter, alwaysShow, needBle).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      accuracy: LocationAccuracyOptions?,
      interval: Double?,
      fastestInterval: Double?,
      distanceFilter: Double?,
      alwaysShow: Boolean?,
      needBle: Boolean?
    ): LocationSettingsOptions {
      return LocationSettingsOptions(accuracy, interval, fastestInterval, distanceFilter, alwaysShow, needBle)
    }
  }
}
