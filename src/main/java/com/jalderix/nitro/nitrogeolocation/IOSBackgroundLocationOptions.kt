package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * iOS background location configuration options.
 *
 * These options are iOS-specific and control how background
 * location updates behave.
 */
data class IOSBackgroundLocationOptions(
  /**
   * Activity type hint for iOS.
   *
   * Helps iOS decide how to manage background execution.
   */
  val activityType: IOSBackgroundActivityType?,
  /**
   * Allow iOS to pause updates when no movement detected.
   *
   * When enabled, iOS automatically stops location updates after a period
   * of inactivity to save battery.
   */
  val pausesLocationUpdatesAutomatically: Boolean?,
  /**
   * Show blue background location indicator.
   *
   * Displays a blue bar/pill when app is using location in background.
   */
  val showsBackgroundLocationIndicator: Boolean?,
  /**
   * Whether to monitor significant location changes.
   */
  val useSignificantChanges: Boolean?,
  /**
   * Distance used for deferred location updates.
   */
  val deferredUpdatesDistance: Double?,
  /**
   * Interval used for deferred location updates.
   */
  val deferredUpdatesInterval: Double?
) {
  /**
   * Fields compare with Objects.deepEquals, so two nulls match and a null never matches a value.
   * Doubles compare as boxed values: NaN equals NaN, while 0.0 and -0.0 differ.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IOSBackgroundLocationOptions) return false
    return Objects.deepEquals(activityType, other.activityType) &&
      Objects.deepEquals(pausesLocationUpdatesAutomatically, other.pausesLocationUpdatesAutomatically) &&
      Objects.deepEquals(showsBackgroundLocationIndicator, other.showsBackgroundLocationIndicator) &&
      Objects.deepEquals(useSignificantChanges, other.useSignificantChanges) &&
      Objects.deepEquals(deferredUpdatesDistance, other.deferredUpdatesDistance) &&
      Objects.deepEquals(deferredUpdatesInterval, other.deferredUpdatesInterval)
  }

  /**
   * Hashes the same six fields that equals compares, so equal options always hash equally; change
   * both together.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(
      activityType,
      pausesLocationUpdatesAutomatically,
      showsBackgroundLocationIndicator,
      useSignificantChanges,
      deferredUpdatesDistance,
      deferredUpdatesInterval
    ).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      activityType: IOSBackgroundActivityType?,
      pausesLocationUpdatesAutomatically: Boolean?,
      showsBackgroundLocationIndicator: Boolean?,
      useSignificantChanges: Boolean?,
      deferredUpdatesDistance: Double?,
      deferredUpdatesInterval: Double?
    ): IOSBackgroundLocationOptions {
      return IOSBackgroundLocationOptions(
        activityType,
        pausesLocationUpdatesAutomatically,
        showsBackgroundLocationIndicator,
        useSignificantChanges,
        deferredUpdatesDistance,
        deferredUpdatesInterval
      )
    }
  }
}
