/*
 * Checks how buildFusedLocationRequest maps ParsedOptions onto a fused LocationRequest. The first
 * test reads back the mapped values, and the second shows how the optional arguments change the
 * request.
 */
package com.jalderix.nitro.nitrogeolocation

import com.google.android.gms.location.Granularity
import com.google.android.gms.location.Priority
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidFusedRequestFactoryTest {
  /**
   * The zero and negative intervals and ages are on purpose: the first test expects the request to
   * hold 1 ms intervals and a max update age of 0, not these values.
   */
  private val options =
    ParsedOptions(
      timeout = 10_000,
      maximumAge = 0,
      androidAccuracy = AndroidAccuracyMode.LOW,
      interval = 0,
      fastestInterval = -5,
      distanceFilter = 25.0,
      granularity = AndroidGranularity.FINE,
      waitForAccurateLocation = true,
      maxUpdateAge = -1,
      maxUpdateDelay = -3,
      maxUpdates = 7,
    )

  @Test
  fun parsedOptionsShapeTheFusedRequest() {
    val request = buildFusedLocationRequest(options)
    assertEquals(Priority.PRIORITY_LOW_POWER, request.priority)
    assertEquals(1L, request.intervalMillis)
    assertEquals(1L, request.minUpdateIntervalMillis)
    assertEquals(Granularity.GRANULARITY_FINE, request.granularity)
    assertTrue(request.isWaitForAccurateLocation)
    assertEquals(0L, request.maxUpdateAgeMillis)
    assertEquals(25f, request.minUpdateDistanceMeters)
    assertEquals(7, request.maxUpdates)
  }

  /**
   * includeDistanceFilter = false leaves the minimum distance at 0 although the options carry 25
   * m. With maxUpdateAge null, the request's max update age equals its interval.
   */
  @Test
  fun distanceFilterLeftOutAndMaxUpdatesOverridden() {
    val request =
      buildFusedLocationRequest(
        options.copy(androidAccuracy = AndroidAccuracyMode.HIGH, maxUpdateAge = null),
        maxUpdatesOverride = 1,
        includeDistanceFilter = false,
      )
    assertEquals(Priority.PRIORITY_HIGH_ACCURACY, request.priority)
    assertEquals(0f, request.minUpdateDistanceMeters)
    assertEquals(1, request.maxUpdates)
    assertEquals(request.intervalMillis, request.maxUpdateAgeMillis)
  }
}
