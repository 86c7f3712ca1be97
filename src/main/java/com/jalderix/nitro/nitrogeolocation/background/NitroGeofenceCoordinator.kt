package com.jalderix.nitro.nitrogeolocation.background

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationException
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionStatus
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofenceTransition
import com.jalderix.nitro.nitrogeolocation.GeofencingOptions
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.LocationErrorCode

/**
 * Geofences: kept in the store (the registered list and the status's geofenceCount) and watched
 * by Play services' geofencing, whose transitions reach [NitroGeofenceReceiver] by PendingIntent
 * and go to [onTransition]. Adding needs background location permission ([backgroundPermission]);
 * failures of the geofencing service go to [recordError], belonging to no tracking run.
 */
internal class NitroGeofenceCoordinator(
  private val context: Context,
  private val store: NitroBackgroundStore,
  private val backgroundPermission: () -> BackgroundPermissionStatus,
  private val recordError: (String, Throwable, Long?) -> Unit,
  private val onTransition: (GeofenceRegion, GeofenceTransition, Location?) -> Unit,
) {
  private val client get() = LocationServices.getGeofencingClient(context)

  /** Registers [regions] (replacing those with the same identifiers) and keeps them once registered. */
  fun add(regions: Array<GeofenceRegion>, options: GeofencingOptions): Promise<Unit> {
    val request =
      try {
        if (backgroundPermission() != BackgroundPermissionStatus.GRANTED) {
          throw BackgroundLocationException(
            LocationError(LocationErrorCode.PERMISSIONDENIED, "Geofences need background location permission"),
          )
        }
        regions.forEach { validate(it) }
        require(regions.distinctBy { it.identifier }.size == regions.size) { "geofence identifiers must be unique" }
        GeofencingRequest.Builder()
          .addGeofences(regions.map { geofenceOf(it, options) })
          .apply { options.initialTrigger?.let { t -> setInitialTrigger(t.fold(0) { all, it -> all or flagOf(it) }) } }
          .build()
      } catch (error: Exception) {
        return Promise.rejected(error)
      }
    return client.addGeofences(request, pendingIntent()).settle("geofences could not be added", recordError) {
      store.putGeofences(regions.toList())
    }
  }

  fun remove(identifiers: Array<String>): Promise<Unit> {
    store.deleteGeofences(identifiers.toList())
    if (identifiers.isEmpty()) return Promise.resolved(Unit)
    return client.removeGeofences(identifiers.toList()).settle("geofences could not be removed", recordError)
  }

  fun regions(): List<GeofenceRegion> = store.geofences()

  /** A delivery of the geofencing service: transitions of kept regions, or the service's failure. */
  fun onEvent(event: GeofencingEvent) {
    if (event.hasError()) {
      // Geofencing is gone (location turned off): the service has dropped every geofence.
      if (event.errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE) store.deleteGeofences(null)
      recordError("geofencing failed", ApiException(Status(event.errorCode, "geofencing error")), null)
      return
    }
    val transition = GeofenceTransition.entries.firstOrNull { flagOf(it) == event.geofenceTransition } ?: return
    val kept = regions().associateBy { it.identifier }
    event.triggeringGeofences.orEmpty().forEach { geofence ->
      kept[geofence.requestId]?.let { onTransition(it, transition, event.triggeringLocation) }
    }
  }

  private fun validate(region: GeofenceRegion) {
    val id = region.identifier
    require(id.isNotBlank()) { "a geofence needs an identifier" }
    require(region.latitude in -90.0..90.0) { "geofence $id: latitude must be within -90..90" }
    require(region.longitude in -180.0..180.0) { "geofence $id: longitude must be within -180..180" }
    require(region.radius > 0 && region.radius.isFinite()) { "geofence $id: radius must be positive" }
    require((region.loiteringDelay ?: 0.0) >= 0 && (region.expirationDuration ?: 0.0) >= 0) {
      "geofence $id: loiteringDelay and expirationDuration must not be negative"
    }
  }

  /** Entry and exit are reported unless turned off; dwell only when asked for. */
  private fun geofenceOf(region: GeofenceRegion, options: GeofencingOptions): Geofence {
    val transitions =
      listOf(
        GeofenceTransition.ENTER to (region.notifyOnEntry != false),
        GeofenceTransition.EXIT to (region.notifyOnExit != false),
        GeofenceTransition.DWELL to (region.notifyOnDwell == true),
      ).filter { it.second }.fold(0) { all, it -> all or flagOf(it.first) }
    return Geofence.Builder()
      .setRequestId(region.identifier)
      .setCircularRegion(region.latitude, region.longitude, region.radius.toFloat())
      .setTransitionTypes(transitions)
      .setLoiteringDelay(region.loiteringDelay?.toInt() ?: 0)
      .setExpirationDuration(region.expirationDuration?.toLong() ?: Geofence.NEVER_EXPIRE)
      .apply { options.notificationResponsiveness?.let { setNotificationResponsiveness(it.toInt()) } }
      .build()
  }

  private fun flagOf(transition: GeofenceTransition): Int =
    when (transition) {
      GeofenceTransition.ENTER -> Geofence.GEOFENCE_TRANSITION_ENTER
      GeofenceTransition.EXIT -> Geofence.GEOFENCE_TRANSITION_EXIT
      GeofenceTransition.DWELL -> Geofence.GEOFENCE_TRANSITION_DWELL
    }

  /** Mutable, so that the service can fill in its event. */
  private fun pendingIntent(): PendingIntent {
    val mutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
    val intent = Intent(context, NitroGeofenceReceiver::class.java)
    return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutable)
  }

  private companion object {
    const val REQUEST_CODE = 1004
  }
}

/** The outcome of a Play services call as a promise: [then] on success; a failure is also recorded. */
internal fun <T> Task<T>.settle(message: String, recordError: (String, Throwable, Long?) -> Unit, then: () -> Unit = {}): Promise<Unit> {
  val promise = Promise<Unit>()
  addOnSuccessListener {
    try {
      then()
      promise.resolve(Unit)
    } catch (error: Exception) {
      promise.reject(error)
    }
  }
  addOnFailureListener {
    recordError(message, it, null)
    promise.reject(it)
  }
  return promise
}

/** Receives the geofencing service's deliveries for the engine's geofences. */
class NitroGeofenceReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val event = GeofencingEvent.fromIntent(intent) ?: return
    NitroBackgroundLocationController.getInstance(context).geofences.onEvent(event)
  }
}
