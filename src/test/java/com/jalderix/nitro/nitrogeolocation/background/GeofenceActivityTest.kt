/*
 * Tests of geofences and activity recognition. Before each test, Play services is installed, fine
 * location is granted, and listeners are added that fill events and got. Geofence transitions are
 * driven by simulated fixes against a region centred on 52.5, 13.4. Detections are handed to the
 * activity recognition client, and every hand-off idles the main looper so the module handles it
 * before the assertions. Tracking runs use the platform provider, so their fixes come from the
 * shadow LocationManager.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.Manifest
import android.content.pm.PackageInfo
import android.os.Looper
import com.google.android.gms.location.ActivityRecognition
import com.jalderix.nitro.nitrogeolocation.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.google.android.gms.location.DetectedActivity as PlayActivity

@RunWith(RobolectricTestRunner::class)
class GeofenceActivityTest : BackgroundTestBase() {

  /**
   * Listeners are registered here, so track starts runs with listen = false and avoids adding a
   * second pair.
   */
  @Before
  fun host() {
    shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    hybrid.addBackgroundEventListener { events += it }
    hybrid.addBackgroundLocationListener { got += it }
  }

  /**
   * Every region shares the centre 52.5, 13.4. The dwell test's timing shows loitering is in
   * milliseconds.
   */
  private fun region(
    id: String = "home",
    radius: Double = 100.0,
    entry: Boolean? = null,
    dwell: Boolean? = null,
    loitering: Double? = null,
  ) = GeofenceRegion(id, 52.5, 13.4, radius, entry, null, dwell, loitering, null, null)


  /** The device's classifier hands Play services one detection. */
  private fun detect(type: Int, confidence: Int) {
    ActivityRecognition.getClient(app).onActivitiesDetected(listOf(PlayActivity(type, confidence)))
    shadowOf(Looper.getMainLooper()).idle()
  }

  private fun geofenceEvents() = events.filter { it.type == BackgroundEventType.GEOFENCE }.map { it.geofence!! }

  private fun activityEvents() = events.filter { it.type == BackgroundEventType.ACTIVITY }.map { it.activity!! }

  /**
   * Uses the platform provider and a notification with no stop label. Recognition options, if any,
   * are the second-to-last argument.
   */
  private fun trackingOptions(mode: BackgroundTrackingMode, recognition: ActivityRecognitionOptions? = null) =
    BackgroundLocationOptions(
      mode, null, null, 0.0, null, null, null, null, null, null, null, null, null,
      AndroidBackgroundLocationOptions(
        AndroidBackgroundProvider.ANDROID_PLATFORM,
        AndroidForegroundServiceOptions(null, "Tracking", "On the road", null, null, null, null, null, null, null),
        null, null,
      ),
      null, null, recognition, null,
    )

  private fun track(mode: BackgroundTrackingMode, recognition: ActivityRecognitionOptions? = null) {
    start(trackingOptions(mode, recognition), listen = false)
  }

  @Test
  fun geofenceIsKeptEnteredAndLeftByTheDevicesFixesUntilRemoved() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    val home = region()
    hybrid.addGeofences(arrayOf(home), GeofencingOptions(null, null)).await()
    assertEquals(listOf(home), hybrid.getRegisteredGeofences().await().toList())
    assertEquals(1.0, hybrid.getBackgroundLocationStatus().await().geofenceCount, 0.0)

    // 52.5 is the centre, so this fix enters. 52.6 is about 11 km north, far past the 100 m
    // radius, so that fix exits.
    fix(52.5)
    fix(52.6)
    val seen = geofenceEvents()
    assertEquals(listOf(GeofenceTransition.ENTER, GeofenceTransition.EXIT), seen.map { it.transition })
    assertEquals(home, seen[0].region)
    assertEquals(52.6, seen[1].location!!.coords.latitude, 0.0)
    // The exit carries its fix, marked as coming from the geofence source.
    assertEquals(BackgroundLocationSource.GEOFENCE, seen[1].location!!.source)

    // After removal, a fix back at the centre raises no new transition.
    hybrid.removeGeofences(arrayOf("home")).await()
    assertEquals(0, hybrid.getRegisteredGeofences().await().size)
    assertEquals(0.0, hybrid.getBackgroundLocationStatus().await().geofenceCount, 0.0)
    fix(52.5)
    assertEquals(2, geofenceEvents().size)
  }

  @Test
  fun dwellFollowsTheLoiteringDelayInside() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    // Only DWELL is asked for, with a 60 s delay. After 59 s inside nothing fires, and 2 s more
    // passes the delay.
    val region = region(entry = false, dwell = true, loitering = 60_000.0)
    hybrid.addGeofences(arrayOf(region), GeofencingOptions(arrayOf(GeofenceTransition.DWELL), null)).await()
    fix(52.5)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
    assertEquals(0, geofenceEvents().size)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    assertEquals(listOf(GeofenceTransition.DWELL), geofenceEvents().map { it.transition })
  }

  @Test
  fun addWithoutBackgroundPermissionIsRejected() {
    // Without background location permission the add fails with PERMISSIONDENIED, and nothing is
    // kept.
    val error = assertThrows(BackgroundLocationException::class.java) {
      hybrid.addGeofences(arrayOf(region()), GeofencingOptions(null, null)).await()
    }
    assertEquals(LocationErrorCode.PERMISSIONDENIED, error.error.code)
    assertEquals(0, hybrid.getRegisteredGeofences().await().size)
  }

  @Test
  fun regionWithoutARadiusIsRejected() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    // The zero radius of region b rejects the whole call, so even the valid region a is not
    // registered.
    assertThrows(IllegalArgumentException::class.java) {
      hybrid.addGeofences(arrayOf(region("a"), region("b", radius = 0.0)), GeofencingOptions(null, null)).await()
    }
    assertEquals(0, hybrid.getRegisteredGeofences().await().size)
  }

  @Test
  fun activitiesArriveAsEventsAndRideOnTheNextLocationsUntilStopped() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // The fourth field is the minimum confidence, here 50, so 80 percent walking passes. The next
    // fix then carries that activity.
    hybrid.startActivityRecognition(ActivityRecognitionOptions(null, 5_000.0, null, 50.0)).await()
    track(BackgroundTrackingMode.CONTINUOUS)
    detect(PlayActivity.WALKING, 80)
    val walking = activityEvents().single()
    assertEquals(DetectedActivityType.WALKING, walking.type)
    assertEquals(80.0, walking.confidence, 0.0)
    fix(1.0)
    assertEquals(walking, got.single().activity)

    // After stop, a running detection raises no new event.
    hybrid.stopActivityRecognition().await()
    detect(PlayActivity.RUNNING, 90)
    assertEquals(1, activityEvents().size)
  }

  @Test
  fun activityBelowTheMinimumConfidenceIsDropped() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // A minimum of 75 drops a detection at 60.
    hybrid.startActivityRecognition(ActivityRecognitionOptions(null, null, null, 75.0)).await()
    detect(PlayActivity.IN_VEHICLE, 60)
    assertEquals(0, activityEvents().size)
  }

  @Test
  fun activityAwareTrackingPausesWhileStillAndResumesOnTheMove() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // In activity-aware mode a STILL detection keeps the next fix from the listener while the run
    // stays RUNNING. IN_VEHICLE lets fixes through again.
    track(BackgroundTrackingMode.ACTIVITYAWARE)
    fix(1.0)
    detect(PlayActivity.STILL, 90)
    fix(2.0)
    assertEquals(BackgroundLocationState.RUNNING, hybrid.getBackgroundLocationStatus().await().state)
    detect(PlayActivity.IN_VEHICLE, 90)
    fix(3.0)
    assertEquals(listOf(1.0, 3.0), got.map { it.coords.latitude })
    // After the run stops, walking raises no event, so only the STILL and IN_VEHICLE events were
    // seen.
    hybrid.stopBackgroundLocation().await()
    detect(PlayActivity.WALKING, 90)
    assertEquals(2, activityEvents().size)
  }
}
