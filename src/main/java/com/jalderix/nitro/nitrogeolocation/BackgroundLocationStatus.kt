/*
 * Holds one snapshot of background tracking: its lifecycle state, permission results, stored data
 * counts, timestamps, per-platform details and the last error. The private static fromCpp factory
 * is marked to survive shrinking and is exposed as a JVM static for native callers. It forwards
 * its sixteen arguments to the primary constructor. Equality and hashing are overridden to compare
 * every property with deep-equality helpers, and the two stay consistent only while both list the
 * same properties.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Comprehensive status of background location tracking and permissions.
 */
@Keep
@DoNotStrip
data class BackgroundLocationStatus(
  val state: BackgroundLocationState,
  val isRunning: Boolean,
  val isConfigured: Boolean,
  /**
   * Permission status for foreground location.
   */
  val foregroundPermission: PermissionStatus,
  /**
   * Permission status for background location.
   */
  val backgroundPermission: BackgroundPermissionStatus,
  val accuracyAuthorization: AccuracyAuthorization?,
  val locationServicesEnabled: Boolean,
  val providerStatus: LocationProviderStatus?,
  val storedLocationCount: Double,
  val storedEventCount: Double,
  val lastLocationAt: Double?,
  val lastEventAt: Double?,
  val geofenceCount: Double,
  val android: AndroidBackgroundLocationStatus?,
  val ios: IOSBackgroundLocationStatus?,
  val lastError: LocationError?
) {
  /**
   * Returns true at once for the same reference and false for any other type. Otherwise every
   * property pair must match, and Objects.deepEquals treats two nulls as equal, so nullable fields
   * such as lastError match when both are absent.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundLocationStatus) return false
    // Counts and timestamps are boxed Doubles here, so the comparison follows Double.equals: two
    // NaN values match, while 0.0 and -0.0 do not.
    return Objects.deepEquals(state, other.state) &&
      Objects.deepEquals(isRunning, other.isRunning) &&
      Objects.deepEquals(isConfigured, other.isConfigured) &&
      Objects.deepEquals(foregroundPermission, other.foregroundPermission) &&
      Objects.deepEquals(backgroundPermission, other.backgroundPermission) &&
      Objects.deepEquals(accuracyAuthorization, other.accuracyAuthorization) &&
      Objects.deepEquals(locationServicesEnabled, other.locationServicesEnabled) &&
      Objects.deepEquals(providerStatus, other.providerStatus) &&
      Objects.deepEquals(storedLocationCount, other.storedLocationCount) &&
      Objects.deepEquals(storedEventCount, other.storedEventCount) &&
      Objects.deepEquals(lastLocationAt, other.lastLocationAt) &&
      Objects.deepEquals(lastEventAt, other.lastEventAt) &&
      Objects.deepEquals(geofenceCount, other.geofenceCount) &&
      Objects.deepEquals(android, other.android) &&
      Objects.deepEquals(ios, other.ios) &&
      Objects.deepEquals(lastError, other.lastError)
  }

  /**
   * Boxes all sixteen properties in declaration order into an array and hashes its contents, with
   * null entries adding 0. Any property that equals compares must also appear here.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(state, isRunning, isConfigured, foregroundPermission, backgroundPermission, accuracyAuthorization, locationServicesEnabled, providerStatus, storedLocationCount, storedEventCount, lastLocationAt, lastEventAt, geofenceCount, android, ios, lastError).contentDeepHashCode()
  }

  companion object {
    /**
     * Called from native code to construct an instance.
     */
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      state: BackgroundLocationState,
      isRunning: Boolean,
      isConfigured: Boolean,
      foregroundPermission: PermissionStatus,
      backgroundPermission: BackgroundPermissionStatus,
      accuracyAuthorization: AccuracyAuthorization?,
      locationServicesEnabled: Boolean,
      providerStatus: LocationProviderStatus?,
      storedLocationCount: Double,
      storedEventCount: Double,
      lastLocationAt: Double?,
      lastEventAt: Double?,
      geofenceCount: Double,
      android: AndroidBackgroundLocationStatus?,
      ios: IOSBackgroundLocationStatus?,
      lastError: LocationError?
    ): BackgroundLocationStatus {
      // Arguments map to the constructor by position, so reordering one parameter list without the
      // other would silently swap same-typed values such as storedLocationCount and
      // storedEventCount.
      return BackgroundLocationStatus(state, isRunning, isConfigured, foregroundPermission, backgroundPermission, accuracyAuthorization, locationServicesEnabled, providerStatus, storedLocationCount, storedEventCount, lastLocationAt, lastEventAt, geofenceCount, android, ios, lastError)
    }
  }
}
