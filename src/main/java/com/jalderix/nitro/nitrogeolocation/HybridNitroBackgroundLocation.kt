package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.background.AndroidBackgroundPermissions
import com.jalderix.nitro.nitrogeolocation.background.NitroBackgroundLocationController
import com.jalderix.nitro.nitrogeolocation.background.confirmTracking
import com.jalderix.nitro.nitrogeolocation.background.trackingDiagnostics

/**
 * NitroBackgroundLocation: background permission, configuration, tracking runs, status and
 * listeners, all served by the process's [NitroBackgroundLocationController].
 */
class HybridNitroBackgroundLocation : HybridNitroBackgroundLocationSpec() {
  private val context: ReactApplicationContext
    get() = checkNotNull(NitroModules.applicationContext) { "NitroModules.applicationContext is not set" }

  private val controller: NitroBackgroundLocationController
    get() = NitroBackgroundLocationController.getInstance(context)

  override fun checkBackgroundPermission(): Promise<BackgroundPermissionResult> =
    Promise.from { controller.permissions.result() }

  /**
   * Before Android 10 the foreground request covers the background; Android 10 asks for both in
   * the app; from Android 11 the foreground permission is asked for in the app and, once held, the
   * app's settings screen is opened for the background one.
   */
  override fun requestBackgroundPermission(): Promise<BackgroundPermissionResult> {
    val context = context
    val permissions = controller.permissions
    val promise = Promise<BackgroundPermissionResult>()
    val sdk = Build.VERSION.SDK_INT
    val wanted =
      when {
        sdk < Build.VERSION_CODES.Q -> LocationPermissions.FOREGROUND
        sdk == Build.VERSION_CODES.Q && LocationPermissions.hasForeground(context) -> arrayOf(AndroidBackgroundPermissions.BACKGROUND)
        sdk == Build.VERSION_CODES.Q -> LocationPermissions.FOREGROUND + AndroidBackgroundPermissions.BACKGROUND
        !LocationPermissions.hasForeground(context) -> LocationPermissions.FOREGROUND
        else -> null
      }
    if (wanted == null) {
      if (!LocationPermissions.hasBackground(context)) openSettings(context)
      promise.resolve(permissions.result())
    } else {
      LocationPermissions.request(
        context,
        wanted,
        { promise.resolve(permissions.result()) },
        { promise.reject(BackgroundLocationException(LocationError(LocationErrorCode.INTERNALERROR, it.message))) },
      )
    }
    return promise
  }

  override fun openAppLocationSettings(): Promise<Unit> = Promise.from { openSettings(context) }

