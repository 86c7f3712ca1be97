package com.jalderix.nitro.nitrogeolocation.background

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.BatteryManager
import android.os.Build
import com.google.android.gms.common.api.ApiException
import com.jalderix.nitro.nitrogeolocation.ActivityRecognitionOptions
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationSource
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationStatus
import com.jalderix.nitro.nitrogeolocation.BackgroundTrackingMode
import com.jalderix.nitro.nitrogeolocation.BatterySnapshot
import com.jalderix.nitro.nitrogeolocation.DetectedActivity
import com.jalderix.nitro.nitrogeolocation.DetectedActivityType
import com.jalderix.nitro.nitrogeolocation.GeofenceEvent
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofenceTransition
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.LocationErrorCode
import com.jalderix.nitro.nitrogeolocation.LocationPermissions
import com.jalderix.nitro.nitrogeolocation.NotificationActionEvent
import com.jalderix.nitro.nitrogeolocation.toGeolocationResponse
import org.json.JSONObject
import java.util.UUID

/**
 * The background engine, one per process: the configuration, the tracking run (started and stopped
 * here, carried by [NitroBackgroundLocationService]), the fixes [NitroLocationUpdateReceiver]
 * hands over, the store, and the listeners. Every event reaches the store and the listeners
 * through [emitEvent]; failures go through [recordError].
 */
class NitroBackgroundLocationController private constructor(internal val context: Context) {
  internal val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  internal val store = NitroBackgroundStore(context)
  internal val registrations = NitroBackgroundRegistrations(prefs)
  internal val permissions = AndroidBackgroundPermissions(context)
  internal val counters = NitroTrackingCounters(prefs)
  internal val dispatcher = NitroBackgroundEventDispatcher(EventDispatcherGeneration(registrations), counters)
  private val locationUpdates = NitroLocationRegistrationDispatcher(context, RegistrationActiveGenerationReference(this))
  private val runWatch = NitroBackgroundRunWatch(this)
  internal val geofences =
    NitroGeofenceCoordinator(context, store, BackgroundPermissionStatusReference(permissions), RecordErrorReference(this), ::onGeofenceTransition)
  internal val activities = NitroActivityRecognition(this)

  /** The run's location updates are removed while the device is still ([onActivity]). */
  @Volatile
  private var pausedWhileStill = false

  /** A run that outlived its process is resumed by its service (sticky restart) or at boot. */
  @Volatile
  internal var state: BackgroundLocationState =
    when {
      isRunning() -> BackgroundLocationState.STARTING
      prefs.getBoolean(STARTED, false) -> BackgroundLocationState.STOPPED
      else -> BackgroundLocationState.IDLE
    }
    private set

  @Volatile
  internal var lastError: LocationError? = null
    private set

  @Volatile
  private var config: BackgroundLocationOptions? =
    prefs.getString(CONFIG, null)?.let { runCatching { NitroBackgroundJson.decodeOptions(JSONObject(it)) }.getOrNull() }

  /** Counts [configure] calls: a sync admitted under an earlier configuration does not run. */
  @Volatile
  internal var configRevision = 0L
    private set

  /** The tracking confirmation, one window per process: fixes carry its subject, uploads its credential. */
  internal val trackingWindow = NitroTrackingWindow()
  internal val syncCoordinator = NitroBackgroundSyncCoordinator(this)

  fun configuration(): BackgroundLocationOptions? = config

  /** Validates and keeps [options], in memory and in the preferences. */
  @Synchronized
  fun configure(options: BackgroundLocationOptions) {
    validateBackgroundOptions(options)
    prefs.edit()
      .putString(CONFIG, NitroBackgroundJson.encodeOptions(options).toString())
      .putBoolean(CONFIGURED, true)
      .commit()
    config = options
    configRevision++
  }

