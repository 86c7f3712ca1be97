/*
 * Serves React Native's geolocation API on top of the LocationPermissions, PositionProvider and
 * WatchRegistry pieces that HybridNitroGeolocation also uses, translating results and errors into
 * React Native's shapes. Each request reads the host context and parses options with
 * parseCompatOptions. It then waits on LocationPermissions.whenSettled, which asks for permission
 * unless skipPermissionRequests is set. Watch ids are WatchRegistry integer tokens handed out as
 * Doubles. Every failure passes through compatError.
 */
package com.jalderix.nitro.nitrogeolocation

import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules

/**
 * The React Native geolocation API: the permission flow, option parsing and provider layer of
 * [HybridNitroGeolocation], in React Native's shapes and error codes.
 */
class HybridNitroGeolocationCompat : HybridNitroGeolocationCompatSpec() {
  @Volatile
  private var skipPermissionRequests = false

  @Volatile
  private var locationProvider = LocationProvider.AUTO

  private val watches = WatchRegistry()

  override fun requestAuthorization(success: (() -> Unit)?, error: ((error: CompatGeolocationError) -> Unit)?) {
    val context = hostContext(error) ?: return
    LocationPermissions.request(
      context,
      LocationPermissions.FOREGROUND,
      {
        // A refused prompt arrives as a result rather than a failure, so it is turned into
        // PERMISSIONDENIED here.
        if (it == PermissionResult.Granted) {
          success?.invoke()
        } else {
          error?.invoke(compatError(LocationError(LocationErrorCode.PERMISSIONDENIED, "Location permission was denied")))
        }
      },
      { error?.invoke(compatError(LocationError(LocationErrorCode.PERMISSIONDENIED, it.message))) },
    )
  }

  /**
   * Each call is the whole configuration, as in React Native: an unset locationProvider is AUTO.
   * authorizationLevel and enableBackgroundLocationUpdates are iOS's; Android ignores them.
   */
  override fun setRNConfiguration(config: CompatGeolocationConfigurationInternal) {
    // Stored as given and inverted into whenSettled's ask flag at each request; true means a
    // missing permission is never asked for.
    skipPermissionRequests = config.skipPermissionRequests
    // Converted by constant name, so LocationProvider must have a constant for every name; valueOf
    // throws IllegalArgumentException otherwise.
    locationProvider = config.locationProvider?.let { LocationProvider.valueOf(it.name) } ?: LocationProvider.AUTO
  }

  override fun getCurrentPosition(
    success: (position: CompatGeolocationResponse) -> Unit,
    options: CompatGeolocationOptions,
    error: ((error: CompatGeolocationError) -> Unit)?,
  ) = currentPosition(options, error) { success(it.compat()) }

  override fun getCurrentPositionWithMetadata(
    success: (position: CompatGeolocationResponseWithMetadataInternal) -> Unit,
    options: CompatGeolocationOptions,
    error: ((error: CompatGeolocationError) -> Unit)?,
  ) = currentPosition(options, error) { success(it.withMetadata()) }

  override fun watchPosition(
    success: (position: CompatGeolocationResponse) -> Unit,
    options: CompatGeolocationOptions,
    error: ((error: CompatGeolocationError) -> Unit)?,
  ): Double = watch(options, error) { success(it.compat()) }

  override fun watchPositionWithMetadata(
    success: (position: CompatGeolocationResponseWithMetadataInternal) -> Unit,
    options: CompatGeolocationOptions,
    error: ((error: CompatGeolocationError) -> Unit)?,
  ): Double = watch(options, error) { success(it.withMetadata()) }

  /**
   * toInt truncates the id; for example 3.0 becomes token 3.
   */
  override fun clearWatch(watchId: Double) = watches.remove(watchId.toInt())

  override fun stopObserving() = watches.clear()

  private fun currentPosition(
    options: CompatGeolocationOptions,
    error: ((CompatGeolocationError) -> Unit)?,
    success: (GeolocationResponse) -> Unit,
  ) {
    val context = hostContext(error) ?: return
    val parsed = parseCompatOptions(options)
    LocationPermissions.whenSettled(context, !skipPermissionRequests) {
      // The fresh cancellation state is kept nowhere, so this request cannot be cancelled.
      PositionProvider(context).currentPosition(locationProvider, parsed, CurrentPositionCancellationState()) {
        deliver(it, success, error)
      }
    }
  }

  private fun watch(
    options: CompatGeolocationOptions,
    error: ((CompatGeolocationError) -> Unit)?,
    success: (GeolocationResponse) -> Unit,
  ): Double {
    val watch = watches.add(ActiveWatchKind.POSITION)
    // Without a context the error is reported, the watch is removed, and its id is still returned.
    val context = hostContext(error) ?: return watch.token.toDouble().also { clearWatch(it) }
    watches.startPositions(watch, context, locationProvider, parseCompatOptions(options), !skipPermissionRequests) {
      deliver(it, success, error)
    }
    return watch.token.toDouble()
  }

  private fun deliver(
    result: PositionResult,
    success: (GeolocationResponse) -> Unit,
    error: ((CompatGeolocationError) -> Unit)?,
  ) {
    when (result) {
      is PositionResult.Success -> success(result.position)
      is PositionResult.Failure -> error?.invoke(compatError(result.error))
    }
  }

  private fun hostContext(error: ((CompatGeolocationError) -> Unit)?): ReactApplicationContext? =
    NitroModules.applicationContext.also {
      if (it == null) {
        error?.invoke(compatError(LocationError(LocationErrorCode.INTERNALERROR, HybridNitroGeolocation.NO_HOST_CONTEXT)))
      }
    }

  private fun GeolocationResponse.compat() = CompatGeolocationResponse(coords, timestamp)

  private fun GeolocationResponse.withMetadata() =
    CompatGeolocationResponseWithMetadataInternal(coords, timestamp, mocked, provider ?: LocationProviderUsed.UNKNOWN)
}

/** React Native's error: PERMISSION_DENIED 1 and TIMEOUT 3 as they are, any other failure POSITION_UNAVAILABLE 2. */
internal fun compatError(error: LocationError): CompatGeolocationError {
  // For example, TIMEOUT gives 3.0, while INTERNALERROR and PLAYSERVICESUNAVAILABLE both fall to
  // 2.0.
  val code =
    when (error.code) {
      LocationErrorCode.PERMISSIONDENIED -> 1.0
      LocationErrorCode.TIMEOUT -> 3.0
      else -> 2.0
    }
  // Every error also carries React Native's three code constants, so callers can compare against
  // them.
  return CompatGeolocationError(code, error.message, PERMISSION_DENIED = 1.0, POSITION_UNAVAILABLE = 2.0, TIMEOUT = 3.0)
}
