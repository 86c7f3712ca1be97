package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A background location update as stored by the native queue, together with its delivery and sync bookkeeping.
 */
data class StoredBackgroundLocation(
  /**
   * The identifier of this stored background location.
   */
  val id: String,
  /**
   * Whether this stored background location has been delivered to JavaScript.
   */
  val deliveredToJS: Boolean,
  /**
   * Whether this stored background location has been synced.
   */
  val synced: Boolean,
  /**
   * The timestamp when this stored entry was created.
   */
  val createdAt: Double,
  /**
   * The native background location source that produced this location.
   */
  val source: BackgroundLocationSource,
  /**
   * Whether the location update was captured while the app was in the background.
   */
  val isFromBackground: Boolean,
  /**
   * The platform location provider that produced this fix, if reported.
   */
  val provider: LocationProviderUsed?,
  /**
   * Whether this location is known to be simulated or mocked when the platform reports that fact.
   */
  val mocked: Boolean?,
  /**
   * The timestamp when the location was recorded.
   */
  val recordedAt: Double,
  /**
   * The detected activity associated with this background location, if any.
   */
  val activity: DetectedActivity?,
  /**
   * The battery snapshot captured with this background location, if any.
   */
  val battery: BatterySnapshot?,
  /**
   * The geolocation coordinates of this background location update.
   */
  val coords: GeolocationCoordinates,
  /**
   * The timestamp of this location update.
   */
  val timestamp: Double
) {
  companion object {
    /**
     * Kotlin never calls this, so the annotations keep the shrinker from dropping or renaming it.
     * Its JVM signature is the contract: reordering or retyping a parameter means a caller bound
     * to the old signature no longer finds it.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(id: String, deliveredToJS: Boolean, synced: Boolean, createdAt: Double, source: BackgroundLocationSource, isFromBackground: Boolean, provider: LocationProviderUsed?, mocked: Boolean?, recordedAt: Double, activity: DetectedActivity?, battery: BatterySnapshot?, coords: GeolocationCoordinates, timestamp: Double): StoredBackgroundLocation {
      // The nullable mocked flag becomes a boxed java.lang.Boolean in that signature, while
      // non-null Doubles stay primitive. Null optional fields pass straight through, and arguments
      // follow the constructor's order.
      return StoredBackgroundLocation(id, deliveredToJS, synced, createdAt, source, isFromBackground, provider, mocked, recordedAt, activity, battery, coords, timestamp)
    }
  }
}
