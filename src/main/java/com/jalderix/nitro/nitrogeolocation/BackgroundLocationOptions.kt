/*
 * Carries the full set of background tracking options, with every field nullable so any setting
 * can be left unset. Native code creates instances through fromCpp, which forwards its eighteen
 * arguments to the constructor in declaration order. Nested groups, such as the Android, iOS,
 * geofencing, activity and sync options, arrive as already built objects. equals and hashCode
 * cover all eighteen fields, so two option sets are equal only when each field, including each
 * nested object, is equal.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Numeric settings such as interval and maxStoredLocations are held as Double, and none of them is
 * checked or defaulted here. A null or any given number reaches the reader of these options
 * unchanged.
 */
data class BackgroundLocationOptions(
  val trackingMode: BackgroundTrackingMode?,
  val accuracy: LocationAccuracyOptions?,
  val granularity: AndroidGranularity?,
  val interval: Double?,
  val fastestInterval: Double?,
  val distanceFilter: Double?,
  val maxUpdateDelay: Double?,
  val waitForAccurateLocation: Boolean?,
  val persist: Boolean?,
  val maxStoredLocations: Double?,
  val maxStoredEvents: Double?,
  val stopOnTerminate: Boolean?,
  val startOnBoot: Boolean?,
  val android: AndroidBackgroundLocationOptions?,
  val ios: IOSBackgroundLocationOptions?,
  val geofencing: GeofencingOptions?,
  val activityRecognition: ActivityRecognitionOptions?,
  val sync: BackgroundHttpSyncOptions?
) {
  /**
   * Objects.deepEquals treats null as equal only to null, so an unset interval differs from one
   * set to any number. Boxed Doubles follow Double.equals, so 1000.0 equals 1000.0, but 0.0 and
   * -0.0 are unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundLocationOptions) return false
    return Objects.deepEquals(trackingMode, other.trackingMode) &&
      Objects.deepEquals(accuracy, other.accuracy) &&
      Objects.deepEquals(granularity, other.granularity) &&
      Objects.deepEquals(interval, other.interval) &&
      Objects.deepEquals(fastestInterval, other.fastestInterval) &&
      Objects.deepEquals(distanceFilter, other.distanceFilter) &&
      Objects.deepEquals(maxUpdateDelay, other.maxUpdateDelay) &&
      Objects.deepEquals(waitForAccurateLocation, other.waitForAccurateLocation) &&
      Objects.deepEquals(persist, other.persist) &&
      Objects.deepEquals(maxStoredLocations, other.maxStoredLocations) &&
      Objects.deepEquals(maxStoredEvents, other.maxStoredEvents) &&
      Objects.deepEquals(stopOnTerminate, other.stopOnTerminate) &&
      Objects.deepEquals(startOnBoot, other.startOnBoot) &&
      Objects.deepEquals(android, other.android) &&
      Objects.deepEquals(ios, other.ios) &&
      Objects.deepEquals(geofencing, other.geofencing) &&
      Objects.deepEquals(activityRecognition, other.activityRecognition) &&
      Objects.deepEquals(sync, other.sync)
  }

  /**
   * Hashes an array of the eighteen fields in equals order, and null entries add zero. Options
   * with only a few fields set still hash consistently, and a new field belongs both here and in
   * equals.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(
      trackingMode,
      accuracy,
      granularity,
      interval,
      fastestInterval,
      distanceFilter,
      maxUpdateDelay,
      waitForAccurateLocation,
      persist,
      maxStoredLocations,
      maxStoredEvents,
      stopOnTerminate,
      startOnBoot,
      android,
      ios,
      geofencing,
      activityRecognition,
      sync
    ).contentDeepHashCode()
  }

  @Suppress("KotlinJniMissingFunction")
  companion object {
    
    // Called from native code via JNI.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      trackingMode: BackgroundTrackingMode?,
      accuracy: LocationAccuracyOptions?,
      granularity: AndroidGranularity?,
      interval: Double?,
      fastestInterval: Double?,
      distanceFilter: Double?,
      maxUpdateDelay: Double?,
      waitForAccurateLocation: Boolean?,
      persist: Boolean?,
      maxStoredLocations: Double?,
      maxStoredEvents: Double?,
      stopOnTerminate: Boolean?,
      startOnBoot: Boolean?,
      android: AndroidBackgroundLocationOptions?,
      ios: IOSBackgroundLocationOptions?,
      geofencing: GeofencingOptions?,
      activityRecognition: ActivityRecognitionOptions?,
      sync: BackgroundHttpSyncOptions?
      ): BackgroundLocationOptions {
      // Arguments are passed by position, so fromCpp's parameter order must match the
      // constructor's. Swapping two Double parameters, such as interval and fastestInterval, would
      // still compile.
      return BackgroundLocationOptions(
                                        trackingMode,
                                        accuracy,
                                        granularity,
                                        interval,
                                        fastestInterval,
                                        distanceFilter,
                                        maxUpdateDelay,
                                        waitForAccurateLocation,
                                        persist,
                                        maxStoredLocations,
                                        maxStoredEvents,
                                        stopOnTerminate,
                                        startOnBoot,
                                        android,
                                        ios,
                                        geofencing,
                                        activityRecognition,
                                        sync
                                        )
    }
  }
}
