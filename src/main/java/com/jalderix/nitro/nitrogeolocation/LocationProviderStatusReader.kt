/*
 * Builds a snapshot of permission, location-services, provider and Play services state in one
 * synchronous read, so every field reflects the same moment. The services switch and the Play
 * services check are also exposed separately for callers that need only one of them.
 */
package com.jalderix.nitro.nitrogeolocation

import android.content.Context
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * The device's location providers as they are now. Google location accuracy cannot be read
 * without Play services' settings API, so it is null.
 */
internal fun readLocationProviderStatus(context: Context): LocationProviderStatus {
  val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  // A provider missing from allProviders counts as false without being queried, and any exception
  // from isProviderEnabled also becomes false.
  fun enabled(provider: String): Boolean =
    provider in manager.allProviders && runCatching { manager.isProviderEnabled(provider) }.getOrDefault(false)
  return LocationProviderStatus(
    authorizationStatus = LocationPermissions.authorizationStatus(context),
    locationServicesEnabled = locationServicesEnabled(context),
    backgroundModeEnabled = LocationPermissions.hasBackground(context),
    gpsAvailable = enabled(LocationManager.GPS_PROVIDER),
    networkAvailable = enabled(LocationManager.NETWORK_PROVIDER),
    passiveAvailable = enabled(LocationManager.PASSIVE_PROVIDER),
    googlePlayServicesAvailable = isPlayServicesAvailable(context),
    googleLocationAccuracyEnabled = null,
  )
}

internal fun locationServicesEnabled(context: Context): Boolean {
  val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  // From Android 9 there is a single location switch; before that, services count as on when
  // either the GPS or the network provider is enabled.
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    manager.isLocationEnabled
  } else {
    manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
  }
}

/**
 * Only SUCCESS counts, so an installed Play services that needs an update or is disabled is
 * reported as unavailable.
 */
internal fun isPlayServicesAvailable(context: Context): Boolean =
  GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
