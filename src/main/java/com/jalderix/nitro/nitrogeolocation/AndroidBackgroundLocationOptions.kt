/*
 * Bundles Android background-location settings: an optional location provider, a required
 * foreground-service configuration and two optional permission-request flags. Native code creates
 * instances through a private static factory. Value equality and hashing span all four fields, so
 * instances can act as set members or map keys.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * foregroundService is the only non-nullable field, so every instance must carry a
 * foreground-service configuration.
 */
data class AndroidBackgroundLocationOptions(
  val locationProvider: AndroidBackgroundProvider?,
  val foregroundService: AndroidForegroundServiceOptions,
  val requestNotificationPermission: Boolean?,
  val requestIgnoreBatteryOptimizations: Boolean?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AndroidBackgroundLocationOptions) return false
    // Nested options compare through their own equals, so equality here goes only as deep as
    // AndroidForegroundServiceOptions defines it.
    return Objects.deepEquals(locationProvider, other.locationProvider)
      && Objects.deepEquals(foregroundService, other.foregroundService)
      && Objects.deepEquals(requestNotificationPermission, other.requestNotificationPermission)
      && Objects.deepEquals(requestIgnoreBatteryOptimizations, other.requestIgnoreBatteryOptimizations)
  }

  /**
   * The hash uses the same four fields as equals, so equal instances always produce the same hash.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(
      locationProvider,
      foregroundService,
      requestNotificationPermission,
      requestIgnoreBatteryOptimizations
    ).contentDeepHashCode()
  }

  /**
   * JNI looks this factory up by name and signature, so the native caller must pass the arguments
   * in exactly this order and with these types.
   */
  companion object {
    // Invoked from native code
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      locationProvider: AndroidBackgroundProvider?,
      foregroundService: AndroidForegroundServiceOptions,
      requestNotificationPermission: Boolean?,
      requestIgnoreBatteryOptimizations: Boolean?
    ): AndroidBackgroundLocationOptions {
      return AndroidBackgroundLocationOptions(
        locationProvider,
        foregroundService,
        requestNotificationPermission,
        requestIgnoreBatteryOptimizations
      )
    }
  }
}
