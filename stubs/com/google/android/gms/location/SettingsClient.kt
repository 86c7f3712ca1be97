// Stand-in for Google Play services' location SettingsClient, LocationSettingsRequest (and its
// Builder), LocationSettingsResponse and LocationSettingsStatusCodes. It answers from the device's
// LocationManager: location on and the providers each request's priority needs enabled (gps for
// high accuracy, network for balanced and low power, none for passive), and Bluetooth on when BLE
// is needed. A provider or BLE the device lacks is SETTINGS_CHANGE_UNAVAILABLE; a setting that is
// merely off is RESOLUTION_REQUIRED, resolved through the system settings screen. Without the Play
// services app installed (GoogleApiAvailability) the check fails as the real client does.
package com.google.android.gms.location

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationSettingsStatusCodes {
  const val RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED
  const val SETTINGS_CHANGE_UNAVAILABLE = 8668
}

class LocationSettingsRequest private constructor(
  internal val locationRequests: List<LocationRequest>,
  internal val needBle: Boolean,
) {
  class Builder {
    private val requests = mutableListOf<LocationRequest>()
    private var needBle = false

    fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }

    /** Only changes the buttons of the real dialog, which the stand-in's settings screen has not. */
    @Suppress("UNUSED_PARAMETER")
    fun setAlwaysShow(show: Boolean) = this

    fun setNeedBle(need: Boolean) = apply { needBle = need }

    fun build() = LocationSettingsRequest(requests.toList(), needBle)
  }
}

class LocationSettingsResponse internal constructor()

class SettingsClient internal constructor(private val context: Context) {
  fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
      return Tasks.forException(ApiException(Status(ConnectionResult.SERVICE_MISSING, "Google Play services are missing")))
    }
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    val needed = request.locationRequests.mapNotNull { providerFor(it.priority) }.toSet()
    val bluetooth = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    val hasBle = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && bluetooth != null
    if (needed.any { it !in manager.allProviders } || (request.needBle && !hasBle)) {
      return Tasks.forException(
        ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "Settings change unavailable")),
      )
    }
    val resolution =
      when {
        !manager.isLocationEnabled || needed.any { !manager.isProviderEnabled(it) } ->
          Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        request.needBle && bluetooth?.isEnabled != true -> Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        else -> return Tasks.forResult(LocationSettingsResponse())
      }
    return Tasks.forException(
      ResolvableApiException(Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Resolution required"), resolution),
    )
  }

  private fun providerFor(priority: Int): String? =
    when (priority) {
      Priority.PRIORITY_HIGH_ACCURACY -> LocationManager.GPS_PROVIDER
      Priority.PRIORITY_PASSIVE -> null
      else -> LocationManager.NETWORK_PROVIDER
    }
}
