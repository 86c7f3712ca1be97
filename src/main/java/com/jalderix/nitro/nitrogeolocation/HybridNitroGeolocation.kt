package com.jalderix.nitro.nitrogeolocation

import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * The main geolocation API. Its Context is the ReactApplicationContext the host hands to
 * [NitroModules]; positions come from the shared [PositionProvider].
 */
class HybridNitroGeolocation : HybridNitroGeolocationSpec() {
  /** A running watch: [kind] lists it in getActiveWatches (null: not listed); cancelling [state] ends it. */
  private class Watch(val kind: ActiveWatchKind?, val state: CurrentPositionCancellationState)

  @Volatile
  private var autoRequestPermission = false

  @Volatile
  private var locationProvider = LocationProvider.AUTO

  private val pendingRequests = ConcurrentHashMap<String, CurrentPositionCancellationState>()
  private val watches = LinkedHashMap<String, Watch>()
  private val nextToken = AtomicInteger()

  // Permission

  override fun checkPermission(): Promise<PermissionStatus> =
    Promise.from { LocationPermissions.foregroundStatus(requireHostContext()) }

  override fun requestPermission(success: (status: PermissionStatus) -> Unit, error: ((error: LocationError) -> Unit)?) {
    val context = hostContext(error) ?: return
    LocationPermissions.request(
      context,
      LocationPermissions.FOREGROUND,
      { success(if (it == PermissionResult.Granted) PermissionStatus.GRANTED else PermissionStatus.DENIED) },
      { error?.invoke(LocationError(LocationErrorCode.INTERNALERROR, it.message)) },
    )
  }

  /**
   * Unset fields keep their value. authorizationLevel and enableBackgroundLocationUpdates shape
   * iOS's authorization; on Android background location goes through the background API.
   */
  override fun setConfiguration(config: GeolocationConfiguration) {
    config.autoRequestPermission?.let { autoRequestPermission = it }
    config.locationProvider?.let { locationProvider = it }
  }

  // Positions

