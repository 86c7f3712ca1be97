// Stand-in for Google Play services' GeofencingClient. The platform's proximity alerts are not used
// (Robolectric never fires them): the stand-in watches the geofences itself from the device's fixes,
// listening to the platform gps and network providers while any geofence is registered. A fix inside
// a circle it was outside of gives ENTER, one outside a circle it was inside of gives EXIT, and DWELL
// follows when the device stays inside for the loitering delay (a Handler on the main looper). The
// first position known after adding (the newest last-known fix, else the next fix) reports only what
// the request's initial trigger asks for. Each transition is sent through the geofence's PendingIntent
// with the event in the Intent's extras (GeofencingEvent.fromIntent). Expired geofences are dropped;
// when the gps and network providers are both turned off every geofence is dropped and its
// PendingIntent gets GEOFENCE_NOT_AVAILABLE, as the real service does. Fine location permission (and
// background location from Android 10) is required; without Play services every call fails.
package com.google.android.gms.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import java.util.WeakHashMap

class GeofencingClient internal constructor(private val context: Context) {
  private val monitor = synchronized(monitors) { monitors.getOrPut(context) { GeofenceMonitor(context) } }

  fun addGeofences(request: GeofencingRequest, pendingIntent: PendingIntent): Task<Void?> =
    playServicesTask(context) { monitor.add(request, pendingIntent); null }

  fun removeGeofences(requestIds: List<String>): Task<Void?> =
    playServicesTask(context) { monitor.remove { it.geofence.requestId in requestIds }; null }

  fun removeGeofences(pendingIntent: PendingIntent): Task<Void?> =
    playServicesTask(context) { monitor.remove { it.pendingIntent == pendingIntent }; null }

  private companion object {
    /** One monitor per application, as the real service keeps an app's geofences across clients. */
    val monitors = WeakHashMap<Context, GeofenceMonitor>()
  }
}

@SuppressLint("MissingPermission")
private class GeofenceMonitor(private val context: Context) : LocationListener {
  private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  private val handler = Handler(Looper.getMainLooper())
  private val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

  class Watched(val geofence: Geofence, val pendingIntent: PendingIntent, val initialTrigger: Int) {
    /** Null until the first position known after adding. */
    var inside: Boolean? = null
    var dwell: Runnable? = null
  }

  private val watched = mutableListOf<Watched>()
  private var listening = false
  private var lastFix: Location? = null

  fun add(request: GeofencingRequest, pendingIntent: PendingIntent) {
    val permissions = listOfNotNull(
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_BACKGROUND_LOCATION.takeIf { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q },
    )
    if (permissions.any { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }) {
      throw failure(GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION, "missing location permission")
    }
    if (providers.none { it in manager.allProviders && manager.isProviderEnabled(it) }) {
      throw failure(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE, "location is turned off")
    }
    synchronized(this) {
      val ids = request.geofences.map { it.requestId }.toSet()
      if (watched.count { it.geofence.requestId !in ids } + ids.size > MAX_GEOFENCES) {
        throw failure(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES, "more than $MAX_GEOFENCES geofences")
      }
      removeLocked { it.geofence.requestId in ids }
      watched += request.geofences.map { Watched(it, pendingIntent, request.initialTrigger) }
      if (!listening) {
        listening = true
        providers.filter { it in manager.allProviders }.forEach {
          manager.requestLocationUpdates(it, 0L, 0f, this, Looper.getMainLooper())
        }
      }
    }
    val known = providers.filter { it in manager.allProviders }
      .mapNotNull { manager.getLastKnownLocation(it) }
      .maxByOrNull { it.elapsedRealtimeNanos }
    if (known != null) handler.post { onLocationChanged(known) }
  }

  fun remove(which: (Watched) -> Boolean) = synchronized(this) { removeLocked(which) }

  private fun removeLocked(which: (Watched) -> Boolean) {
    watched.filter(which).forEach { w -> w.dwell?.let { handler.removeCallbacks(it) } }
    watched.removeAll(which)
    if (watched.isEmpty() && listening) {
      listening = false
      manager.removeUpdates(this)
    }
  }

  override fun onLocationChanged(location: Location) {
    val fired = mutableListOf<Pair<Int, Watched>>()
    synchronized(this) {
      lastFix = location
      val now = SystemClock.elapsedRealtime()
      removeLocked { it.geofence.expirationTime != Geofence.NEVER_EXPIRE && it.geofence.expirationTime <= now }
      for (w in watched) {
        val inside = w.geofence.contains(location)
        val was = w.inside
        if (was == inside) continue
        w.inside = inside
        val asked = if (was == null) w.initialTrigger else Geofence.GEOFENCE_TRANSITION_ENTER or
          Geofence.GEOFENCE_TRANSITION_EXIT or Geofence.GEOFENCE_TRANSITION_DWELL
        val transition = if (inside) Geofence.GEOFENCE_TRANSITION_ENTER else Geofence.GEOFENCE_TRANSITION_EXIT
        if (asked and transition != 0 && w.geofence.transitionTypes and transition != 0) fired += transition to w
        w.dwell?.let { handler.removeCallbacks(it) }
        w.dwell = null
        val dwell = Geofence.GEOFENCE_TRANSITION_DWELL
        if (inside && asked and dwell != 0 && w.geofence.transitionTypes and dwell != 0) {
          w.dwell = Runnable { dwelt(w) }.also { handler.postDelayed(it, w.geofence.loiteringDelay.toLong()) }
        }
      }
    }
    fired.groupBy({ it.first to it.second.pendingIntent }, { it.second.geofence }).forEach { (key, geofences) ->
      send(key.second, GeofencingEvent.transitionIntent(key.first, geofences, location))
    }
  }

  private fun dwelt(w: Watched) {
    val location = synchronized(this) {
      w.dwell = null
      if (w !in watched || w.inside != true) return
      lastFix ?: return
    }
    send(w.pendingIntent, GeofencingEvent.transitionIntent(Geofence.GEOFENCE_TRANSITION_DWELL, listOf(w.geofence), location))
  }

  override fun onProviderDisabled(provider: String) {
    if (providers.any { it in manager.allProviders && manager.isProviderEnabled(it) }) return
    val dropped = synchronized(this) { watched.map { it.pendingIntent }.distinct().also { removeLocked { true } } }
    dropped.forEach { send(it, GeofencingEvent.errorIntent(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)) }
  }

  /** A cancelled PendingIntent ends its geofences, as the real service does. */
  private fun send(pendingIntent: PendingIntent, intent: Intent) {
    try {
      pendingIntent.send(context, 0, intent)
    } catch (_: PendingIntent.CanceledException) {
      remove { it.pendingIntent == pendingIntent }
    }
  }

  private fun failure(code: Int, message: String) = ApiException(Status(code, message))

  private companion object {
    const val MAX_GEOFENCES = 100
  }
}
