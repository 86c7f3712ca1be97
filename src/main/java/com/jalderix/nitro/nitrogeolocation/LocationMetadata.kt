/*
 * Extensions on Location: a mock check chosen by API level, and a mapping of the provider name
 * onto LocationProviderUsed.
 */
package com.jalderix.nitro.nitrogeolocation

import android.location.Location
import android.location.LocationManager
import android.os.Build

private const val FUSED_PROVIDER: String = "fused"

fun Location.isMocked(): Boolean {
  // isMock exists from API 31 (S); older releases need the deprecated isFromMockProvider.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    this.isMock
  } else {
    @Suppress("DEPRECATION")
    this.isFromMockProvider
  }
}

fun Location.providerUsed(): LocationProviderUsed {
  // A null or unmatched provider name yields UNKNOWN.
  return when (this.provider) {
    LocationManager.NETWORK_PROVIDER -> LocationProviderUsed.NETWORK
    LocationManager.GPS_PROVIDER -> LocationProviderUsed.GPS
    FUSED_PROVIDER -> LocationProviderUsed.FUSED
    LocationManager.PASSIVE_PROVIDER -> LocationProviderUsed.PASSIVE
    else -> LocationProviderUsed.UNKNOWN // fallback
  }
}
