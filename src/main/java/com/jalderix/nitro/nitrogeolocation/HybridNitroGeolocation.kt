/*
 * Serves the JavaScript geolocation API on Android. Calls that need the device first fetch the
 * host's ReactApplicationContext from NitroModules; if it is missing they report INTERNALERROR to
 * the error callback, or throw when there is no callback. Position requests then pass through
 * LocationPermissions and a fresh PositionProvider. One-shot and cancellable requests share
 * requestPosition, and pendingRequests links a caller's requestId to its cancellation state.
 * Watches live in a WatchRegistry whose integer tokens are returned as strings; heading and
 * provider-status watches stop through the cancellation action set on their state. The two
 * volatile settings are read at each call, so a change affects only later requests.
 */
package com.jalderix.nitro.nitrogeolocation

import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import java.util.concurrent.ConcurrentHashMap

/**
 * The main geolocation API. Its Context is the ReactApplicationContext the host hands to
 * [NitroModules]; positions come from the shared [PositionProvider].
 */
class HybridNitroGeolocation : HybridNitroGeolocationSpec() {
  /**
   * Read each time a request or watch starts, and changed only by setConfiguration.
   */
  @Volatile
  private var autoRequestPermission = false

  @Volatile
  private var locationProvider = LocationProvider.AUTO

  /**
   * An entry lives from getCurrentPositionCancellable until success, error or cancel. If a
   * requestId is reused, the new state replaces the old one, so cancel reaches only the newest
   * request. The older request's two-argument remove then leaves the newer entry in place.
   */
  private val pendingRequests = ConcurrentHashMap<String, CurrentPositionCancellationState>()
  private val watches = WatchRegistry()

  /** Made on first use, from the host's context. */
  internal val geocoding by lazy { LocationGeocoding(requireHostContext()) }

  // Permission

  override fun checkPermission(): Promise<PermissionStatus> =
    Promise.from { LocationPermissions.foregroundStatus(requireHostContext()) }

