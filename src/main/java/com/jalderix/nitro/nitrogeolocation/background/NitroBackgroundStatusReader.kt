/*
 * Builds a fresh BackgroundLocationStatus on each call by reading many sources at once: the
 * passed-in state and last error, the persisted running and configured flags, the permission
 * helper, the system location and power services, one store snapshot, and the foreground-service
 * flag. Nothing is written back. Only the Android section is filled, and the iOS section is always
 * null.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import android.os.PowerManager
import com.jalderix.nitro.nitrogeolocation.AccuracyAuthorization
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationStatus
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationStatus
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionStatus
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.PermissionStatus
import com.jalderix.nitro.nitrogeolocation.readLocationProviderStatus

internal fun readBackgroundLocationStatus(
  context: Context,
  prefs: SharedPreferences,
  store: NitroBackgroundStore,
  permissions: AndroidBackgroundPermissions,
  state: BackgroundLocationState,
  hasInMemoryConfig: Boolean,
  lastError: LocationError?,
): BackgroundLocationStatus {
  // Services count as enabled when either the GPS or the network provider is on; any exception,
  // including a failed cast, yields false.
  val servicesEnabled = runCatching {
    val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
      manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
  }.getOrDefault(false)
  // Taken once so all five counts and timestamps come from the same snapshot call.
  val snapshot = store.snapshot()
  // isConfigured is true when an in-memory config exists, even if the persisted flag is false or
  // missing. Battery-optimization status is null, not false, when the PowerManager query throws.
  return BackgroundLocationStatus(
    state = state,
    isRunning = prefs.getBoolean(NitroBackgroundLocationController.RUNNING, false),
    isConfigured = hasInMemoryConfig || prefs.getBoolean(NitroBackgroundLocationController.CONFIGURED, false),
    foregroundPermission = permissions.foregroundPermission(),
    backgroundPermission = permissions.backgroundPermission(),
    accuracyAuthorization = permissions.accuracyAuthorization(),
    locationServicesEnabled = servicesEnabled,
    providerStatus = readLocationProviderStatus(context),
    storedLocationCount = snapshot.storedLocationCount,
    storedEventCount = snapshot.storedEventCount,
    lastLocationAt = snapshot.lastLocationAt,
    lastEventAt = snapshot.lastEventAt,
    geofenceCount = snapshot.geofenceCount,
    android = AndroidBackgroundLocationStatus(
      isForegroundServiceRunning = NitroBackgroundServiceState.isForeground,
      isIgnoringBatteryOptimizations = runCatching {
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
          .isIgnoringBatteryOptimizations(context.packageName)
      }.getOrNull(),
      notificationPermission = permissions.notificationPermission(),
    ),
    ios = null,
    lastError = lastError,
  )
}