  private fun openSettings(context: ReactApplicationContext, action: String = Settings.ACTION_APPLICATION_DETAILS_SETTINGS) {
    val intent = Intent(action, Uri.fromParts("package", context.packageName, null))
    val activity = context.currentActivity
    if (activity != null) activity.startActivity(intent) else context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  override fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> =
    Promise.from { controller.configure(options) }

  override fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions?> =
    Promise.from { controller.configuration() }

  /**
   * With Android's request flags, the battery-optimisation request screen is opened (not waited
   * for) and, from Android 13, notification permission is asked for first; the run starts whatever
   * the answer, and without an Activity to ask, without asking.
   */
  override fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> {
    val context = context
    val android = options.android
    if (!LocationPermissions.hasForeground(context)) {
      return Promise.rejected(
        BackgroundLocationException(LocationError(LocationErrorCode.PERMISSIONDENIED, "Location permission is not granted")),
      )
    }
    if (android?.locationProvider == AndroidBackgroundProvider.PLAYSERVICES && !isPlayServicesAvailable(context)) {
      return Promise.rejected(
        BackgroundLocationException(
          LocationError(LocationErrorCode.PLAYSERVICESUNAVAILABLE, "Google Play services are not available"),
        ),
      )
    }
    if (android?.requestIgnoreBatteryOptimizations == true &&
      context.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(context.packageName) == false
    ) {
      openSettings(context, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    }
    val promise = Promise<Unit>()
    val start = { runCatching { controller.start(options) }.fold(promise::resolve, promise::reject) }
    if (android?.requestNotificationPermission == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      LocationPermissions.request(context, arrayOf(Manifest.permission.POST_NOTIFICATIONS), { start() }, { start() })
    } else {
      start()
    }
    return promise
  }

  override fun stopBackgroundLocation(): Promise<Unit> = Promise.from { controller.stop() }

  override fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus> = Promise.from { controller.status() }

  override fun addBackgroundLocationListener(listener: (location: BackgroundLocation) -> Unit): String =
    controller.dispatcher.locations.add(listener)

  override fun removeBackgroundLocationListener(token: String) = controller.dispatcher.locations.remove(token)

  override fun addBackgroundEventListener(listener: (event: BackgroundEventEnvelope) -> Unit): String =
    controller.dispatcher.events.add(listener)

  override fun removeBackgroundEventListener(token: String) = controller.dispatcher.events.remove(token)

  override fun addBackgroundErrorListener(listener: (error: LocationError) -> Unit): String =
    controller.dispatcher.errors.add(listener)

  override fun removeBackgroundErrorListener(token: String) = controller.dispatcher.errors.remove(token)

  /**
   * Oldest first. Without options: every undelivered, unsynced location. An absent flag reads as
   * false (delivered or synced rows left out), an absent `limit` as no limit; `since` (ms) keeps
   * fixes taken at or after it.
   */
  override fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions?): Promise<Array<StoredBackgroundLocation>> =
    Promise.from {
      controller.store
        .storedLocations(options?.limit, options?.since, options?.includeDelivered == true, options?.includeSynced == true)
        .toTypedArray()
    }

  override fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.from { controller.store.markLocationsDelivered(ids.toList()) }

  /** Clears the locations [ids], or all stored locations when null. */
  override fun clearStoredBackgroundLocations(ids: Array<String>?): Promise<Unit> =
    Promise.from { controller.store.clearLocations(ids?.toList()) }

  /**
   * Oldest first. Without options: every undelivered event. Empty `types` mean all types; an absent
   * `includeDelivered` reads as false, an absent `limit` as no limit; `since` (ms) keeps events at
   * or after it. An event a listener took is delivered.
   */
  override fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions?): Promise<Array<StoredBackgroundEventEnvelope>> =
    Promise.from {
      controller.store
        .storedEvents(options?.types?.toList().orEmpty(), options?.limit, options?.since, options?.includeDelivered == true)
        .toTypedArray()
    }

  override fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.from { controller.store.markEventsDelivered(ids.toList()) }

  /** Clears the events [ids], or all stored events when null. */
  override fun clearStoredBackgroundEvents(ids: Array<String>?): Promise<Unit> =
    Promise.from { controller.store.clearEvents(ids?.toList()) }

  override fun syncStoredLocations(): Promise<BackgroundHttpSyncResult?> = controller.syncCoordinator.syncNow()

  override fun getTrackingDiagnostics(): Promise<String> = Promise.from { controller.trackingDiagnostics() }

  override fun confirmTracking(mode: String, accessToken: String, onTripWindowMs: Double, offTripWindowMs: Double): Promise<Unit> =
    Promise.from { controller.confirmTracking(mode, accessToken, onTripWindowMs, offTripWindowMs) }

  override fun revokeTracking(): Promise<Unit> = Promise.from { controller.trackingWindow.revoke() }

  override fun startActivityRecognition(options: ActivityRecognitionOptions): Promise<Unit> =
    controller.activities.start(options)

  override fun stopActivityRecognition(): Promise<Unit> = controller.activities.stop()

  override fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions): Promise<Unit> =
    controller.geofences.add(regions, options)

  override fun removeGeofences(identifiers: Array<String>): Promise<Unit> = controller.geofences.remove(identifiers)

  override fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>> =
    Promise.from { controller.geofences.regions().toTypedArray() }

  override fun resetBackgroundLocation(): Promise<Unit> = Promise.from { controller.reset() }
}

/** A rejection of the background API carrying its [LocationError]. */
class BackgroundLocationException(val error: LocationError) : Exception(error.message)
