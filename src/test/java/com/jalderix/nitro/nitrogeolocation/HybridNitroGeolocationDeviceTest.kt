/*
 * Drives HybridNitroGeolocation's device-facing calls under Robolectric: provider status and its
 * watch, the location settings check and its resolution through an activity result, geocoding
 * against a shadow Geocoder, and heading from a shadow rotation-vector sensor. Every error
 * callback funnels into errors as a bare code. The ReactApplicationContext is kept so tests can
 * deliver activity results and clear the current activity.
 */
package com.jalderix.nitro.nitrogeolocation

import android.app.Activity
import android.content.pm.PackageInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** Provider status, location settings, geocoding and heading, called as JS calls them. */
@RunWith(RobolectricTestRunner::class)
class HybridNitroGeolocationDeviceTest {
  private val app = RuntimeEnvironment.getApplication()
  private val locationManager = app.getSystemService(LocationManager::class.java)!!
  private val sensorManager = app.getSystemService(SensorManager::class.java)!!
  private lateinit var host: ReactApplicationContext
  private lateinit var activity: Activity
  private val geo = HybridNitroGeolocation()
  private val errors = mutableListOf<LocationErrorCode>()
  /**
   * Keeps only the error's code, so assertions compare LocationErrorCode lists.
   */
  private val onError = { e: LocationError -> errors += e.code }

  @Before
  fun host() {
    host = ReactApplicationContext(app)
    NitroModules.applicationContext = host
    activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    host.onHostResume(activity)
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  private fun grant() = shadowOf(app).grantPermissions(LocationPermissions.FINE)

  /**
   * Installs the Play services package on each call, so a removal lasts only after the last
   * settings call. Results arrive synchronously unless a resolution activity is pending, in which
   * case the returned list stays empty until the activity result comes back.
   */
  private fun settings(accuracy: AndroidAccuracyPreset = AndroidAccuracyPreset.HIGH): List<LocationSettingsResult> {
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    val results = mutableListOf<LocationSettingsResult>()
    val options = LocationSettingsOptions(LocationAccuracyOptions(accuracy, null), 1000.0, null, null, true, null)
    geo.requestLocationSettings({ results += it }, options, onError)
    return results
  }

  @Test
  fun providerStatusServicesAndAvailability() {
    // The network provider is off before any grant, so the first availability reason concerns
    // permission. After the grant, status shows GPS on and network off, and availability is true.
    // Turning location off entirely then flips both hasServicesEnabled and availability.
    shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
    assertEquals("Location permission is not granted", geo.getLocationAvailability().await().reason)
    grant()
    val status = geo.getProviderStatus().await()
    assertEquals(LocationAuthorizationStatus.WHENINUSE, status.authorizationStatus)
    assertEquals(listOf(true, false), listOf(status.gpsAvailable, status.networkAvailable))
    assertEquals(LocationAvailability(true, null), geo.getLocationAvailability().await())
    shadowOf(locationManager).setLocationEnabled(false)
    assertEquals(false, geo.hasServicesEnabled().await())
    assertEquals(LocationAvailability(false, "Location services are disabled"), geo.getLocationAvailability().await())
  }

  @Test
  fun providerChangeReachesWatcherUntilUnwatch() {
    val seen = mutableListOf<LocationProviderStatus>()
    // The watcher sees exactly one status, for the GPS change. After unwatch, re-enabling GPS
    // delivers nothing.
    val token = geo.watchProviderStatus { seen += it }
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    idle()
    assertEquals(false, seen.single().gpsAvailable)
    geo.unwatch(token)
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    idle()
    assertEquals(1, seen.size)
  }

  @Test
  fun settingsAlreadySatisfied() {
    // With GPS on and Play services installed, the check resolves at once without starting any
    // activity.
    val result = settings().single()
    assertEquals(LocationSettingsOutcome.SATISFIED, result.outcome)
    assertEquals(true, result.providerStatus.googlePlayServicesAvailable)
  }

  @Test
  fun resolvableSettingsAnsweredOkThenCancel() {
    // GPS off makes the settings resolvable, so each round starts the location source settings
    // screen for a result. RESULT_OK, with GPS switched on first, yields SATISFIED and gps true.
    // RESULT_CANCELED yields CANCELLED and gps false. GPS is switched off at the end of every
    // round so the next round starts resolvable again.
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    for ((answer, outcome) in listOf(Activity.RESULT_OK to LocationSettingsOutcome.SATISFIED, Activity.RESULT_CANCELED to LocationSettingsOutcome.CANCELLED)) {
      val results = settings()
      val shown = shadowOf(activity).nextStartedActivityForResult
      assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shown.intent.action)
      assertTrue(results.isEmpty())
      if (answer == Activity.RESULT_OK) shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
      host.onActivityResult(activity, shown.requestCode, answer, null)
      assertEquals(outcome, results.single().outcome)
      assertEquals(answer == Activity.RESULT_OK, results.single().providerStatus.gpsAvailable)
      shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
    }
  }

  @Test
  fun settingsUnavailableActivityMissingAndNoPlayServices() {
    // With the GPS provider removed entirely, the outcome is UNAVAILABLE rather than a resolution.
    // With no current activity, the balanced check reports ACTIVITYMISSING. Without the Play
    // services package, the call with null options fails with PLAYSERVICESUNAVAILABLE and delivers
    // no result.
    shadowOf(locationManager).removeProvider(LocationManager.GPS_PROVIDER)
    assertEquals(LocationSettingsOutcome.UNAVAILABLE, settings().single().outcome)
    host.currentActivity = null
    assertEquals(LocationSettingsOutcome.ACTIVITYMISSING, settings(AndroidAccuracyPreset.BALANCED).single().outcome)
    shadowOf(app.packageManager).removePackage("com.google.android.gms")
    geo.requestLocationSettings({ throw AssertionError("no result") }, null, onError)
    assertEquals(listOf(LocationErrorCode.PLAYSERVICESUNAVAILABLE), errors)
  }

