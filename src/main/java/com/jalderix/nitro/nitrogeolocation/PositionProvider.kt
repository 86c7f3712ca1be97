package com.jalderix.nitro.nitrogeolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.jalderix.nitro.core.NullType

/**
 * The provider layer: one fresh fix, watches and the last known fix, through Play services' fused
 * client or the platform LocationManager as [LocationProvider] chooses. Shared by the hybrid
 * objects; fixes arrive on the main looper, every outcome as a [PositionResult].
 */
@SuppressLint("MissingPermission")
internal class PositionProvider(private val context: Context) {
  private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  private val handler = Handler(Looper.getMainLooper())

  /**
   * One fix: a last fix no older than maximumAge when there is one, else a fresh one within
   * timeout. Reports once, unless [cancellation] is cancelled first, which stops the request.
   */
  fun currentPosition(
    provider: LocationProvider,
    options: ParsedOptions,
    cancellation: CurrentPositionCancellationState,
    onResult: (PositionResult) -> Unit,
  ) {
    if (!cancellation.isActive()) return
    val finish = { result: PositionResult -> if (cancellation.finish()) onResult(result) }
    whenReady(provider, finish) { playServices ->
      if (options.maximumAge <= 0) return@whenReady freshFix(playServices, options, cancellation, finish)
      newestFix(playServices, options.maximumAge) { cached ->
        if (cached is PositionResult.Success) finish(cached) else freshFix(playServices, options, cancellation, finish)
      }
    }
  }

  /**
   * Each fix as a Success until the returned action stops the watch; a Failure when the watch
   * cannot start, which ends it.
   */
  fun watch(provider: LocationProvider, options: ParsedOptions, onResult: (PositionResult) -> Unit): () -> Unit {
    var stop: () -> Unit = {}
    whenReady(provider, onResult) { stop = startUpdates(it, options, single = false, onResult) }
    return { stop() }
  }

  /** The newest last fix no older than [maximumAge] ms, else POSITIONUNAVAILABLE. */
  fun lastKnown(provider: LocationProvider, maximumAge: Long, onResult: (PositionResult) -> Unit) {
    whenReady(provider, onResult) { newestFix(it, maximumAge, onResult) }
  }

  /** Play services (true) or the platform (false); null when PLAYSERVICES is asked for without them. */
  fun usesPlayServices(provider: LocationProvider): Boolean? =
    when (provider) {
      LocationProvider.AUTO -> isPlayServicesAvailable(context)
      LocationProvider.PLAYSERVICES -> if (isPlayServicesAvailable(context)) true else null
      LocationProvider.ANDROID_PLATFORM -> false
    }

  private fun whenReady(provider: LocationProvider, onFailure: (PositionResult) -> Unit, start: (Boolean) -> Unit) {
    val playServices = usesPlayServices(provider)
    when {
      !LocationPermissions.hasForeground(context) ->
        onFailure(positionFailure(LocationErrorCode.PERMISSIONDENIED, "Location permission is not granted"))
      playServices == null ->
        onFailure(positionFailure(LocationErrorCode.PLAYSERVICESUNAVAILABLE, "Google Play services are not available"))
      !locationServicesEnabled(context) ->
        onFailure(positionFailure(LocationErrorCode.POSITIONUNAVAILABLE, "Location services are disabled"))
      else -> start(playServices)
    }
  }

  private fun freshFix(
    playServices: Boolean,
    options: ParsedOptions,
    cancellation: CurrentPositionCancellationState,
    finish: (PositionResult) -> Unit,
  ) {
    if (!cancellation.isActive()) return
    var stop: () -> Unit = {}
    val timeout = Runnable {
      stop()
      finish(positionFailure(LocationErrorCode.TIMEOUT, "No position within ${options.timeout} ms"))
    }
    // Beyond Int.MAX_VALUE ms (24 days) the delay would overflow the Handler's clock.
    handler.postDelayed(timeout, options.timeout.coerceIn(0L, Int.MAX_VALUE.toLong()))
    stop = startUpdates(playServices, options, single = true) { result ->
      handler.removeCallbacks(timeout)
      stop()
      finish(result)
    }
    cancellation.setCancellationAction {
      handler.removeCallbacks(timeout)
      stop()
    }
  }

