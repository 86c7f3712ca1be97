/*
 * Shared fixture for the background tests. It holds the Robolectric application, a lazily built
 * hybrid module, the controller instance for the application, and the lists that listeners fill.
 * start grants fine location, optionally registers listeners, awaits the module's start, then
 * builds and starts the service from the intent the module launched. fix pushes a simulated
 * location through the shadow LocationManager and idles the main looper, so callbacks run before
 * the assertions.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The host and the tracking run the background tests share: options, a started run, simulated fixes. */
abstract class BackgroundTestBase {
  protected val app = RuntimeEnvironment.getApplication()
  /**
   * Built on first use, and that first use also sets NitroModules.applicationContext to app.
   */
  protected val hybrid by lazy { host(app) }
  /**
   * Looked up on every access instead of being cached.
   */
  protected val engine get() = NitroBackgroundLocationController.getInstance(app)
  protected val got = mutableListOf<BackgroundLocation>()
  protected val events = mutableListOf<BackgroundEventEnvelope>()

  /**
   * Every call replaces the global application context, so the latest host's context is the one
   * module code sees.
   */
  protected fun host(context: Context) =
    HybridNitroBackgroundLocation().also { NitroModules.applicationContext = ReactApplicationContext(context) }

  /**
   * Only the fourth field is set to 0.0, plus the given maxStored and startOnBoot. The Android
   * part carries the provider and a notification titled "Tracking" with a "Stop" label and any
   * extra actions. All other fields are null.
   */
  protected fun options(
    provider: AndroidBackgroundProvider? = null,
    actions: Array<AndroidNotificationAction>? = null,
    maxStored: Double? = null,
    startOnBoot: Boolean? = null,
  ) = BackgroundLocationOptions(
    null, null, null, 0.0, null, null, null, null, null, maxStored, null, null, startOnBoot,
    AndroidBackgroundLocationOptions(
      provider,
      AndroidForegroundServiceOptions(null, "Tracking", "On the road", null, null, null, null, null, "Stop", actions),
      null, null,
    ),
    null, null, null, null,
  )

  /** Starts a run and its service; with [listen], location and event listeners fill [got] and [events]. */
  protected fun start(
    options: BackgroundLocationOptions = options(),
    fine: Boolean = true,
    listen: Boolean = true,
  ): ServiceController<NitroBackgroundLocationService> {
    if (fine) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    if (listen) {
      hybrid.addBackgroundLocationListener { got += it }
      hybrid.addBackgroundEventListener { events += it }
    }
    hybrid.startBackgroundLocation(options).await()
    // Start id 1 is used here, and tests that send more commands continue from 2.
    return Robolectric.buildService(NitroBackgroundLocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
  }

  protected fun fix(latitude: Double) {
    val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(manager).simulateLocation(location(latitude))
    shadowOf(Looper.getMainLooper()).idle()
  }

  /**
   * Fixes share longitude 13.4 and 5 m accuracy and take the current wall and elapsed-realtime
   * clocks, so only latitude varies.
   */
  protected fun location(latitude: Double) = Location(LocationManager.GPS_PROVIDER).apply {
    this.latitude = latitude
    longitude = 13.4
    accuracy = 5f
    time = System.currentTimeMillis()
    elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
  }

  protected fun status() = hybrid.getBackgroundLocationStatus().await()
}