  /**
   * Starts a new run (a new service generation) with [options]: the service is started in the
   * foreground and asks for the updates once it is ([onServicePromoted]). A run already going is
   * replaced.
   */
  @Synchronized
  fun start(options: BackgroundLocationOptions) {
    val startsRecognition = options.trackingMode == BackgroundTrackingMode.ACTIVITYAWARE && activities.options() == null
    if (startsRecognition) activities.checkPermission()
    configure(options)
    locationUpdates.remove()
    val generation = registrations.nextServiceGeneration()
    prefs.edit().putBoolean(RUNNING, true).putBoolean(STARTED, true).commit()
    state = BackgroundLocationState.STARTING
    val intent =
      Intent(context, NitroBackgroundLocationService::class.java)
        .setAction(NitroBackgroundLocationService.ACTION_START)
        .putExtra(NitroBackgroundLocationService.EXTRA_SERVICE_GENERATION, generation)
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
    } catch (error: RuntimeException) {
      end(BackgroundLocationState.ERROR)
      recordError("the background location service could not be started", error, generation)
      throw error
    }
    if (startsRecognition) activities.start(options.activityRecognition ?: ActivityRecognitionOptions(null, null, null, null), forRun = true)
  }

  /** Ends the run: updates removed, service told to stop; STOPPED once it has left the foreground. */
  @Synchronized
  fun stop() {
    if (!isRunning()) return
    end(BackgroundLocationState.STOPPING)
    context.stopService(Intent(context, NitroBackgroundLocationService::class.java))
    if (!NitroBackgroundServiceState.isForeground) state = BackgroundLocationState.STOPPED
  }

  private fun end(next: BackgroundLocationState) {
    locationUpdates.remove()
    runWatch.stop()
    prefs.edit().putBoolean(RUNNING, false).commit()
    state = next
    activities.endWithRun()
  }

  fun status(): BackgroundLocationStatus =
    readBackgroundLocationStatus(context, prefs, store, permissions, state, config != null, lastError)

  private fun isRunning(): Boolean = prefs.getBoolean(RUNNING, false)

  /** The generation of the run going now, or null when none is. */
  fun activeServiceGeneration(): Long? = if (isRunning()) registrations.currentServiceGeneration() else null

  /** True when [listenerId] is the current registration of the run going now. */
  fun isActiveLocationRegistration(serviceGeneration: Long, listenerId: Long): Boolean =
    activeServiceGeneration() == serviceGeneration && registrations.currentRegistrationGeneration() == listenerId

  /** The service is in the foreground for [generation]: ask for its location updates. */
  @Synchronized
  internal fun onServicePromoted(generation: Long) {
    val options = config
    if (options == null || activeServiceGeneration() != generation) return
    pausedWhileStill = false
    val registration = registrations.nextRegistrationGeneration()
    try {
      // Watched before the request, so that a request failing at once ends the watch with the run.
      runWatch.start(generation)
      locationUpdates.request(options, generation, registration) { failRun("location updates could not be requested", it, generation) }
      if (state == BackgroundLocationState.STARTING) state = BackgroundLocationState.RUNNING
    } catch (error: RuntimeException) {
      failRun("location updates could not be requested", error, generation)
    }
  }

  /**
   * The device's activity: while it is STILL, an ACTIVITYAWARE run, or any run when recognition
   * asks [stopOnStill], has its location updates removed; once the device moves they are asked for
   * again.
   */
  @Synchronized
  internal fun onActivity(type: DetectedActivityType, stopOnStill: Boolean) {
    val generation = activeServiceGeneration() ?: return
    val pauses = stopOnStill || config?.trackingMode == BackgroundTrackingMode.ACTIVITYAWARE
    if (type == DetectedActivityType.STILL && pauses && !pausedWhileStill) {
      pausedWhileStill = true
      locationUpdates.remove()
    } else if (type in MOVING) {
      resumeAfterStill()
    }
  }

  /** Asks again for the location updates a still device paused. */
  @Synchronized
  internal fun resumeAfterStill() {
    if (pausedWhileStill) activeServiceGeneration()?.let { onServicePromoted(it) }
  }

  /** A transition of a kept geofence: a GEOFENCE event with the fix that triggered it. */
  private fun onGeofenceTransition(region: GeofenceRegion, transition: GeofenceTransition, location: Location?) {
    val fix = location?.let { backgroundLocationOf(it, BackgroundLocationSource.GEOFENCE) }
    val event = GeofenceEvent(region, transition, fix, System.currentTimeMillis().toDouble())
    emitEvent(envelope(BackgroundEventType.GEOFENCE, geofence = event), null)
  }

  /** Ends the run [generation] in ERROR after [cause]. */
  internal fun failRun(message: String, cause: Throwable, generation: Long) {
    synchronized(this) {
      if (activeServiceGeneration() != generation) return
      end(BackgroundLocationState.ERROR)
      context.stopService(Intent(context, NitroBackgroundLocationService::class.java))
    }
    recordError(message, cause, generation)
  }

  /** The service left the foreground. */
  internal fun onServiceStopped() {
    if (state == BackgroundLocationState.STOPPING) state = BackgroundLocationState.STOPPED
  }

  /** The app's task was swiped away: the run ends unless `stopOnTerminate` is false. */
  internal fun onTaskRemoved() {
    if (config?.stopOnTerminate != false) stop()
  }

  /** After a reboot a run that was going resumes if its options say `startOnBoot`; otherwise it has ended. */
  @Synchronized
  internal fun onBoot() {
    val options = config
    if (!isRunning()) return
    if (options?.startOnBoot == true && LocationPermissions.hasForeground(context)) {
      start(options)
    } else {
      end(BackgroundLocationState.STOPPED)
    }
  }

  /** A button of the notification of [generation] was pressed: a NOTIFICATIONACTION event. */
  internal fun onNotificationAction(actionId: String, generation: Long) {
    if (activeServiceGeneration() != generation) return
    emitEvent(
      envelope(BackgroundEventType.NOTIFICATIONACTION, notificationAction = NotificationActionEvent(actionId)),
      generation,
    )
  }

  fun handleNativeLocation(location: Location, source: BackgroundLocationSource, syncGeneration: Long, registrationGeneration: Long) {
    val outbox = handleNativeLocationWithoutSync(location, source, syncGeneration, registrationGeneration) ?: return
    scheduleSyncIfNeeded(syncGeneration, registrationGeneration, outbox)
  }

  /**
   * Captures one fix of the registration ([syncGeneration], [registrationGeneration]); a fix of any
   * other registration is dropped. Returns the generation whose stored rows now wait for a sync,
   * or null when nothing was stored.
   */
  fun handleNativeLocationWithoutSync(
    location: Location,
    source: BackgroundLocationSource,
    syncGeneration: Long,
    registrationGeneration: Long,
  ): Long? {
    if (!isActiveLocationRegistration(syncGeneration, registrationGeneration)) {
      NitroGeoLog.d { "dropping a fix of registration $registrationGeneration of run $syncGeneration: not the active one" }
      return null
    }
    val options = config ?: return null
    val captured = backgroundLocationOf(location, source)
    BackgroundEventLambda(
      this,
      options,
      syncGeneration,
      captured,
      envelope(BackgroundEventType.LOCATION, location = captured),
      provenanceOf(location),
    )()
    return syncGeneration.takeIf { options.persist != false }
  }

  /** Stores the fix and its LOCATION event (unless `persist` is false) and hands both to the listeners. */
  fun handleBackgroundEvent(
    options: BackgroundLocationOptions,
    generation: Long,
    location: BackgroundLocation,
    envelope: BackgroundEventEnvelope,
    provenance: RowProvenance,
  ) {
    if (options.persist != false) {
      runCatching { store.insertLocation(location, provenance, options.maxStoredLocations?.toInt()) }
        .onSuccess { counters.add(NitroTrackingCounters.Counter.UNSYNCED_DROPPED_AT_BOUND, it) }
        .onFailure { recordError("a location could not be stored", it, generation) }
    }
    if (dispatcher.dispatchLocation(location, generation)) markDelivered { store.markLocationsDelivered(listOfNotNull(location.id)) }
    emitEvent(envelope, generation, options)
  }

  /**
   * After fixes of [outboxGeneration] were stored: the sync coordinator decides whether they are
   * uploaded now; without a `sync` configuration there is nothing to do.
   */
  fun scheduleSyncIfNeeded(syncGeneration: Long, registrationGeneration: Long, outboxGeneration: Long) {
    if (config?.sync == null || !isActiveLocationRegistration(syncGeneration, registrationGeneration)) return
    syncCoordinator.scheduleAfterCapture(syncGeneration, registrationGeneration, outboxGeneration)
  }

  /** Stores [envelope] (unless the options say not to persist) and hands it to the event listeners. */
  fun emitEvent(envelope: BackgroundEventEnvelope, generation: Long?, options: BackgroundLocationOptions? = config) {
    if (options?.persist != false) {
      runCatching { store.insertEvent(envelope, options?.maxStoredEvents?.toInt()) }
        .onFailure { NitroGeoLog.e("an event could not be stored", it) }
    }
    if (dispatcher.dispatchEvent(envelope, generation)) markDelivered { store.markEventsDelivered(listOf(envelope.id)) }
  }

  /** A stored row a listener took reads as delivered; a store failure here is only logged. */
  private fun markDelivered(mark: () -> Unit) {
    runCatching(mark).onFailure { NitroGeoLog.e("a delivery could not be marked", it) }
  }

  /**
   * Ends any run, its geofences, activity recognition and tracking window, and forgets everything
   * the engine keeps: configuration, stored locations, events and geofences, counters, the last
   * error. The status then reads as new. Generation numbers go on counting, so nothing stamped
   * before the reset passes for a later run's.
   */
  @Synchronized
  fun reset() {
    stop()
    geofences.remove(geofences.regions().map { it.identifier }.toTypedArray())
    activities.stop()
    trackingWindow.revoke()
    store.clearAll()
    registrations.clearAllButGenerations()
    config = null
    lastError = null
    state = BackgroundLocationState.IDLE
  }

  /** A failure of the run [generation] (null: of none): kept as the last error, an ERROR event, the error listeners. */
  fun recordError(message: String, cause: Throwable, generation: Long?) {
    NitroGeoLog.e(message, cause)
    val code =
      when (cause) {
        is SecurityException -> LocationErrorCode.PERMISSIONDENIED
        is ApiException -> LocationErrorCode.PLAYSERVICESUNAVAILABLE
        else -> LocationErrorCode.INTERNALERROR
      }
    val error = LocationError(code, "$message: ${cause.message ?: cause.javaClass.simpleName}")
    lastError = error
    emitEvent(envelope(BackgroundEventType.ERROR, error = error), generation)
    dispatcher.dispatchError(error, generation)
  }

  /** The notification of a run with [options]; a default one when the options name none. */
  internal fun foregroundServiceOptions(options: BackgroundLocationOptions): AndroidForegroundServiceOptions =
    options.android?.foregroundService
      ?: AndroidForegroundServiceOptions(null, "Location tracking", "Your location is being recorded", null, null, null, null, null, null, null)

  internal fun envelope(
    type: BackgroundEventType,
    location: BackgroundLocation? = null,
    notificationAction: NotificationActionEvent? = null,
    error: LocationError? = null,
    geofence: GeofenceEvent? = null,
    activity: DetectedActivity? = null,
  ): BackgroundEventEnvelope =
    BackgroundEventEnvelope(
      notificationAction, location, geofence, activity, null, null, null, error,
      id = UUID.randomUUID().toString(),
      type = type,
      timestamp = System.currentTimeMillis().toDouble(),
      deliveredToJS = false,
    )

  /**
   * Rows carry the open tracking window's subject; a fix outside any window is counted and carries
   * none, so it is never uploaded.
   */
  private fun provenanceOf(location: Location): RowProvenance {
    val subject = trackingWindow.credentialIfOpen()?.subject
    if (subject == null) counters.add(NitroTrackingCounters.Counter.FIX_OUTSIDE_WINDOW)
    return RowProvenance(subject = subject ?: "", elapsedRealtimeNanos = location.elapsedRealtimeNanos, bootCount = readBootCount(context))
  }

  private fun backgroundLocationOf(location: Location, source: BackgroundLocationSource): BackgroundLocation {
    val fix = location.toGeolocationResponse()
    val battery = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    val level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    val memory = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
    return BackgroundLocation(
      id = UUID.randomUUID().toString(),
      source = source,
      isFromBackground = memory.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
      provider = fix.provider,
      mocked = fix.mocked,
      recordedAt = System.currentTimeMillis().toDouble(),
      activity = activities.latest,
      battery = BatterySnapshot(level.takeIf { it in 0..100 }?.let { it / 100.0 }, battery.isCharging),
      coords = fix.coords,
      timestamp = fix.timestamp,
    )
  }

  companion object {
    private const val PREFS = "nitro_background_location"
    private const val CONFIG = "config"
    internal const val CONFIGURED = "configured"
    internal const val RUNNING = "running"
    private const val STARTED = "started"
    private val MOVING =
      setOf(
        DetectedActivityType.ONFOOT, DetectedActivityType.WALKING, DetectedActivityType.RUNNING,
        DetectedActivityType.ONBICYCLE, DetectedActivityType.INVEHICLE,
      )

    @Volatile
    private var instance: NitroBackgroundLocationController? = null

    /** The process's controller; a new Application (a new process) gets a new one. */
    fun getInstance(context: Context): NitroBackgroundLocationController {
      val app = context.applicationContext
      instance?.takeIf { it.context === app }?.let { return it }
      return synchronized(this) {
        instance?.takeIf { it.context === app }
          ?: NitroBackgroundLocationController(app).also {
            instance?.store?.close()
            instance = it
          }
      }
    }
  }
}

/** Options a run cannot work with are refused before anything is kept or started. */
internal fun validateBackgroundOptions(options: BackgroundLocationOptions) {
  options.android?.foregroundService?.let { validateNotificationActions(it) }
  listOf("interval" to options.interval, "fastestInterval" to options.fastestInterval, "distanceFilter" to options.distanceFilter)
    .forEach { (name, value) -> require(value == null || value >= 0) { "$name must not be negative" } }
  listOf("maxStoredLocations" to options.maxStoredLocations, "maxStoredEvents" to options.maxStoredEvents)
    .forEach { (name, value) -> require(value == null || value >= 1) { "$name must be at least 1" } }
}
