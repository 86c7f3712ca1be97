package com.jalderix.nitro.nitrogeolocation.background

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.location.LocationServices
import com.jalderix.nitro.nitrogeolocation.AndroidAccuracyMode
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundProvider
import com.jalderix.nitro.nitrogeolocation.AndroidGranularity
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundTrackingMode
import com.jalderix.nitro.nitrogeolocation.ParsedOptions
import com.jalderix.nitro.nitrogeolocation.buildFusedLocationRequest
import com.jalderix.nitro.nitrogeolocation.isPlayServicesAvailable

/**
 * Requests and removes a tracking run's location updates. They reach [NitroLocationUpdateReceiver]
 * by a broadcast PendingIntent carrying the run's service and registration generations: on the
 * Play services path as LocationResult batches, on the platform path as single
 * KEY_LOCATION_CHANGED fixes. A request for a run that is no longer the active one
 * ([activeGeneration]) is not made.
 */
internal class NitroLocationRegistrationDispatcher(
  private val context: Context,
  private val activeGeneration: () -> Long?,
) {
  private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  /** Failures the request meets later (Play services answer asynchronously) go to [onFailure]. */
  @SuppressLint("MissingPermission")
  fun request(
    options: BackgroundLocationOptions,
    serviceGeneration: Long,
    registrationGeneration: Long,
    onFailure: (Exception) -> Unit,
  ) {
    if (activeGeneration() != serviceGeneration) return
    remove()
    val parsed = trackingRequest(options)
    val pendingIntent = pendingIntent(serviceGeneration, registrationGeneration)
    if (usesPlayServices(options)) {
      LocationServices.getFusedLocationProviderClient(context)
        .requestLocationUpdates(buildFusedLocationRequest(parsed), pendingIntent)
        .addOnFailureListener { onFailure(it) }
    } else {
      locationManager.requestLocationUpdates(
        platformProvider(parsed.androidAccuracy),
        parsed.interval,
        parsed.distanceFilter.toFloat(),
        pendingIntent,
      )
    }
  }

  /** Ends the updates of whichever registration holds the PendingIntent, on both paths. */
  fun remove() {
    val pendingIntent = pendingIntent(0L, 0L)
    runCatching { LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pendingIntent) }
    locationManager.removeUpdates(pendingIntent)
  }

  private fun usesPlayServices(options: BackgroundLocationOptions): Boolean =
    when (options.android?.locationProvider ?: AndroidBackgroundProvider.AUTO) {
      AndroidBackgroundProvider.PLAYSERVICES -> true
      AndroidBackgroundProvider.ANDROID_PLATFORM -> false
      AndroidBackgroundProvider.AUTO -> isPlayServicesAvailable(context)
    }

  private fun platformProvider(mode: AndroidAccuracyMode): String {
    val wanted =
      when (mode) {
        AndroidAccuracyMode.HIGH -> LocationManager.GPS_PROVIDER
        AndroidAccuracyMode.BALANCED, AndroidAccuracyMode.LOW -> LocationManager.NETWORK_PROVIDER
        AndroidAccuracyMode.PASSIVE -> LocationManager.PASSIVE_PROVIDER
      }
    val providers = locationManager.allProviders
    return wanted.takeIf { it in providers }
      ?: listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstOrNull { it in providers }
      ?: LocationManager.PASSIVE_PROVIDER
  }

  /**
   * One PendingIntent identity for every registration: asking again replaces the earlier request
   * and its generation extras (FLAG_UPDATE_CURRENT). Mutable, so that the location can be filled in.
   */
  private fun pendingIntent(serviceGeneration: Long, registrationGeneration: Long): PendingIntent {
    val intent =
      Intent(context, NitroLocationUpdateReceiver::class.java)
        .setAction(ACTION_LOCATION_UPDATE)
        .putExtra(EXTRA_RUN_GENERATION, serviceGeneration)
        .putExtra(EXTRA_REGISTRATION_GENERATION, registrationGeneration)
    val mutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
    return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutable)
  }

  companion object {
    const val ACTION_LOCATION_UPDATE = "com.jalderix.nitro.nitrogeolocation.background.LOCATION_UPDATE"
    const val EXTRA_RUN_GENERATION = "com.jalderix.nitro.nitrogeolocation.background.RUN_GENERATION"
    const val EXTRA_REGISTRATION_GENERATION = "com.jalderix.nitro.nitrogeolocation.background.REGISTRATION_GENERATION"
    private const val REQUEST_CODE = 1003
    private const val DEFAULT_INTERVAL_MS = 10_000L
    private const val SIGNIFICANT_CHANGE_METERS = 500.0

    /**
     * The request a run's options ask for. CONTINUOUS follows them as given; SIGNIFICANTCHANGES
     * asks for network-level accuracy and a fix only after a move of at least 500 m.
     */
    fun trackingRequest(options: BackgroundLocationOptions): ParsedOptions {
      val significant = options.trackingMode == BackgroundTrackingMode.SIGNIFICANTCHANGES
      val interval = options.interval?.toLong() ?: DEFAULT_INTERVAL_MS
      val distance = options.distanceFilter ?: 0.0
      return ParsedOptions(
        timeout = 0L,
        maximumAge = 0L,
        androidAccuracy =
          options.accuracy?.android?.let { AndroidAccuracyMode.valueOf(it.name) }
            ?: if (significant) AndroidAccuracyMode.BALANCED else AndroidAccuracyMode.HIGH,
        interval = interval,
        fastestInterval = options.fastestInterval?.toLong() ?: interval,
        distanceFilter = if (significant) maxOf(distance, SIGNIFICANT_CHANGE_METERS) else distance,
        granularity = options.granularity ?: AndroidGranularity.PERMISSION,
        waitForAccurateLocation = options.waitForAccurateLocation ?: false,
        maxUpdateAge = null,
        maxUpdateDelay = options.maxUpdateDelay?.toLong() ?: 0L,
        maxUpdates = null,
      )
    }
  }
}
