// Stand-in for Google Play services' Geofence (and its Builder), GeofencingRequest (and its Builder),
// GeofencingEvent and GeofenceStatusCodes: the circles a GeofencingClient watches, and the event its
// PendingIntent delivers (transition, triggering geofences and location, or an error code) in the
// Intent's extras, which GeofencingEvent.fromIntent reads back.
package com.google.android.gms.location

import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.SystemClock

class Geofence private constructor(
  val requestId: String,
  val latitude: Double,
  val longitude: Double,
  val radius: Float,
  val transitionTypes: Int,
  val loiteringDelay: Int,
  /** Best-effort upper bound (ms) on how late a transition is delivered; delivering at once meets it. */
  val notificationResponsiveness: Int,
  /** Elapsed realtime (ms) at which the geofence expires, or [NEVER_EXPIRE]. */
  val expirationTime: Long,
) {
  internal fun contains(location: Location): Boolean {
    val distance = FloatArray(1)
    Location.distanceBetween(latitude, longitude, location.latitude, location.longitude, distance)
    return distance[0] <= radius
  }

  internal fun toBundle() = Bundle().apply {
    putString("requestId", requestId)
    putDouble("latitude", latitude)
    putDouble("longitude", longitude)
    putFloat("radius", radius)
    putInt("transitionTypes", transitionTypes)
    putInt("loiteringDelay", loiteringDelay)
    putInt("notificationResponsiveness", notificationResponsiveness)
    putLong("expirationTime", expirationTime)
  }

  class Builder {
    private var requestId: String? = null
    private var region: Triple<Double, Double, Float>? = null
    private var transitionTypes = 0
    private var loiteringDelay = -1
    private var notificationResponsiveness = 0
    private var expirationDuration: Long? = null

    fun setRequestId(requestId: String) = apply { this.requestId = requestId }

    fun setCircularRegion(latitude: Double, longitude: Double, radius: Float) = apply {
      require(latitude in -90.0..90.0) { "invalid latitude: $latitude" }
      require(longitude in -180.0..180.0) { "invalid longitude: $longitude" }
      require(radius > 0f) { "invalid radius: $radius" }
      region = Triple(latitude, longitude, radius)
    }

    fun setTransitionTypes(transitionTypes: Int) = apply { this.transitionTypes = transitionTypes }

    fun setLoiteringDelay(loiteringDelayMs: Int) = apply { loiteringDelay = loiteringDelayMs }

    fun setNotificationResponsiveness(notificationResponsivenessMs: Int) = apply {
      notificationResponsiveness = notificationResponsivenessMs
    }

    /** A negative duration (NEVER_EXPIRE) never expires; otherwise it counts from now. */
    fun setExpirationDuration(durationMillis: Long) = apply { expirationDuration = durationMillis }

    fun build(): Geofence {
      val id = requireNotNull(requestId) { "Request ID not set." }
      require(transitionTypes != 0) { "Transitions types not set." }
      require(transitionTypes and GEOFENCE_TRANSITION_DWELL == 0 || loiteringDelay >= 0) {
        "Non-negative loitering delay needs to be set when transition types include GEOFENCE_TRANSITION_DWELL."
      }
      val duration = requireNotNull(expirationDuration) { "Expiration not set." }
      val (latitude, longitude, radius) = requireNotNull(region) { "Geofence region not set." }
      val expiration = if (duration < 0) NEVER_EXPIRE else SystemClock.elapsedRealtime() + duration
      return Geofence(
        id, latitude, longitude, radius, transitionTypes, loiteringDelay, notificationResponsiveness, expiration,
      )
    }
  }

  companion object {
    const val GEOFENCE_TRANSITION_ENTER = 1
    const val GEOFENCE_TRANSITION_EXIT = 2
    const val GEOFENCE_TRANSITION_DWELL = 4
    const val NEVER_EXPIRE = -1L

    internal fun fromBundle(bundle: Bundle) = Geofence(
      bundle.getString("requestId")!!,
      bundle.getDouble("latitude"),
      bundle.getDouble("longitude"),
      bundle.getFloat("radius"),
      bundle.getInt("transitionTypes"),
      bundle.getInt("loiteringDelay"),
      bundle.getInt("notificationResponsiveness"),
      bundle.getLong("expirationTime"),
    )
  }
}