  /**
   * Only PermissionResult.Granted maps to GRANTED; any other result maps to DENIED. A failure of
   * the request itself arrives as INTERNALERROR.
   */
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
    // Stored before the request starts, so a cancel can reach it even while the permission step is
    // still pending.
    pendingRequests[requestId] = state
    requestPosition(
      state,
      { pendingRequests.remove(requestId, state); success(it) },
      options,
      { pendingRequests.remove(requestId, state); error?.invoke(it) },
    )
  }

  override fun cancelCurrentPositionRequest(requestId: String) {
    // Removing the entry before cancelling means the settle callbacks' remove(requestId, state)
    // finds nothing. An unknown or already settled id does nothing.
    pendingRequests.remove(requestId)?.cancel()
  }

  override fun getLastKnownPosition(
    success: (location: GeolocationResponse) -> Unit,
    options: LocationRequestOptions?,
    error: ((error: LocationError) -> Unit)?,
  ) {
    val context = hostContext(error) ?: return
    // When millisOf yields null, Long.MAX_VALUE is passed as the age limit.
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
    // The token is made first. Without a context the error has already been reported, the watch is
    // removed at once, and the dead token is still returned.
    val context = hostContext(error) ?: return token.also { unwatch(it) }
    watches.startPositions(watch, context, locationProvider, parseLocationOptions(options), autoRequestPermission) {
      deliver(it, success, error)
    }
    return token
  }

  /** Registers a watch; whoever starts it sets its state's cancellation action to what stops it. */
  private fun addWatch(kind: ActiveWatchKind?): Pair<String, WatchRegistry.Watch> =
    watches.add(kind).let { it.token.toString() to it }

  override fun getActiveWatches(): Array<ActiveWatch> =
    watches.active().mapNotNull { watch -> watch.kind?.let { ActiveWatch(watch.token.toString(), it) } }.toTypedArray()

  override fun unwatch(token: String) {
    // A token that is not an integer is ignored.
    token.toIntOrNull()?.let { watches.remove(it) }
  }

  override fun stopObserving() = watches.clear()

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
    // Without any foreground location permission this reports PERMISSIONDENIED and shows no
    // prompt. Otherwise it asks for FINE only, and success reports whatever accuracyAuthorization
    // reads afterwards, REDUCED included.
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

  // Provider status and settings

  override fun getProviderStatus(): Promise<LocationProviderStatus> =
    Promise.from { readLocationProviderStatus(requireHostContext()) }

  /** Not listed in getActiveWatches; ends with unwatch or stopObserving. */
  override fun watchProviderStatus(success: (status: LocationProviderStatus) -> Unit): String {
    // There is no error callback here, so a missing context throws from requireHostContext.
    val watcher = LocationProviderStatusWatcher(requireHostContext())
    val (token, watch) = addWatch(null)
    // The isActive guard drops readings that arrive after unwatch or stopObserving.
    watcher.start { if (watch.state.isActive()) success(it) }
    // Set after start, so cancelling the watch stops the watcher's listener.
    watch.state.setCancellationAction(watcher::stop)
    return token
  }

  override fun hasServicesEnabled(): Promise<Boolean> = Promise.from { locationServicesEnabled(requireHostContext()) }

  override fun getLocationAvailability(): Promise<LocationAvailability> =
    Promise.from { readLocationAvailability(requireHostContext(), locationProvider) }

  override fun requestLocationSettings(
    success: (status: LocationSettingsResult) -> Unit,
    options: LocationSettingsOptions?,
    error: ((error: LocationError) -> Unit)?,
  ) {
    val context = hostContext(error) ?: return
    LocationSettingsRequester(context, options, success) { error?.invoke(it) }.start()
  }

  // Geocoding

  override fun geocode(
    address: String,
    success: (results: Array<GeocodedLocation>) -> Unit,
    error: ((error: LocationError) -> Unit)?,
  ) {
    // Only checks the context so the error can be reported; geocoding keeps the context it
    // captured on first use.
    hostContext(error) ?: return
    geocoding.geocode(address, success) { error?.invoke(it) }
  }

  override fun reverseGeocode(
    coords: GeocodingCoordinates,
    success: (results: Array<ReverseGeocodedAddress>) -> Unit,
    error: ((error: LocationError) -> Unit)?,
  ) {
    hostContext(error) ?: return
    geocoding.reverseGeocode(coords, success) { error?.invoke(it) }
  }

  // Heading

  override fun getHeading(success: (heading: Heading) -> Unit, error: ((error: LocationError) -> Unit)?) {
    val context = hostContext(error) ?: return
    val state = CurrentPositionCancellationState()
    // Cancelling on the first heading stops the sensors, so success runs at most once. A filter of
    // 0 lets the first reading through.
    startHeading(context, state, 0.0, { state.cancel(); success(it) }, { error?.invoke(it) })
  }

  override fun watchHeading(
    success: (heading: Heading) -> Unit,
    options: HeadingOptions?,
    error: ((error: LocationError) -> Unit)?,
  ): String {
    val (token, watch) = addWatch(ActiveWatchKind.HEADING)
    val context = hostContext(error) ?: return token.also { unwatch(it) }
    // On a sensor error the watch is removed before the caller's error callback runs.
    startHeading(context, watch.state, options?.headingFilter ?: 0.0, success) { unwatch(token); error?.invoke(it) }
    return token
  }

  /**
   * Starts the sensors for [state] once the last known position (for the declination) is read;
   * cancelling [state] stops them. No heading sensor goes to [onError].
   */
  private fun startHeading(
    context: ReactApplicationContext,
    state: CurrentPositionCancellationState,
    filterDegrees: Double,
    onHeading: (Heading) -> Unit,
    onError: (LocationError) -> Unit,
  ) {
    // Long.MAX_VALUE accepts a last position of any age. If the result is not a Success,
    // HeadingWatcher gets null and reports trueHeading as null.
    PositionProvider(context).lastKnown(locationProvider, Long.MAX_VALUE) { last ->
      if (!state.isActive()) return@lastKnown
      val watcher = HeadingWatcher(context, filterDegrees, (last as? PositionResult.Success)?.position) {
        if (state.isActive()) onHeading(it)
      }
      if (!watcher.start()) return@lastKnown onError(LocationError(LocationErrorCode.POSITIONUNAVAILABLE, "No heading sensor on this device"))
      // Set only after start succeeds. Before this point, cancelling the state has no watcher to
      // stop.
      state.setCancellationAction(watcher::stop)
    }
  }

  // Host and permission plumbing

  /** With autoRequestPermission a missing permission is asked for before [then]. */
  private fun withPermission(context: ReactApplicationContext, then: () -> Unit) =
    LocationPermissions.whenSettled(context, autoRequestPermission, then)

  private fun deliver(
    result: PositionResult,
    success: (GeolocationResponse) -> Unit,
    error: ((LocationError) -> Unit)?,
  ) {
    // A failure with no error callback is dropped without any report.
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

  internal companion object {
    const val NO_HOST_CONTEXT = "No application context: the host must set NitroModules.applicationContext"
  }
}
