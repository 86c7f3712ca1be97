/*
 * Exercises the position and permission calls of HybridNitroGeolocation under Robolectric.
 * HostActivity, which the compat test reuses, stands in for the React host's activity and answers
 * permission dialogs synchronously. fix injects GPS fixes through the shadow LocationManager,
 * current collects results into positions and error codes into errors, and idling the main looper
 * lets posted callbacks and timers run before each assertion.
 */
package com.jalderix.nitro.nitrogeolocation

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.NullType
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HybridNitroGeolocationTest {
  /** The host's Activity: the user answers the permission dialog with [allow]. */
  class HostActivity : Activity(), PermissionAwareActivity {
    var allow = true
    val asked = mutableListOf<String>()

    /**
     * Records every asked permission, grants it on the shadow application when allow is set, then
     * calls the listener at once with an all-granted or all-denied result. Granting before the
     * listener runs means any permission check made from the listener already sees the grant.
     */
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
      asked += permissions
      if (allow) shadowOf(application).grantPermissions(*permissions)
      val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
      listener.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size) { result })
    }
  }

  private val app = RuntimeEnvironment.getApplication()
  private val locationManager = app.getSystemService(LocationManager::class.java)!!
  private lateinit var activity: HostActivity
  private val geo = HybridNitroGeolocation()
  private val positions = mutableListOf<GeolocationResponse>()
  private val errors = mutableListOf<LocationErrorCode>()

  @Before
  fun host() {
    val host = ReactApplicationContext(app)
    NitroModules.applicationContext = host
    activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    host.onHostResume(activity)
  }

  /**
   * Sets only timeout, maximumAge and accuracy; the twelve other options stay null.
   */
  private fun options(timeout: Double? = null, maximumAge: Double? = null, accuracy: AndroidAccuracyPreset? = null) =
    LocationRequestOptions(
      timeout, maximumAge, accuracy?.let { LocationAccuracyOptions(it, null) },
      null, null, null, null, null, null, null, null, null, null, null, null,
    )

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

  private fun installPlayServices() =
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })

  /**
   * Sets only autoRequest and provider; the two middle fields stay null.
   */
  private fun configure(provider: LocationProvider? = null, autoRequest: Boolean? = null) =
    geo.setConfiguration(GeolocationConfiguration(autoRequest, null, null, provider))

  /** A GPS fix now; the device clock moves on by [laterMs] first. */
  private fun fix(latitude: Double, laterMs: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(laterMs))
    val location = Location(LocationManager.GPS_PROVIDER).apply {
      this.latitude = latitude
      longitude = 13.4
      accuracy = 5f
      altitude = 34.0
      // The fix's wall time is offset from the clock so the timestamp assertion proves the
      // response carries the fix's own time. altitude is set and speed is not, so the coords can
      // be checked for a present and an absent value.
      time = 1_000_000 + SystemClock.elapsedRealtime()
      elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(locationManager).simulateLocation(location)
    idle()
  }

  private fun current(options: LocationRequestOptions? = null) {
    geo.getCurrentPosition({ positions += it }, options, { errors += it.code })
    idle()
  }

  @Test
  fun requestPermissionAsksThroughTheHostActivity() {
    assertEquals(PermissionStatus.UNDETERMINED, geo.checkPermission().await())
    val statuses = mutableListOf<PermissionStatus>()
    geo.requestPermission({ statuses += it }, null)
    assertEquals(listOf(PermissionStatus.GRANTED), statuses)
    assertEquals(LocationPermissions.FOREGROUND.toList(), activity.asked)
    assertEquals(PermissionStatus.GRANTED, geo.checkPermission().await())
  }

  /**
   * requestPermission records DENIED. The current before autoRequest fails and so does the one
   * after it, giving two PERMISSIONDENIED errors. asked holds 4 entries across requestPermission
   * and the currents.
   */
  @Test
  fun permissionDenied() {
    activity.allow = false
    val statuses = mutableListOf<PermissionStatus>()
    geo.requestPermission({ statuses += it }, null)
    assertEquals(listOf(PermissionStatus.DENIED), statuses)
    assertEquals(PermissionStatus.DENIED, geo.checkPermission().await())
    current()
    configure(autoRequest = true)
    current()
    assertEquals(listOf(LocationErrorCode.PERMISSIONDENIED, LocationErrorCode.PERMISSIONDENIED), errors)
    assertEquals(4, activity.asked.size)
  }

  /**
   * autoRequest makes the request ask through HostActivity and then continue. The HIGH preset on
   * the platform provider answers from the GPS fix. A missing speed comes back as a NullType
   * value, not a Double. No time passes between the fix and the timestamp check, so both read the
   * same elapsedRealtime.
   */
  @Test
  fun currentPositionOnThePlatformPathAfterAskingForPermission() {
    configure(LocationProvider.ANDROID_PLATFORM, autoRequest = true)
    current(options(accuracy = AndroidAccuracyPreset.HIGH))
    fix(52.5)
    val position = positions.single()
    assertEquals(52.5, position.coords.latitude, 0.0)
    assertEquals(NullableDouble.create(34.0), position.coords.altitude)
    assertEquals(NullableDouble.create(NullType), position.coords.speed)
    assertEquals(true to false, position.coords.altitude!!.isType<Double>() to position.coords.speed!!.isType<Double>())
    assertEquals(LocationProviderUsed.GPS, position.provider)
    assertEquals(false, position.mocked)
    assertEquals(1_000_000.0 + SystemClock.elapsedRealtime(), position.timestamp, 0.0)
    // A recent enough last fix answers at once.
    current(options(maximumAge = 60_000.0))
    assertEquals(2, positions.size)
  }

  /**
   * With the Play services package installed and no provider configured, the request goes through
   * the fused path.
   */
  @Test
  fun autoTakesPlayServicesWhenInstalled() {
    installPlayServices()
    grant(LocationPermissions.FINE)
    current()
    fix(48.1)
    assertEquals(LocationProviderUsed.FUSED, positions.single().provider)
  }

  /**
   * Both the current request and the watch fail with PLAYSERVICESUNAVAILABLE, and the failed watch
   * is not kept as active.
   */
  @Test
  fun playServicesMissing() {
    grant(LocationPermissions.FINE)
    configure(LocationProvider.PLAYSERVICES)
    current()
    geo.watchPosition({ positions += it }, null, { errors += it.code })
    assertEquals(listOf(LocationErrorCode.PLAYSERVICESUNAVAILABLE, LocationErrorCode.PLAYSERVICESUNAVAILABLE), errors)
    assertEquals(0, geo.getActiveWatches().size)
    assertEquals(LocationAvailability(false, "Google Play services are not available"), geo.getLocationAvailability().await())
  }

  /**
   * Idling 1 s fires the 1000 ms timeout, so the later fix adds no position.
   */
  @Test
  fun timeout() {
    grant(LocationPermissions.FINE)
    current(options(timeout = 1_000.0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    fix(52.5)
    assertEquals(listOf(LocationErrorCode.TIMEOUT), errors)
    assertEquals(0, positions.size)
  }

  /**
   * The LOW preset on the platform provider needs the network provider. With it off, the request
   * fails with POSITIONUNAVAILABLE.
   */
  @Test
  fun noEnabledProviderForTheAccuracy() {
    grant(LocationPermissions.FINE)
    configure(LocationProvider.ANDROID_PLATFORM)
    current(options(accuracy = AndroidAccuracyPreset.LOW)) // the network provider is off
    assertEquals(listOf(LocationErrorCode.POSITIONUNAVAILABLE), errors)
  }

  /**
   * After cancelling by id, neither a later fix nor waiting out DEFAULT_TIMEOUT_MS produces a
   * result or an error. The GPS request is unregistered as well.
   */
  @Test
  fun cancelledRequestIgnoresALaterFix() {
    grant(LocationPermissions.FINE)
    geo.getCurrentPositionCancellable("r1", { positions += it }, null, { errors += it.code })
    geo.cancelCurrentPositionRequest("r1")
    fix(52.5)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DEFAULT_TIMEOUT_MS))
    assertEquals(0, positions.size + errors.size)
    assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size)
  }

  /**
   * Both watches receive each fix, so two fixes give 4 positions. Fixes are spaced 10 s apart.
   * After unwatch only the second watch gets 3.0, and after stopObserving the fix 4.0 reaches no
   * one.
   */
  @Test
  fun watchPositionUntilUnwatchedOrStopped() {
    grant(LocationPermissions.FINE)
    val first = geo.watchPosition({ positions += it }, null, { errors += it.code })
    val second = geo.watchPosition({ positions += it }, null, { errors += it.code })
    assertEquals(listOf(first, second), geo.getActiveWatches().map { it.token })
    assertEquals(ActiveWatchKind.POSITION, geo.getActiveWatches()[0].kind)
    fix(1.0)
    fix(2.0, laterMs = 10_000)
    assertEquals(4, positions.size)
    geo.unwatch(first)
    assertEquals(listOf(second), geo.getActiveWatches().map { it.token })
    fix(3.0, laterMs = 10_000)
    geo.stopObserving()
    fix(4.0, laterMs = 10_000)
    assertEquals(listOf(1.0, 1.0, 2.0, 2.0, 3.0), positions.map { it.coords.latitude })
    assertEquals(0, geo.getActiveWatches().size)
  }

  @Test
  fun watchEndsAfterMaxUpdates() {
    grant(LocationPermissions.FINE)
    // Only one option is set, to 1.0. The watch delivers the first fix, ignores the second and is
    // no longer listed as active.
    val options = LocationRequestOptions(null, null, null, null, null, null, null, null, null, null, 1.0, null, null, null, null)
    geo.watchPosition({ positions += it }, options, { errors += it.code })
    fix(1.0)
    fix(2.0, laterMs = 10_000)
    assertEquals(listOf(1.0), positions.map { it.coords.latitude })
    assertEquals(0, geo.getActiveWatches().size)
  }

  @Test
  fun lastKnownPositionThroughPlayServices() {
    // Before any fix, the lookup fails with POSITIONUNAVAILABLE. After a fix, the second lookup
    // returns it through the fused path with only coarse permission granted.
    installPlayServices()
    grant(LocationPermissions.COARSE)
    geo.getLastKnownPosition({ positions += it }, null, { errors += it.code })
    fix(50.0)
    geo.getLastKnownPosition({ positions += it }, null, { errors += it.code })
    assertEquals(listOf(LocationErrorCode.POSITIONUNAVAILABLE), errors)
    assertEquals(LocationProviderUsed.FUSED, positions.single().provider)
  }

  @Test
  fun accuracyAuthorization() {
    // With only coarse permission, accuracy is REDUCED. Requesting temporary full accuracy asks
    // the activity for the fine permission alone, and once it is granted both the answer and later
    // checks report FULL.
    grant(LocationPermissions.COARSE)
    assertEquals(AccuracyAuthorization.REDUCED, geo.getAccuracyAuthorization().await())
    val answers = mutableListOf<AccuracyAuthorization>()
    geo.requestTemporaryFullAccuracy("purpose", { answers += it }, null)
    assertEquals(listOf(AccuracyAuthorization.FULL), answers)
    assertEquals(listOf(LocationPermissions.FINE), activity.asked)
    assertEquals(AccuracyAuthorization.FULL, geo.getAccuracyAuthorization().await())
  }
}
