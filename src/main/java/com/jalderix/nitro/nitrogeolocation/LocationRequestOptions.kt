/*
 * Immutable set of optional settings for a location request, with all fifteen fields nullable, so
 * every reader must handle null for each option. One shape holds both Android-typed fields such as
 * granularity and iOS-typed fields such as activityType. The companion factory rebuilds the object
 * from the same fifteen arguments in declaration order.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class LocationRequestOptions
/**
 * Keep annotations on the constructor stop shrinking from removing it, alongside the class-level
 * ones.
 */
@DoNotStrip
@Keep
constructor(
  val timeout: Double?,
  val maximumAge: Double?,
  val accuracy: LocationAccuracyOptions?,
  val interval: Double?,
  val fastestInterval: Double?,
  val distanceFilter: Double?,
  val granularity: AndroidGranularity?,
  val waitForAccurateLocation: Boolean?,
  val maxUpdateAge: Double?,
  val maxUpdateDelay: Double?,
  val maxUpdates: Double?,
  val useSignificantChanges: Boolean?,
  val activityType: IOSActivityType?,
  val pausesLocationUpdatesAutomatically: Boolean?,
  val showsBackgroundLocationIndicator: Boolean?
) {
  // Holds only the factory and no shared state.
  companion object {
    // Factory used by the native (C++) side to construct instances.
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      timeout: Double?,
      maximumAge: Double?,
      accuracy: LocationAccuracyOptions?,
      interval: Double?,
      fastestInterval: Double?,
      distanceFilter: Double?,
      granularity: AndroidGranularity?,
      waitForAccurateLocation: Boolean?,
      maxUpdateAge: Double?,
      maxUpdateDelay: Double?,
      maxUpdates: Double?,
      useSignificantChanges: Boolean?,
      activityType: IOSActivityType?,
      pausesLocationUpdatesAutomatically: Boolean?,
      showsBackgroundLocationIndicator: Boolean?
    ): LocationRequestOptions {
      // Arguments map to fields by position. Timeout, maximumAge, interval and several other
      // options all share the type Double?, so two swapped arguments would still compile and the
      // order must match the constructor exactly.
      return LocationRequestOptions(
        timeout,
        maximumAge,
        accuracy,
        interval,
        fastestInterval,
        distanceFilter,
        granularity,
        waitForAccurateLocation,
        maxUpdateAge,
        maxUpdateDelay,
        maxUpdates,
        useSignificantChanges,
        activityType,
        pausesLocationUpdatesAutomatically,
        showsBackgroundLocationIndicator
      )
    }
  }
}
