/*
 * Turns changes in the device's location providers and in the host Activity's pause and resume
 * into events for one tracking run, each sent through the controller with the run's generation.
 * start first calls stop, records the generation, starts the provider watcher and registers the
 * lifecycle listener on the current application context, if any; stop undoes both. Both are
 * synchronized; generation is volatile because listener callbacks read it from other threads.
 */
package com.jalderix.nitro.nitrogeolocation.background

import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.LocationLifecycleEvent
import com.jalderix.nitro.nitrogeolocation.LocationLifecycleState
import com.jalderix.nitro.nitrogeolocation.LocationProviderStatusWatcher

/**
 * What a tracking run watches besides its fixes, from [start] until [stop]: the device's location
 * providers (PROVIDERCHANGE events) and, when a host is there, its Activity pausing and resuming
 * (LIFECYCLE events).
 */
internal class NitroBackgroundRunWatch(private val controller: NitroBackgroundLocationController) {
  private val providers = LocationProviderStatusWatcher(controller.context)
  private var host: ReactApplicationContext? = null
  @Volatile
  private var generation = 0L

  private val lifecycle =
    object : LifecycleEventListener {
      override fun onHostResume() = lifecycleChanged(LocationLifecycleState.RESUMED)

      override fun onHostPause() = lifecycleChanged(LocationLifecycleState.PAUSED)
    }

  @Synchronized
  fun start(generation: Long) {
    // Stopping first keeps one provider watch and one listener registration, so repeated starts
    // never double events.
    stop()
    // Set before the watchers start, so their first events carry the new generation.
    this.generation = generation
    providers.start { emit(controller.envelope(BackgroundEventType.PROVIDERCHANGE).copy(providerStatus = it)) }
    // With no application context there are no LIFECYCLE events until the next start.
    host = NitroModules.applicationContext?.also { it.addLifecycleEventListener(lifecycle) }
  }

  @Synchronized
  fun stop() {
    providers.stop()
    host?.removeLifecycleEventListener(lifecycle)
    host = null
  }

  private fun lifecycleChanged(state: LocationLifecycleState) {
    val envelope = controller.envelope(BackgroundEventType.LIFECYCLE)
    // The lifecycle event reuses the envelope's timestamp, so both times agree.
    emit(envelope.copy(lifecycle = LocationLifecycleEvent(state, envelope.timestamp)))
  }

  private fun emit(envelope: BackgroundEventEnvelope) = controller.emitEvent(envelope, generation)
}
