package com.jalderix.nitro.nitrogeolocation.background

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.location.LocationServices
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundProvider
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundTrackingMode
import com.jalderix.nitro.nitrogeolocation.LocationRequestOptions
import com.jalderix.nitro.nitrogeolocation.ParsedOptions
import com.jalderix.nitro.nitrogeolocation.buildFusedLocationRequest
import com.jalderix.nitro.nitrogeolocation.isPlayServicesAvailable
import com.jalderix.nitro.nitrogeolocation.parseLocationOptions
import com.jalderix.nitro.nitrogeolocation.platformProviders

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
        // With no provider for the accuracy enabled now, the run waits for GPS.
        platformProviders(locationManager, parsed.androidAccuracy).firstOrNull() ?: LocationManager.GPS_PROVIDER,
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
    private const val SIGNIFICANT_CHANGE_METERS = 500.0

    /**
     * The request a run's options ask for, parsed as every request is. CONTINUOUS follows them as
     * given; SIGNIFICANTCHANGES asks for a fix only after a move of at least 500 m.
     */
    fun trackingRequest(options: BackgroundLocationOptions): ParsedOptions {
      val parsed =
        parseLocationOptions(
          LocationRequestOptions(
            null, null, options.accuracy, options.interval, options.fastestInterval, options.distanceFilter,
            options.granularity, options.waitForAccurateLocation, null, options.maxUpdateDelay, null, null, null, null, null,
          ),
        )
      return if (options.trackingMode == BackgroundTrackingMode.SIGNIFICANTCHANGES) {
        parsed.copy(distanceFilter = maxOf(parsed.distanceFilter, SIGNIFICANT_CHANGE_METERS))
      } else {
        parsed
      }
    }
  }
}
