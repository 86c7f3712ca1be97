/*
 * Immutable snapshot of location authorization state and provider availability. It can be built
 * through its constructor or through the companion factory, which takes the same eight arguments
 * in the same order. Five of the availability flags are nullable, so callers must treat null as a
 * case separate from false.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import kotlin.jvm.JvmStatic

@DoNotStrip
@Keep
data class LocationProviderStatus
/**
 * The constructor carries the same keep annotations as the class, so shrinking leaves it in place.
 */
@DoNotStrip
@Keep
constructor(
  val authorizationStatus: LocationAuthorizationStatus,
  val locationServicesEnabled: Boolean,
  val backgroundModeEnabled: Boolean,
  val gpsAvailable: Boolean?,
  val networkAvailable: Boolean?,
  val passiveAvailable: Boolean?,
  val googlePlayServicesAvailable: Boolean?,
  val googleLocationAccuracyEnabled: Boolean?
) {
  companion object {
    // Factory used by the native (C++) side to construct instances.
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      authorizationStatus: LocationAuthorizationStatus,
      locationServicesEnabled: Boolean,
      backgroundModeEnabled: Boolean,
      gpsAvailable: Boolean?,
      networkAvailable: Boolean?,
      passiveAvailable: Boolean?,
      googlePlayServicesAvailable: Boolean?,
      googleLocationAccuracyEnabled: Boolean?
    ): LocationProviderStatus {
      // Passes every argument through unchanged and in declaration order, so adding a field means
      // updating both parameter lists.
      return LocationProviderStatus(
        authorizationStatus,
        locationServicesEnabled,
        backgroundModeEnabled,
        gpsAvailable,
        networkAvailable,
        passiveAvailable,
        googlePlayServicesAvailable,
        googleLocationAccuracyEnabled
      )
    }
  }
}