  /** Starts updates on the chosen path; returns what stops them. */
  private fun startUpdates(
    playServices: Boolean,
    options: ParsedOptions,
    single: Boolean,
    onResult: (PositionResult) -> Unit,
  ): () -> Unit {
    if (playServices) {
      val client = LocationServices.getFusedLocationProviderClient(context)
      val callback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
          result.locations.forEach { onResult(PositionResult.Success(it.toGeolocationResponse())) }
        }
      }
      val request =
        if (single) {
          buildFusedLocationRequest(options, maxUpdatesOverride = 1, includeDistanceFilter = false)
        } else {
          buildFusedLocationRequest(options)
        }
      client.requestLocationUpdates(request, callback, Looper.getMainLooper())
        .addOnFailureListener { onResult(failureOf(it)) }
      return { client.removeLocationUpdates(callback) }
    }
    val providers = platformProviders(manager, options.androidAccuracy)
    if (providers.isEmpty()) {
      onResult(positionFailure(LocationErrorCode.POSITIONUNAVAILABLE, "No enabled location provider for ${options.androidAccuracy} accuracy"))
      return {}
    }
    val listener = FixListener { onResult(PositionResult.Success(it.toGeolocationResponse())) }
    val minTime = if (single) 0L else options.interval
    val minDistance = if (single) 0f else options.distanceFilter.toFloat()
    providers.forEach { manager.requestLocationUpdates(it, minTime, minDistance, listener, Looper.getMainLooper()) }
    return { manager.removeUpdates(listener) }
  }

  private fun newestFix(playServices: Boolean, maximumAge: Long, onResult: (PositionResult) -> Unit) {
    val answer = { location: Location? ->
      val recent = location?.takeIf { (SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos) / 1_000_000 <= maximumAge }
      onResult(
        recent?.let { PositionResult.Success(it.toGeolocationResponse()) }
          ?: positionFailure(LocationErrorCode.POSITIONUNAVAILABLE, "No last known position recent enough"),
      )
    }
    if (playServices) {
      LocationServices.getFusedLocationProviderClient(context).lastLocation
        .addOnSuccessListener { answer(it) }
        .addOnFailureListener { onResult(failureOf(it)) }
    } else {
      answer(manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.elapsedRealtimeNanos })
    }
  }

  private fun failureOf(error: Exception): PositionResult.Failure =
    when (error) {
      is ApiException -> positionFailure(LocationErrorCode.PLAYSERVICESUNAVAILABLE, error.message ?: "Google Play services failed")
      is SecurityException -> positionFailure(LocationErrorCode.PERMISSIONDENIED, error.message ?: "Location permission is not granted")
      else -> positionFailure(LocationErrorCode.INTERNALERROR, error.toString())
    }

  /** Overrides every callback: before API 30 they have no default bodies. */
  private class FixListener(private val onFix: (Location) -> Unit) : LocationListener {
    override fun onLocationChanged(location: Location) = onFix(location)

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
  }
}

internal fun positionFailure(code: LocationErrorCode, message: String) = PositionResult.Failure(LocationError(code, message))

/** The platform providers for [mode] that are enabled now, best first. */
internal fun platformProviders(manager: LocationManager, mode: AndroidAccuracyMode): List<String> =
  when (mode) {
    AndroidAccuracyMode.HIGH -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
    AndroidAccuracyMode.BALANCED -> listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
    AndroidAccuracyMode.LOW -> listOf(LocationManager.NETWORK_PROVIDER)
    AndroidAccuracyMode.PASSIVE -> listOf(LocationManager.PASSIVE_PROVIDER)
  }.filter { it in manager.allProviders && manager.isProviderEnabled(it) }

/** A fix as JS sees it: what the fix lacks is null, the time in epoch milliseconds. */
internal fun Location.toGeolocationResponse(): GeolocationResponse {
  fun optional(present: Boolean, value: () -> Double) =
    if (present) NullableDouble.create(value()) else NullableDouble.create(NullType)
  return GeolocationResponse(
    coords = GeolocationCoordinates(
      latitude = latitude,
      longitude = longitude,
      altitude = optional(hasAltitude()) { altitude },
      accuracy = accuracy.toDouble(),
      altitudeAccuracy = optional(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasVerticalAccuracy()) {
        verticalAccuracyMeters.toDouble()
      },
      heading = optional(hasBearing()) { bearing.toDouble() },
      speed = optional(hasSpeed()) { speed.toDouble() },
    ),
    timestamp = time.toDouble(),
    mocked = isMocked(),
    provider = providerUsed(),
  )
}
