/*
 * Robolectric tests of a background location run, driven through the hybrid module and its
 * foreground service. Each test grants permissions and starts a run through
 * BackgroundTestBase.start. That helper builds the service from the intent the module launched, so
 * startBackgroundLocation must be awaited before the service exists. Fixes, intents and broadcasts
 * are then fed in. Assertions read the module's reported status, the locations and events that
 * listeners gathered into got and events, and the controller's counters.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.Manifest
import android.app.Notification
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Looper
import android.provider.Settings
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.*
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationState.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class BackgroundLocationTest : BackgroundTestBase() {
  /**
   * Reads the saved intent behind the action button at [index] of the service's latest foreground
   * notification. The tests expect index 0 to be the stop button, with the custom actions after
   * it.
   */
  private fun button(service: ServiceController<NitroBackgroundLocationService>, index: Int): Intent =
    shadowOf(shadowOf(service.get()).lastForegroundNotification.actions[index].actionIntent).savedIntent

  /**
   * Makes the Play services package look installed. The tests then expect tracking to report the
   * FUSED provider.
   */
  private fun installPlayServices() =
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

  @Test
  fun backgroundPermissionIsGrantedOnTheSettingsScreen() {
    // Only foreground permission is granted, so the background request is expected to open the
    // app's details settings screen instead of granting anything.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val asked = hybrid.requestBackgroundPermission().await()
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).nextStartedActivity.action)
    assertEquals(PermissionStatus.GRANTED, asked.foreground)
    assertEquals(true, asked.needsSettingsRedirect)
    // Simulates the user granting background permission on that screen. A fresh check must then
    // report it granted with no redirect needed.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    val now = hybrid.checkBackgroundPermission().await()
    assertEquals(BackgroundPermissionStatus.GRANTED, now.background)
    assertEquals(false, now.needsSettingsRedirect)
  }

  @Test
  fun configurationOutlivesTheProcess() {
    val options = options(actions = arrayOf(AndroidNotificationAction("pause", "Pause")))
    hybrid.configureBackgroundLocation(options).await()
    // This context returns itself as its application context, so the host built on it does not
    // reach the original application object. The configuration read through it must still equal
    // what was configured.
    val nextProcess = object : ContextWrapper(app) {
      override fun getApplicationContext() = this
    }
    assertEquals(options, host(nextProcess).getBackgroundConfiguration().await())
  }

  @Test
  fun playServicesTrackingStoresAndDeliversFixesAndReportsItsState() {
    installPlayServices()
    // The state goes IDLE before the start, RUNNING after it, STOPPING once the stop is awaited,
    // and STOPPED only after the service is destroyed.
    assertEquals(IDLE, status().state)
    val service = start()
    // The notification title comes from the options' foreground-service title, "Tracking".
    assertEquals("Tracking", shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
    assertEquals(RUNNING, status().state)
    assertTrue(status().android!!.isForegroundServiceRunning)
    // A single fix must reach the listener as a FUSED fix and also be stored, which gives a stored
    // count of 1.
    fix(52.5)
    assertEquals(LocationProviderUsed.FUSED, got.single().provider)
    assertEquals(52.5, got.single().coords.latitude, 0.0)
    assertEquals(1.0, status().storedLocationCount, 0.0)
    hybrid.stopBackgroundLocation().await()
    assertEquals(STOPPING, status().state)
    service.destroy()
    assertEquals(STOPPED, status().state)
    // The service is destroyed, so this fix must not reach the listener and got keeps its one
    // entry.
    fix(52.6)
    assertEquals(1, got.size)
  }

  @Test
  fun platformTrackingGivesLocationEventsWithTheDevicesBattery() {
    val battery = app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    // Battery capacity is set to 80 percent, and the event is expected to carry it as a fraction:
    // 80 / 100 = 0.8.
    shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
    start(options(AndroidBackgroundProvider.ANDROID_PLATFORM))
    fix(48.1)
    // single throws unless exactly one LOCATION event arrived. Its location must be the very fix
    // the location listener got.
    val event = events.single { it.type == BackgroundEventType.LOCATION }
    assertEquals(got.single(), event.location)
    assertEquals(LocationProviderUsed.GPS, event.location!!.provider)
    assertEquals(0.8, event.location!!.battery!!.level!!, 1e-9)
    // The location event is stored even though a listener received it.
    assertEquals(1.0, status().storedEventCount, 0.0)
  }

  @Test
  fun significantChangesSkipShortMoves() {
    start(options(AndroidBackgroundProvider.ANDROID_PLATFORM).copy(trackingMode = BackgroundTrackingMode.SIGNIFICANTCHANGES))
    // The 0.001° step is about 111 m and is skipped. The fix at 1.01, about 1.1 km from the first,
    // is delivered.
    listOf(1.0, 1.001, 1.01).forEach { fix(it) }
    assertEquals(listOf(1.0, 1.01), got.map { it.coords.latitude })
  }

  @Test
  fun removedListenerHearsNoMore() {
    start()
    val mine = mutableListOf<BackgroundLocation>()
    // This second listener sits beside the one start added. Removing it by its token must leave
    // start's listener still receiving.
    val token = hybrid.addBackgroundLocationListener { mine += it }
    fix(1.0)
    hybrid.removeBackgroundLocationListener(token)
    fix(2.0)
    assertEquals(listOf(1.0), mine.map { it.coords.latitude })
    assertEquals(listOf(1.0, 2.0), got.map { it.coords.latitude })
  }

  @Test
  fun failedUpdateRequestReachesErrorListenersAndEndsTheRun() {
    installPlayServices()
    val errors = mutableListOf<LocationError>()
    hybrid.addBackgroundErrorListener { errors += it }
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    hybrid.startBackgroundLocation(options(AndroidBackgroundProvider.PLAYSERVICES)).await()
    // The package is removed after the start but before the service runs, so the service's update
    // request fails with PLAYSERVICESUNAVAILABLE.
    shadowOf(app.packageManager).removePackage("com.google.android.gms")
    Robolectric.buildService(NitroBackgroundLocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    assertEquals(LocationErrorCode.PLAYSERVICESUNAVAILABLE, errors.single().code)
    // A provider change after the failure must leave the status at ERROR with the same error. Only
    // an error listener was added, so the one stored event is counted as having no listener.
    shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    shadowOf(Looper.getMainLooper()).idle()
    val status = status()
    assertEquals(ERROR, status.state)
    assertEquals(errors.single(), status.lastError)
    assertEquals(1.0, status.storedEventCount, 0.0)
    assertEquals(1L, engine.counters.get(NitroTrackingCounters.Counter.EVENT_WITHOUT_LISTENER))
  }

  @Test
  fun notificationButtonsGiveActionEventsAndStopTheRun() {
    // The notification shows "Stop" plus one custom action. Button 1 must give one action event
    // with id "pause", and button 0 must stop the run.
    val service = start(options(actions = arrayOf(AndroidNotificationAction("pause", "Pause"))))
    // Start ids 2 and 3 follow the id 1 that start already used.
    service.get().onStartCommand(button(service, 1), 0, 2)
    assertEquals("pause", events.single().notificationAction!!.actionId)
    service.get().onStartCommand(button(service, 0), 0, 3)
    assertEquals(STOPPED, status().state)
    assertFalse(status().isRunning)
  }

  @Test
  fun stopButtonOfAnEarlierRunIsIgnored() {
    val service = start()
    // The stop intent is captured from the first run's notification before a second start replaces
    // that run.
    val oldStop = button(service, 0)
    hybrid.startBackgroundLocation(options()).await()
    service.get().onStartCommand(shadowOf(app).nextStartedService, 0, 2)
    // Replaying the old stop intent must leave the new run RUNNING. Its fixes still reach the
    // single listener, so got grows to exactly one.
    service.get().onStartCommand(oldStop, 0, 3)
    assertEquals(RUNNING, status().state)
    fix(3.0)
    assertEquals(1, got.size)
  }

  @Test
  fun fixOfAStaleGenerationIsDropped() {
    start()
    // The active run generation and the current registration generation are captured. A fix
    // broadcast must carry both to be accepted.
    val run = engine.activeServiceGeneration()!!
    val registration = engine.registrations.currentRegistrationGeneration()
    // Sends a fix at latitude 7.0 straight to the update receiver with the chosen run generation.
    // It then idles the main looper so the broadcast is handled.
    fun deliver(runGeneration: Long) {
      app.sendBroadcast(
        Intent(app, NitroLocationUpdateReceiver::class.java)
          .putExtra(LocationManager.KEY_LOCATION_CHANGED, location(7.0))
          .putExtra(NitroLocationRegistrationDispatcher.EXTRA_RUN_GENERATION, runGeneration)
          .putExtra(NitroLocationRegistrationDispatcher.EXTRA_REGISTRATION_GENERATION, registration),
      )
      shadowOf(Looper.getMainLooper()).idle()
    }
    // A run generation one below the active one is dropped.
    deliver(run - 1)
    assertTrue(got.isEmpty())
    deliver(run)
    assertEquals(1, got.size)
    // After a reset and a new run, the captured generation is stale, so got must stay at one.
    hybrid.resetBackgroundLocation().await()
    start(listen = false)
    deliver(run)
    assertEquals(1, got.size)
  }

  @Test
  fun startWithoutPermissionIsRejected() {
    // Without fine location permission the start must fail with PERMISSIONDENIED inside a
    // BackgroundLocationException.
    val error = assertThrows(BackgroundLocationException::class.java) { start(fine = false) }
    assertEquals(LocationErrorCode.PERMISSIONDENIED, error.error.code)
  }

  @Test
  fun requestFlagsAskForNotificationsAndOpenTheBatteryScreen() {
    val activity = Robolectric.buildActivity(HybridNitroGeolocationTest.HostActivity::class.java).setup().get()
    // The let forces the lazy hybrid to be built first, because building it sets the application
    // context that then receives onHostResume with the activity.
    hybrid.let { NitroModules.applicationContext!! }.onHostResume(activity)
    val base = options()
    start(base.copy(android = base.android!!.copy(requestNotificationPermission = true, requestIgnoreBatteryOptimizations = true)))
    // With a resumed activity, the notification permission request goes through it, and the
    // battery optimisation screen is launched from it.
    assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), activity.asked)
    assertEquals(PermissionStatus.GRANTED, status().android!!.notificationPermission)
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(activity).nextStartedActivity.action)
  }

  @Test
  fun blankNotificationActionIdIsRefused() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // An action id of only whitespace makes the start promise fail with IllegalArgumentException,
    // and no service is started.
    val promise = hybrid.startBackgroundLocation(options(actions = arrayOf(AndroidNotificationAction(" ", "Pause"))))
    assertThrows(IllegalArgumentException::class.java) { promise.await() }
    assertNull(shadowOf(app).nextStartedService)
  }

  @Test
  fun storeKeepsTheNewestWithinItsBound() {
    // With maxStored 2, the third fix pushes one unsynced row out so the store stays at two. The
    // counter records that single drop.
    start(options(maxStored = 2.0))
    fix(1.0)
    fix(2.0)
    fix(3.0)
    assertEquals(2.0, status().storedLocationCount, 0.0)
    assertEquals(1L, engine.counters.get(NitroTrackingCounters.Counter.UNSYNCED_DROPPED_AT_BOUND))
  }

  @Test
  fun runResumesAtBootAndEndsWithItsTask() {
    val service = start(options(startOnBoot = true))
    val first = engine.activeServiceGeneration()!!
    // A boot broadcast while startOnBoot is set must restart the service with the next generation,
    // e.g. 5 becomes 6.
    app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, NitroBackgroundBootReceiver::class.java))
    shadowOf(Looper.getMainLooper()).idle()
    val resumed = shadowOf(app).nextStartedService
    assertEquals(first + 1, resumed.getLongExtra(NitroBackgroundLocationService.EXTRA_SERVICE_GENERATION, 0))
    // Removing the task must end the run.
    service.get().onTaskRemoved(null)
    assertFalse(status().isRunning)
  }
}
