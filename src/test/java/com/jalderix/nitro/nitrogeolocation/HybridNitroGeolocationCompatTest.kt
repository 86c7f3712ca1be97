/*
 * Exercises HybridNitroGeolocationCompat, the React Native–style API, under Robolectric. A
 * ReactApplicationContext resumed with HostActivity plays the app host. GPS fixes go in through
 * the shadow LocationManager, and callbacks collect into positions and errors. Each step idles the
 * main looper, so posted work and due timers have run before the assertions read the lists.
 */
package com.jalderix.nitro.nitrogeolocation

import android.content.pm.PackageInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.HybridNitroGeolocationTest.HostActivity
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
class HybridNitroGeolocationCompatTest {
  private val app = RuntimeEnvironment.getApplication()
  private val locationManager = app.getSystemService(LocationManager::class.java)!!
  private lateinit var activity: HostActivity
  private val compat = HybridNitroGeolocationCompat()
  private val positions = mutableListOf<CompatGeolocationResponseWithMetadataInternal>()
  private val errors = mutableListOf<CompatGeolocationError>()

  /**
   * Runs before each test so that NitroModules.applicationContext is a host whose current activity
   * is a fresh HostActivity. Permission requests reach that activity.
   */
  @Before
  fun host() {
    val host = ReactApplicationContext(app)
    NitroModules.applicationContext = host
    activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    host.onHostResume(activity)
  }

  /**
   * Sets only timeout and enableHighAccuracy; the nine other options stay null.
   */
  private fun options(timeout: Double? = null, enableHighAccuracy: Boolean? = null) =
    CompatGeolocationOptions(timeout, null, enableHighAccuracy, null, null, null, null, null, null, null, null)

  private fun configure(skipPermissionRequests: Boolean = false, provider: LocationProviderInternal? = null) =
    compat.setRNConfiguration(CompatGeolocationConfigurationInternal(skipPermissionRequests, null, null, provider))

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun grantFine() = shadowOf(app).grantPermissions(LocationPermissions.FINE)

  /** A GPS fix now; the device clock moves on by [laterMs] first. */
  private fun fix(latitude: Double, laterMs: Long = 0, mock: Boolean = false) {
    // Idling for laterMs first runs any timers that fall due. The fix's wall-clock and
    // elapsed-realtime stamps are read after that advance.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(laterMs))
    val location = Location(LocationManager.GPS_PROVIDER).apply {
      this.latitude = latitude
      longitude = 13.4
      accuracy = 5f
      time = System.currentTimeMillis()
      elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
      isMock = mock
    }
    shadowOf(locationManager).simulateLocation(location)
    idle()
  }

  private fun current(options: CompatGeolocationOptions = options()) {
    compat.getCurrentPositionWithMetadata({ positions += it }, options, { errors += it })
    idle()
  }

  /**
   * The first call's grant means the second call asks nothing, so asked holds the foreground
   * permissions once. granted counts only the first call, the one with a success callback.
   */
  @Test
  fun requestAuthorizationAsksThroughTheHostActivity() {
    var granted = 0
    compat.requestAuthorization({ granted++ }, null)
    compat.requestAuthorization(null, null)
    assertEquals(1, granted)
    assertEquals(LocationPermissions.FOREGROUND.toList(), activity.asked)
  }

  @Test
  fun rnConfigurationChoosesTheProvider() {
    grantFine()
    configure(provider = LocationProviderInternal.PLAYSERVICES)
    // With Play services absent, this request produces the single error with code 2 asserted
    // below. The two later requests are answered by the fused and then the GPS path.
    current() // Play services are missing
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    current()
    fix(48.1)
    configure(provider = LocationProviderInternal.ANDROID_PLATFORM)
    current()
    fix(48.2)
    assertEquals(listOf(2.0), errors.map { it.code })
    assertEquals(listOf(LocationProviderUsed.FUSED, LocationProviderUsed.GPS), positions.map { it.provider })
  }

  /**
   * No permission is granted up front. The first request asks through HostActivity, which grants,
   * so the foreground set is asked for only once. One mocked fix then answers both pending
   * requests.
   */
  @Test
  fun currentPositionAfterAskingForPermission() {
    val plain = mutableListOf<CompatGeolocationResponse>()
    compat.getCurrentPosition({ plain += it }, options(enableHighAccuracy = true), { errors += it })
    current(options(enableHighAccuracy = true))
    fix(52.5, mock = true)
    assertEquals(52.5, plain.single().coords.latitude, 0.0)
    val position = positions.single()
    assertEquals(CompatGeolocationResponse(position.coords, position.timestamp), plain.single())
    assertEquals(true, position.mocked)
    assertEquals(LocationProviderUsed.GPS, position.provider)
    assertEquals(LocationPermissions.FOREGROUND.toList(), activity.asked)
  }

  @Test
  fun watchUntilClearedOrStopped() {
    grantFine()
    val plain = mutableListOf<Double>()
    val first = compat.watchPosition({ plain += it.coords.latitude }, options(), { errors += it })
    compat.watchPositionWithMetadata({ positions += it }, options(), { errors += it })
    fix(1.0)
    // Clearing the first watch stops the plain callback, and stopObserving ends the metadata
    // watch. The third fix therefore reaches no one and leaves no GPS request registered.
    compat.clearWatch(first)
    fix(2.0, laterMs = 10_000)
    compat.stopObserving()
    fix(3.0, laterMs = 10_000)
    assertEquals(listOf(1.0), plain)
    assertEquals(listOf(1.0, 2.0), positions.map { it.coords.latitude })
    assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size)
  }

  @Test
  fun timeout() {
    grantFine()
    current(options(timeout = 1_000.0))
    // Idling 1 s lets the 1000 ms timeout fire before the fix arrives, so the fix is ignored. Only
    // the error's code and three number fields are pinned, not its message.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    fix(52.5)
    assertEquals(0, positions.size)
    val error = errors.single()
    assertEquals(CompatGeolocationError(3.0, error.message, 1.0, 2.0, 3.0), error)
  }

  /**
   * Three errors of code 1 come from requestAuthorization, the asking current and the skipping
   * current. Only the first two reach the activity, which gives the 4 asked entries.
   */
  @Test
  fun permissionDeniedWithAndWithoutSkippingRequests() {
    activity.allow = false
    compat.requestAuthorization({ throw AssertionError("granted") }, { errors += it })
    current() // asks first, as React Native does
    configure(skipPermissionRequests = true)
    current() // neither asks nor waits
    assertEquals(listOf(1.0, 1.0, 1.0), errors.map { it.code })
    assertEquals(4, activity.asked.size)
  }
}
