/*
 * Groups the optional tuning values for a location request: timing, accuracy, update intervals,
 * distance filtering and platform-specific flags, each null when not supplied. equals and hashCode
 * walk the same eleven fields in declaration order, and fromCpp forwards its eleven arguments
 * unchanged. A field added to the constructor must also be added to equals, hashCode and fromCpp,
 * or equality and hashing drift apart.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CompatGeolocationOptions(
  val timeout: Double?,
  val maximumAge: Double?,
  val enableHighAccuracy: Boolean?,
  val accuracy: LocationAccuracyOptions?,
  val interval: Double?,
  val fastestInterval: Double?,
  val distanceFilter: Double?,
  val useSignificantChanges: Boolean?,
  val activityType: IOSActivityType?,
  val pausesLocationUpdatesAutomatically: Boolean?,
  val showsBackgroundLocationIndicator: Boolean?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompatGeolocationOptions) return false
    // Comparison stops at the first field that differs, so options that differ only in timeout,
    // 1000.0 against null, fail on the first check.
    return Objects.deepEquals(timeout, other.timeout) &&
      Objects.deepEquals(maximumAge, other.maximumAge) &&
      Objects.deepEquals(enableHighAccuracy, other.enableHighAccuracy) &&
      Objects.deepEquals(accuracy, other.accuracy) &&
      Objects.deepEquals(interval, other.interval) &&
      Objects.deepEquals(fastestInterval, other.fastestInterval) &&
      Objects.deepEquals(distanceFilter, other.distanceFilter) &&
      Objects.deepEquals(useSignificantChanges, other.useSignificantChanges) &&
      Objects.deepEquals(activityType, other.activityType) &&
      Objects.deepEquals(pausesLocationUpdatesAutomatically, other.pausesLocationUpdatesAutomatically) &&
      Objects.deepEquals(showsBackgroundLocationIndicator, other.showsBackgroundLocationIndicator)
  }

  override fun hashCode(): Int {
    // Follows Arrays.deepHashCode: it starts at 1, then multiplies by 31 and adds each element's
    // hash, with null counting as 0, so equal fields give the same hash.
    return arrayOf<Any?>(timeout, maximumAge, enableHighAccuracy, accuracy, interval, fastestInterval, distanceFilter, useSignificantChanges, activityType, pausesLocationUpdatesAutomatically, showsBackgroundLocationIndicator).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @Suppress("unused", "KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(timeout: Double?, maximumAge: Double?, enableHighAccuracy: Boolean?, accuracy: LocationAccuracyOptions?, interval: Double?, fastestInterval: Double?, distanceFilter: Double?, useSignificantChanges: Boolean?, activityType: IOSActivityType?, pausesLocationUpdatesAutomatically: Boolean?, showsBackgroundLocationIndicator: Boolean?): CompatGeolocationOptions {
      return CompatGeolocationOptions(timeout, maximumAge, enableHighAccuracy, accuracy, interval, fastestInterval, distanceFilter, useSignificantChanges, activityType, pausesLocationUpdatesAutomatically, showsBackgroundLocationIndicator)
    }
  }
}
