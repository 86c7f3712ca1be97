// The start: the host's part that React Native and the Nitro runtime play on a device, run under
// Robolectric. It hands the module its application context and an Activity for permission prompts,
// creates the hybrid objects and makes one call on each, printing the result.
package com.jalderix.nitro.nitrogeolocation.example

import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.CompatGeolocationOptions
import com.jalderix.nitro.nitrogeolocation.CompatGeolocationResponseWithMetadataInternal
import com.jalderix.nitro.nitrogeolocation.GeolocationConfiguration
import com.jalderix.nitro.nitrogeolocation.GeolocationResponse
import com.jalderix.nitro.nitrogeolocation.HybridNitroBackgroundLocation
import com.jalderix.nitro.nitrogeolocation.HybridNitroGeolocation
import com.jalderix.nitro.nitrogeolocation.HybridNitroGeolocationCompat
import com.jalderix.nitro.nitrogeolocation.background.NitroBackgroundLocationService
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NitroGeolocationExample {
  /** The app's Activity: shows the permission dialog, and the user allows. */
  class HostActivity : Activity(), PermissionAwareActivity {
    /**
     * Grants every requested permission on the Robolectric application before calling the
     * listener, so checks made from inside the listener already see them held. The result array
     * has one PERMISSION_GRANTED entry per permission, in request order.
     */
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
      shadowOf(application).grantPermissions(*permissions)
      listener.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
    }
  }

  /**
   * host() and deviceFix both use this application, so the context the modules read and the
   * LocationManager that receives the fix belong to the same application.
   */
  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun host() {
    val context = ReactApplicationContext(app)
    // The hybrid objects read their context from NitroModules.applicationContext. @Before sets it
    // before every test body runs.
    NitroModules.applicationContext = context
    // setup() takes the Activity through create, start and resume. onHostResume makes it the
    // context's current Activity, which openSettings uses and which answers permission prompts as
    // a PermissionAwareActivity.
    context.onHostResume(Robolectric.buildActivity(HostActivity::class.java).setup().get())
  }

  /** The device's GPS gets a fix. */
  private fun deviceFix(latitude: Double, longitude: Double) {
    // A GPS-provider fix with 8 m accuracy, stamped with the current wall-clock time and the
    // current elapsed-realtime time.
    val location = Location(LocationManager.GPS_PROVIDER).apply {
      this.latitude = latitude
      this.longitude = longitude
      accuracy = 8f
      time = System.currentTimeMillis()
      elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    // Runs the callbacks that the simulated fix posted to the main looper, so listeners see the
    // fix before the caller continues.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun nitroGeolocation() {
    val geolocation = HybridNitroGeolocation()
    // Only autoRequestPermission is given (true). setConfiguration keeps its current value for
    // each null field.
    geolocation.setConfiguration(GeolocationConfiguration(true, null, null, null))
    val result = Promise<GeolocationResponse>()
    // The rejection puts the error code and message into the exception text, so a failed request
    // shows why when the result is awaited.
    geolocation.getCurrentPosition({ result.resolve(it) }, null, { result.reject(IllegalStateException("${it.code}: ${it.message}")) })
    // Runs any work already queued on the main looper before the fix is simulated.
    shadowOf(Looper.getMainLooper()).idle()
    deviceFix(52.5163, 13.3777)
    val position = result.await()
    println(
      "NitroGeolocation.getCurrentPosition: ${position.coords.latitude}, ${position.coords.longitude}" +
        " ±${position.coords.accuracy} m, provider ${position.provider}, mocked ${position.mocked}",
    )
  }

  @Test
  fun nitroGeolocationCompat() {
    val geolocation = HybridNitroGeolocationCompat()
    val result = Promise<CompatGeolocationResponseWithMetadataInternal>()
    // Every option except the third argument is null.
    val options = CompatGeolocationOptions(null, null, true, null, null, null, null, null, null, null, null)
    geolocation.getCurrentPositionWithMetadata({ result.resolve(it) }, options, { result.reject(IllegalStateException("${it.code}: ${it.message}")) })
    shadowOf(Looper.getMainLooper()).idle()
    deviceFix(48.8584, 2.2945)
    val position = result.await()
    println(
      "NitroGeolocationCompat.getCurrentPositionWithMetadata: ${position.coords.latitude}, ${position.coords.longitude}" +
        " ±${position.coords.accuracy} m, provider ${position.provider}, mocked ${position.mocked}",
    )
  }

  @Test
  fun nitroBackgroundLocation() {
    val background = HybridNitroBackgroundLocation()
    // Awaited first so that startBackgroundLocation finds foreground permission held; without it
    // the start is rejected with PERMISSIONDENIED.
    background.requestBackgroundPermission().await()
    val received = Promise<BackgroundLocation>()
    // Registered before the run starts, so the first fix delivered to listeners resolves
    // `received`.
    background.addBackgroundLocationListener { received.resolve(it) }
    // Only three fields are set: the title, the text and a Stop label.
    val notification =
      AndroidForegroundServiceOptions(null, "Tracking", "Recording your trip", null, null, null, null, null, "Stop", null)
    // Only the Android options are set. They carry the notification and leave the provider,
    // battery and notification-permission flags null, so startBackgroundLocation skips those
    // branches and starts straight away.
    val options = BackgroundLocationOptions(
      null, null, null, null, null, null, null, null, null, null, null, null, null,
      AndroidBackgroundLocationOptions(null, notification, null, null), null, null, null, null,
    )
    background.startBackgroundLocation(options).await()
    // Android runs the foreground service the module started.
    val service =
      Robolectric.buildService(NitroBackgroundLocationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    deviceFix(52.5163, 13.3777)
    val location = received.await()
    val status = background.getBackgroundLocationStatus().await()
    println(
      "NitroBackgroundLocation: ${status.state}, ${status.storedLocationCount.toInt()} stored; listener got " +
        "${location.coords.latitude}, ${location.coords.longitude} from ${location.provider}",
    )
    // Stops the run before destroying the service, then reads the status once more to print the
    // state after stop.
    background.stopBackgroundLocation().await()
    service.destroy()
    println("NitroBackgroundLocation after stop: ${background.getBackgroundLocationStatus().await().state}")
  }
}
