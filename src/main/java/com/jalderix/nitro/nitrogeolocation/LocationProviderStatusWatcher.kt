package com.jalderix.nitro.nitrogeolocation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

/**
 * Calls back with the provider status (`readLocationProviderStatus`) each time the platform
 * reports that the location providers changed, from [start] until [stop].
 */
internal class LocationProviderStatusWatcher(context: Context) {
  private val context = context.applicationContext
  private var receiver: BroadcastReceiver? = null

  @Synchronized
  fun start(onChange: (LocationProviderStatus) -> Unit) {
    stop()
    val next =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          onChange(readLocationProviderStatus(context))
        }
      }
    receiver = next
    context.registerReceiver(next, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
  }

  @Synchronized
  fun stop() {
    receiver?.let { context.unregisterReceiver(it) }
    receiver = null
  }
}

/**
 * Whether a position can be had now through [provider], and when not, why: permission, services
 * off, no provider, or Play services missing where [provider] needs them.
 */
internal fun readLocationAvailability(context: Context, provider: LocationProvider): LocationAvailability {
  val status = readLocationProviderStatus(context)
  val reason =
    when {
      !LocationPermissions.hasForeground(context) -> "Location permission is not granted"
      !status.locationServicesEnabled -> "Location services are disabled"
      status.gpsAvailable != true && status.networkAvailable != true -> "No location provider is enabled"
      PositionProvider(context).usesPlayServices(provider) == null -> "Google Play services are not available"
      else -> null
    }
  return LocationAvailability(available = reason == null, reason = reason)
}