  override fun getCurrentPosition(
    success: (location: GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((error: LocationError) -> Unit)?,
  ) = requestPosition(CurrentPositionCancellationState(), success, options, error)

  override fun getCurrentPositionCancellable(
    requestId: String,
    success: (location: GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((error: LocationError) -> Unit)?,
  ) {
    val state = CurrentPositionCancellationState()
    pendingRequests[requestId] = state
    requestPosition(
      state,
      { pendingRequests.remove(requestId, state); success(it) },
      options,
      { pendingRequests.remove(requestId, state); error?.invoke(it) },
    )
  }

  override fun cancelCurrentPositionRequest(requestId: String) {
    pendingRequests.remove(requestId)?.cancel()
  }

  override fun getLastKnownPosition(
    success: (location: GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((error: LocationError) -> Unit)?,
  ) {
    val context = hostContext(error) ?: return
    val maximumAge = millisOf(options?.maximumAge) ?: Long.MAX_VALUE
    withPermission(context) {
      PositionProvider(context).lastKnown(locationProvider, maximumAge) { deliver(it, success, error) }
    }
  }

  private fun requestPosition(
    state: CurrentPositionCancellationState,
    success: (GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((LocationError) -> Unit)?,
  ) {
    val context = hostContext(error) ?: return
    val parsed = parseLocationOptions(options)
    withPermission(context) {
      PositionProvider(context).currentPosition(locationProvider, parsed, state) { deliver(it, success, error) }
    }
  }

  // Watches

  override fun watchPosition(
    success: (position: GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((error: LocationError) -> Unit)?,
  ): String {
    val (token, watch) = addWatch(ActiveWatchKind.POSITION)
    val context = hostContext(error) ?: return token.also { unwatch(it) }
    val parsed = parseLocationOptions(options)
    withPermission(context) {
      if (!watch.state.isActive()) return@withPermission
      val stop = PositionProvider(context).watch(locationProvider, parsed) fix@{ result ->
        if (!watch.state.isActive()) return@fix
        if (result is PositionResult.Failure) unwatch(token)
        deliver(result, success, error)
      }
      watch.state.setCancellationAction(stop)
    }
    return token
  }

  /** Registers a watch; whoever starts it sets its state's cancellation action to what stops it. */
  private fun addWatch(kind: ActiveWatchKind?): Pair<String, Watch> {
    val token = nextToken.incrementAndGet().toString()
    val watch = Watch(kind, CurrentPositionCancellationState())
    synchronized(watches) { watches[token] = watch }
    return token to watch
  }

  override fun getActiveWatches(): Array<ActiveWatch> =
    synchronized(watches) {
      watches.mapNotNull { (token, watch) -> watch.kind?.let { ActiveWatch(token, it) } }.toTypedArray()
    }

  override fun unwatch(token: String) {
    synchronized(watches) { watches.remove(token) }?.state?.cancel()
  }

  override fun stopObserving() {
    synchronized(watches) { watches.values.toList().also { watches.clear() } }.forEach { it.state.cancel() }
  }

  // Accuracy

  override fun getAccuracyAuthorization(): Promise<AccuracyAuthorization> =
    Promise.from { LocationPermissions.accuracyAuthorization(requireHostContext()) }

  /** FULL once fine permission is held (asking for it when only coarse is); REDUCED if refused. */
  override fun requestTemporaryFullAccuracy(
    purposeKey: String,
    success: (authorization: AccuracyAuthorization) -> Unit,
    error: ((error: LocationError) -> Unit)?,
  ) {
    val context = hostContext(error) ?: return
    if (!LocationPermissions.hasForeground(context)) {
      error?.invoke(LocationError(LocationErrorCode.PERMISSIONDENIED, "Location permission is not granted"))
      return
    }
    LocationPermissions.request(
      context,
      arrayOf(LocationPermissions.FINE),
      { success(LocationPermissions.accuracyAuthorization(context)) },
      { error?.invoke(LocationError(LocationErrorCode.INTERNALERROR, it.message)) },
    )
  }

  // Provider status, settings, geocoding and heading: issue 4

  override fun getProviderStatus(): Promise<LocationProviderStatus> =
    throw NotImplementedError("issue 4: getProviderStatus")

  override fun watchProviderStatus(success: (status: LocationProviderStatus) -> Unit): String =
    throw NotImplementedError("issue 4: watchProviderStatus")

  override fun hasServicesEnabled(): Promise<Boolean> = throw NotImplementedError("issue 4: hasServicesEnabled")

  override fun getLocationAvailability(): Promise<LocationAvailability> =
    throw NotImplementedError("issue 4: getLocationAvailability")

  override fun requestLocationSettings(
    success: (status: LocationSettingsResult) -> Unit,
    options: LocationSettingsOptions?,
    error: ((error: LocationError) -> Unit)?,
  ): Unit = throw NotImplementedError("issue 4: requestLocationSettings")

  override fun geocode(
    address: String,
    success: (results: Array<GeocodedLocation>) -> Unit,
    error: ((error: LocationError) -> Unit)?,
  ): Unit = throw NotImplementedError("issue 4: geocode")

  override fun reverseGeocode(
    coords: GeocodingCoordinates,
    success: (results: Array<ReverseGeocodedAddress>) -> Unit,
    error: ((error: LocationError) -> Unit)?,
  ): Unit = throw NotImplementedError("issue 4: reverseGeocode")

  override fun getHeading(success: (heading: Heading) -> Unit, error: ((error: LocationError) -> Unit)?): Unit =
    throw NotImplementedError("issue 4: getHeading")

  override fun watchHeading(
    success: (heading: Heading) -> Unit,
    options: HeadingOptions?,
    error: ((error: LocationError) -> Unit)?,
  ): String = throw NotImplementedError("issue 4: watchHeading")

  // Host and permission plumbing

  /**
   * Runs [then] once permission is settled: with autoRequestPermission a missing one is asked
   * for first. The provider layer reports PERMISSIONDENIED if it is still missing.
   */
  private fun withPermission(context: ReactApplicationContext, then: () -> Unit) {
    if (!autoRequestPermission || LocationPermissions.hasForeground(context)) return then()
    LocationPermissions.request(context, LocationPermissions.FOREGROUND, { then() }, { then() })
  }

  private fun deliver(
    result: PositionResult,
    success: (GeolocationResponse) -> Unit,
    error: ((LocationError) -> Unit)?,
  ) {
    when (result) {
      is PositionResult.Success -> success(result.position)
      is PositionResult.Failure -> error?.invoke(result.error)
    }
  }

  private fun hostContext(error: ((LocationError) -> Unit)?): ReactApplicationContext? =
    NitroModules.applicationContext.also {
      if (it == null) error?.invoke(LocationError(LocationErrorCode.INTERNALERROR, NO_HOST_CONTEXT))
    }

  private fun requireHostContext(): ReactApplicationContext =
    NitroModules.applicationContext ?: throw IllegalStateException(NO_HOST_CONTEXT)

  private companion object {
    const val NO_HOST_CONTEXT = "No application context: the host must set NitroModules.applicationContext"
  }
}