class GeofencingRequest private constructor(val geofences: List<Geofence>, val initialTrigger: Int) {
  class Builder {
    private val geofences = mutableListOf<Geofence>()
    private var initialTrigger = INITIAL_TRIGGER_ENTER or INITIAL_TRIGGER_DWELL

    fun addGeofence(geofence: Geofence) = apply { geofences += geofence }

    fun addGeofences(geofences: List<Geofence>) = apply { this.geofences += geofences }

    fun setInitialTrigger(initialTrigger: Int) = apply { this.initialTrigger = initialTrigger }

    fun build(): GeofencingRequest {
      require(geofences.isNotEmpty()) { "No geofence has been added to this request." }
      return GeofencingRequest(geofences.toList(), initialTrigger)
    }
  }

  companion object {
    const val INITIAL_TRIGGER_ENTER = 1
    const val INITIAL_TRIGGER_EXIT = 2
    const val INITIAL_TRIGGER_DWELL = 4
  }
}

/**
 * Play services' GeofenceStatusCodes extends CommonStatusCodes and also defines
 * GEOFENCE_TOO_MANY_PENDING_INTENTS (1002). This stub has only these three codes.
 */
object GeofenceStatusCodes {
  const val GEOFENCE_NOT_AVAILABLE = 1000
  const val GEOFENCE_TOO_MANY_GEOFENCES = 1001
  const val GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION = 1004
}

class GeofencingEvent private constructor(
  /** A [GeofenceStatusCodes] value, or -1 when the event reports a transition. */
  val errorCode: Int,
  val geofenceTransition: Int,
  val triggeringGeofences: List<Geofence>?,
  val triggeringLocation: Location?,
) {
  fun hasError() = errorCode != NO_ERROR

  companion object {
    private const val NO_ERROR = -1
    private const val EXTRA_ERROR = "com.google.android.gms.location.EXTRA_GEOFENCE_ERROR"
    private const val EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION"
    private const val EXTRA_GEOFENCES = "com.google.android.gms.location.EXTRA_GEOFENCE_LIST"
    private const val EXTRA_LOCATION = "com.google.android.gms.location.EXTRA_TRIGGERING_LOCATION"

    internal fun transitionIntent(transition: Int, geofences: List<Geofence>, location: Location): Intent =
      Intent()
        .putExtra(EXTRA_TRANSITION, transition)
        .putParcelableArrayListExtra(EXTRA_GEOFENCES, ArrayList(geofences.map { it.toBundle() }))
        .putExtra(EXTRA_LOCATION, location)

    internal fun errorIntent(errorCode: Int): Intent = Intent().putExtra(EXTRA_ERROR, errorCode)

    /** The event [intent] carries, or null when it carries none. */
    @JvmStatic
    fun fromIntent(intent: Intent): GeofencingEvent? {
      val errorCode = intent.getIntExtra(EXTRA_ERROR, NO_ERROR)
      if (errorCode != NO_ERROR) return GeofencingEvent(errorCode, -1, null, null)
      if (!intent.hasExtra(EXTRA_TRANSITION)) return null
      val (bundles, location) =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          intent.getParcelableArrayListExtra(EXTRA_GEOFENCES, Bundle::class.java) to
            intent.getParcelableExtra(EXTRA_LOCATION, Location::class.java)
        } else {
          @Suppress("DEPRECATION")
          intent.getParcelableArrayListExtra<Bundle>(EXTRA_GEOFENCES) to intent.getParcelableExtra<Location>(EXTRA_LOCATION)
        }
      return GeofencingEvent(
        NO_ERROR,
        intent.getIntExtra(EXTRA_TRANSITION, -1),
        bundles?.map { Geofence.fromBundle(it) },
        location,
      )
    }
  }
}
