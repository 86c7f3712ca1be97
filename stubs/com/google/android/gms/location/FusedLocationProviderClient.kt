// Stand-in for Google Play services' fused location client. It fuses nothing itself: each request
// is registered with the platform LocationManager (gps and network providers, or passive for
// PRIORITY_PASSIVE), and every fix is handed on as provider "fused", to a LocationCallback on its
// Looper or through a PendingIntent carrying a LocationResult. Without the Play services app
// installed (GoogleApiAvailability) every call fails with an ApiException, as the real client does.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
  @JvmStatic
  fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context.applicationContext)

  @JvmStatic
  fun getSettingsClient(context: Context) = SettingsClient(context.applicationContext)

  @JvmStatic
  fun getGeofencingClient(context: Context) = GeofencingClient(context.applicationContext)
}

/** Runs [block] as a Play services call: fails with an ApiException when Play services are missing. */
internal fun <T> playServicesTask(context: Context, block: () -> T): Task<T> =
  if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
    Tasks.forException(ApiException(Status(ConnectionResult.SERVICE_MISSING, "Google Play services are missing")))
  } else {
    try {
      Tasks.forResult(block())
    } catch (error: Exception) {
      Tasks.forException(error)
    }
  }

abstract class LocationCallback {
  open fun onLocationResult(result: LocationResult) {}
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(private val context: Context) {
  private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  private inner class Registration(request: LocationRequest, val deliver: (Location) -> Unit) : LocationListener {
    private var remaining = request.maxUpdates

    override fun onLocationChanged(location: Location) {
      val last = synchronized(this) {
        if (remaining <= 0) return
        --remaining == 0
      }
      if (last) unregister(this)
      deliver(Location(location).apply { provider = FUSED_PROVIDER })
    }
  }

  fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void?> =
    register(callback, request, looper ?: Looper.getMainLooper()) { callback.onLocationResult(LocationResult.create(listOf(it))) }

  fun requestLocationUpdates(request: LocationRequest, pendingIntent: PendingIntent): Task<Void?> =
    register(pendingIntent, request, Looper.getMainLooper()) {
      pendingIntent.send(context, 0, LocationResult.create(listOf(it)).fillIn(Intent()))
    }

  fun removeLocationUpdates(callback: LocationCallback): Task<Void?> = remove(callback)

  fun removeLocationUpdates(pendingIntent: PendingIntent): Task<Void?> = remove(pendingIntent)

  /** The newest fix the device's providers hold, as a fused fix; null when there is none. */
  val lastLocation: Task<Location?>
    get() = whenAvailable {
      listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
        .filter { it in manager.allProviders }
        .mapNotNull { manager.getLastKnownLocation(it) }
        .maxByOrNull { it.elapsedRealtimeNanos }
        ?.let { Location(it).apply { provider = FUSED_PROVIDER } }
    }

  private fun register(key: Any, request: LocationRequest, looper: Looper, deliver: (Location) -> Unit): Task<Void?> =
    whenAvailable {
      remove(key)
      val registration = Registration(request, deliver)
      val providers =
        if (request.priority == Priority.PRIORITY_PASSIVE) {
          listOf(LocationManager.PASSIVE_PROVIDER)
        } else {
          listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        }
      synchronized(registrations) { registrations[key] = registration }
      providers.filter { it in manager.allProviders }.forEach {
        manager.requestLocationUpdates(it, request.intervalMillis, request.minUpdateDistanceMeters, registration, looper)
      }
      null
    }

  private fun remove(key: Any): Task<Void?> {
    synchronized(registrations) { registrations.remove(key) }?.let { manager.removeUpdates(it) }
    return Tasks.forResult(null)
  }

  private fun unregister(registration: Registration) {
    synchronized(registrations) { registrations.values.remove(registration) }
    manager.removeUpdates(registration)
  }

  private fun <T> whenAvailable(block: () -> T): Task<T> = playServicesTask(context, block)

  companion object {
    const val FUSED_PROVIDER = "fused"

    /** Registrations live as long as the process, as the real client's do across client objects. */
    private val registrations = mutableMapOf<Any, LocationListener>()
  }
}
