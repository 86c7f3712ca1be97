/*
 * Tests of the rows a background run stores, read back through the hybrid module. Locations and
 * events come back oldest first and can be filtered by limit, since, delivered and synced. They
 * can also be marked delivered and cleared, either by id or all at once. later advances the main
 * looper one second, so each fix or provider change gets a later timestamp for since to split on.
 * Runs started with listen = false leave rows undelivered. Rows taken by listeners are stored
 * already marked delivered.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.location.LocationManager
import android.os.Looper
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.*
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundStoredDataTest : BackgroundTestBase() {
  private val manager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

  /**
   * A null argument leaves that filter unset. The tests show the default read leaves out rows that
   * are already delivered or synced unless delivered = true or synced = true is passed.
   */
  private fun locations(limit: Double? = null, since: Double? = null, delivered: Boolean? = null, synced: Boolean? = null) =
    hybrid.getStoredBackgroundLocations(GetStoredBackgroundLocationsOptions(limit, since, delivered, synced)).await().toList()

  /**
   * With no types the array is empty, and the tests expect every type back.
   */
  private fun stored(vararg types: BackgroundEventType, limit: Double? = null, since: Double? = null, delivered: Boolean? = null) =
    hybrid.getStoredBackgroundEvents(GetStoredBackgroundEventsOptions(arrayOf(*types), limit, since, delivered)).await().toList()

  /** Lets a second pass, so what comes next has a later timestamp. */
  private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

  /**
   * Each fix is followed by one second of idle time.
   */
  private fun fixes(vararg latitudes: Double) = latitudes.forEach { fix(it); later() }

  /**
   * During a run, toggling GPS is recorded as a PROVIDERCHANGE event. One second then passes.
   */
  private fun gps(enabled: Boolean) {
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    later()
  }

  @Test
  fun storedLocationsAreReadOldestFirstMarkedAndCleared() {
    start(listen = false)
    fixes(1.0, 2.0, 3.0)
    // Null options read every stored location, oldest first, and none is delivered or synced yet.
    val all = hybrid.getStoredBackgroundLocations(null).await()
    assertEquals(listOf(1.0, 2.0, 3.0), all.map { it.coords.latitude })
    assertFalse(all.any { it.deliveredToJS || it.synced })
    // Marking the first row delivered hides it from the default read. With delivered = true all
    // three still return, with their flags in order.
    hybrid.markStoredBackgroundLocationsDelivered(arrayOf(all[0].id)).await()
    assertEquals(listOf(2.0, 3.0), locations().map { it.coords.latitude })
    assertEquals(listOf(true, false, false), locations(delivered = true).map { it.deliveredToJS })
    // Clearing by id removes only that row. Clearing with null removes them all.
    hybrid.clearStoredBackgroundLocations(arrayOf(all[1].id)).await()
    assertEquals(listOf(1.0, 3.0), locations(delivered = true).map { it.coords.latitude })
    hybrid.clearStoredBackgroundLocations(null).await()
    assertEquals(0.0, status().storedLocationCount, 0.0)
  }

  @Test
  fun storedLocationsHonourLimitSinceAndSynced() {
    start(listen = false)
    fixes(1.0, 2.0, 3.0)
    val all = locations()
    // limit 2 keeps the two oldest rows. since includes the row at its own timestamp, so the
    // result starts at 2.0.
    assertEquals(listOf(1.0, 2.0), locations(limit = 2.0).map { it.coords.latitude })
    assertEquals(listOf(2.0, 3.0), locations(since = all[1].timestamp).map { it.coords.latitude })
    // markSynced is called on the store directly. Synced rows then leave the default read, just as
    // delivered ones do.
    engine.store.markSynced(arrayOf(all[0].id))
    assertEquals(listOf(2.0, 3.0), locations().map { it.coords.latitude })
    assertEquals(listOf(true, false, false), locations(synced = true).map { it.synced })
  }

  @Test
  fun storedEventsAreFilteredByTypeLimitSinceAndDeliveryMarkedAndCleared() {
    start(listen = false)
    // One fix, one GPS toggle and one host pause give three events in time order: LOCATION,
    // PROVIDERCHANGE, LIFECYCLE.
    fixes(1.0)
    gps(false)
    NitroModules.applicationContext!!.onHostPause()
    val all = stored()
    assertEquals(listOf(LOCATION, PROVIDERCHANGE, LIFECYCLE), all.map { it.type })
    // The order of the type filter does not change the result order, which stays by time.
    assertEquals(listOf(PROVIDERCHANGE, LIFECYCLE), stored(LIFECYCLE, PROVIDERCHANGE).map { it.type })
    assertEquals(listOf(LOCATION), stored(limit = 1.0).map { it.type })
    // since is inclusive, so the event at the second timestamp is returned.
    assertEquals(listOf(PROVIDERCHANGE, LIFECYCLE), stored(since = all[1].timestamp).map { it.type })
    hybrid.markStoredBackgroundEventsDelivered(arrayOf(all[0].id)).await()
    assertEquals(listOf(PROVIDERCHANGE, LIFECYCLE), stored().map { it.type })
    assertEquals(listOf(true, false, false), stored(delivered = true).map { it.deliveredToJS })
    // Clearing the PROVIDERCHANGE row by id leaves the other two events.
    hybrid.clearStoredBackgroundEvents(arrayOf(all[1].id)).await()
    assertEquals(listOf(LOCATION, LIFECYCLE), stored(delivered = true).map { it.type })
    hybrid.clearStoredBackgroundEvents(null).await()
    assertEquals(0.0, status().storedEventCount, 0.0)
  }

  @Test
  fun whatListenersTookReadsAsDelivered() {
    // With listeners attached, the fix and its event are stored already delivered, so the default
    // reads are empty.
    start()
    fix(1.0)
    assertTrue(locations().isEmpty())
    assertTrue(locations(delivered = true).single().deliveredToJS)
    assertTrue(stored().isEmpty())
    val event = stored(delivered = true).single()
    assertEquals(events.single().id, event.id)
    // Both the row's flag and the envelope's own flag must be set.
    assertTrue(event.deliveredToJS && event.event.deliveredToJS)
  }

  @Test
  fun providerAndLifecycleChangesDuringARunAreEvents() {
    start()
    val host = NitroModules.applicationContext!!
    gps(false)
    host.onHostPause()
    host.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
    assertEquals(listOf(PROVIDERCHANGE, LIFECYCLE, LIFECYCLE), events.map { it.type })
    // The provider status carried must match readLocationProviderStatus taken now, with GPS
    // reported unavailable.
    assertEquals(readLocationProviderStatus(app), events[0].providerStatus)
    assertEquals(false, events[0].providerStatus!!.gpsAvailable)
    assertEquals(listOf(LocationLifecycleState.PAUSED, LocationLifecycleState.RESUMED), events.drop(1).map { it.lifecycle!!.state })
    // The stored copies equal the received envelopes with deliveredToJS set to true.
    assertEquals(events.map { it.copy(deliveredToJS = true) }, stored(delivered = true).map { it.event })
    // After stop, a further pause and GPS change must raise no events, so the count stays at
    // three.
    hybrid.stopBackgroundLocation().await()
    host.onHostPause()
    gps(true)
    assertEquals(3, events.size)
  }

  @Test
  fun resetStopsTheRunAndLeavesNothingBehind() {
    start(listen = false)
    fix(1.0)
    // No listener was attached, so the fix counts as an event without a listener.
    assertEquals(1L, engine.counters.get(NitroTrackingCounters.Counter.EVENT_WITHOUT_LISTENER))
    // Reset must stop the run and clear the stored rows, geofences, configuration and counters. A
    // later fix must not be stored.
    hybrid.resetBackgroundLocation().await()
    fix(2.0)
    val status = status()
    assertEquals(BackgroundLocationState.IDLE, status.state)
    assertFalse(status.isRunning || status.isConfigured)
    assertEquals(listOf(0.0, 0.0, 0.0), listOf(status.storedLocationCount, status.storedEventCount, status.geofenceCount))
    assertNull(hybrid.getBackgroundConfiguration().await())
    assertEquals(0L, engine.counters.get(NitroTrackingCounters.Counter.EVENT_WITHOUT_LISTENER))
    // A host on a context imitating a new process must also read IDLE, so nothing kept by the run
    // survives the reset.
    val nextProcess = object : ContextWrapper(app) {
      override fun getApplicationContext() = this
    }
    assertEquals(BackgroundLocationState.IDLE, host(nextProcess).getBackgroundLocationStatus().await().state)
  }
}