  @Test
  fun geocodeAndReverseGeocode() {
    // The shadow Geocoder answers every lookup with this one address. Forward geocoding keeps only
    // latitude and longitude, with a null third field. The last field of the reverse result is the
    // address lines joined with ", ".
    shadowOf(geo.geocoding.geocoder).setFromLocation(
      listOf(
        Address(Locale.GERMANY).apply {
          latitude = 52.52; longitude = 13.40; countryName = "Deutschland"; adminArea = "Berlin"; locality = "Berlin"
          subLocality = "Mitte"; thoroughfare = "Unter den Linden"; subThoroughfare = "77"; postalCode = "10117"
          setAddressLine(0, "Unter den Linden 77"); setAddressLine(1, "10117 Berlin")
        },
      ),
    )
    var found = emptyList<GeocodedLocation>()
    geo.geocode("Unter den Linden 77, Berlin", { found = it.toList() }, onError)
    assertEquals(listOf(GeocodedLocation(52.52, 13.40, null)), found)
    var addresses = emptyList<ReverseGeocodedAddress>()
    geo.reverseGeocode(GeocodingCoordinates(52.52, 13.40), { addresses = it.toList() }, onError)
    val expected = ReverseGeocodedAddress("Deutschland", "Berlin", "Berlin", "Mitte", "Unter den Linden 77", "10117", "Unter den Linden 77, 10117 Berlin")
    assertEquals(listOf(expected), addresses)
    assertTrue(errors.isEmpty())
  }

  @Test
  fun geocodeWithNoResultAndBlankAddress() {
    // A lookup with no match returns an empty list, not an error. A blank query fails with
    // INTERNALERROR before any lookup.
    var found: List<GeocodedLocation>? = null
    geo.geocode("nowhere at all", { found = it.toList() }, onError)
    assertEquals(emptyList<GeocodedLocation>(), found)
    geo.geocode("  ", { throw AssertionError("no lookup") }, onError)
    assertEquals(listOf(LocationErrorCode.INTERNALERROR), errors)
  }

  /**
   * Registering the sensor with the shadow SensorManager makes it the device's rotation-vector
   * sensor.
   */
  private fun rotationSensor() = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR).also { shadowOf(sensorManager).addSensor(it) }

  /** The rotation vector of a device lying flat, its top pointing [degrees] east of magnetic north. */
  private fun turnTo(sensor: Sensor, degrees: Double) {
    // A flat rotation about the z axis by -degrees has z component sin(-degrees/2); for 90°, half
    // is -π/4 and z ≈ -0.7071. Accuracy 3 comes back as heading.accuracy 3.0.
    val half = Math.toRadians(-degrees) / 2
    val values = floatArrayOf(0f, 0f, Math.sin(half).toFloat())
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setAccuracy(3).build())
  }

  @Test
  fun headingWithDeclinationFromLastKnownPosition() {
    grant()
    // This last known fix gives the place and time from which true heading's declination is
    // computed.
    shadowOf(locationManager).simulateLocation(
      Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 52.52; longitude = 13.40; time = 1_700_000_000_000; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
      },
    )
    val sensor = rotationSensor()
    val headings = mutableListOf<Heading>()
    // getHeading answers once, so the turn to 180° is not delivered. True heading is the magnetic
    // 90° plus the GeomagneticField declination for the fix's place and time at altitude 0.
    geo.getHeading({ headings += it }, onError)
    turnTo(sensor, 90.0)
    turnTo(sensor, 180.0)
    val heading = headings.single()
    assertEquals(90.0, heading.magneticHeading, 0.01)
    assertEquals(3.0, heading.accuracy)
    assertEquals(90.0 + android.hardware.GeomagneticField(52.52f, 13.40f, 0f, 1_700_000_000_000).declination, heading.trueHeading!!, 0.01)
  }

  @Test
  fun watchHeadingFilterSuppressesSmallChange() {
    val sensor = rotationSensor()
    val headings = mutableListOf<Double>()
    // Without permission or a last fix, trueHeading is null. With a 5° filter, 10 is delivered, 12
    // is suppressed and 20 is delivered. After stopObserving, the turn to 90° delivers nothing and
    // no watch remains. Headings are rounded because the sensor values are floats.
    val token = geo.watchHeading({ headings += it.magneticHeading; assertNull(it.trueHeading) }, HeadingOptions(5.0), onError)
    assertEquals(listOf(ActiveWatch(token, ActiveWatchKind.HEADING)), geo.getActiveWatches().toList())
    listOf(10.0, 12.0, 20.0).forEach { turnTo(sensor, it) }
    geo.stopObserving()
    turnTo(sensor, 90.0)
    assertEquals(listOf(10.0, 20.0), headings.map { Math.round(it).toDouble() })
    assertTrue(geo.getActiveWatches().isEmpty())
  }

  @Test
  fun headingWithoutSensorIsAnError() {
    // With no rotation-vector sensor registered, the watch fails with POSITIONUNAVAILABLE and is
    // not listed as active.
    geo.watchHeading({ throw AssertionError("no heading") }, null, onError)
    assertEquals(listOf(LocationErrorCode.POSITIONUNAVAILABLE), errors)
    assertTrue(geo.getActiveWatches().isEmpty())
  }
}
