package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.LocationError
import java.util.UUID

/** Listeners of one kind, each under the String token its add returned. */
internal class NitroListenerRegistry<T> {
  private val listeners = LinkedHashMap<String, (T) -> Unit>()

  @Synchronized
  fun add(listener: (T) -> Unit): String = UUID.randomUUID().toString().also { listeners[it] = listener }

  @Synchronized
  fun remove(token: String) {
    listeners.remove(token)
  }

  /** Calls every listener (one that throws is logged and skipped); returns how many there were. */
  fun deliver(value: T): Int {
    val now = synchronized(this) { listeners.values.toList() }
    now.forEach { listener ->
      runCatching { listener(value) }.onFailure { NitroGeoLog.w("a background listener threw", it) }
    }
    return now.size
  }
}

/**
 * Hands the engine's output to the JS listeners: locations, events and errors. Output stamped with
 * an earlier service generation than [currentGeneration] reaches no listener; a null generation
 * belongs to no run and always does. An event no listener took is counted.
 */
internal class NitroBackgroundEventDispatcher(
  private val currentGeneration: () -> Long,
  private val counters: NitroTrackingCounters,
) {
  val locations = NitroListenerRegistry<BackgroundLocation>()
  val events = NitroListenerRegistry<BackgroundEventEnvelope>()
  val errors = NitroListenerRegistry<LocationError>()

  fun dispatchLocation(location: BackgroundLocation, generation: Long?) {
    if (isCurrent(generation)) locations.deliver(location)
  }

  fun dispatchEvent(envelope: BackgroundEventEnvelope, generation: Long?) {
    if (isCurrent(generation) && events.deliver(envelope) == 0) {
      counters.add(NitroTrackingCounters.Counter.EVENT_WITHOUT_LISTENER)
    }
  }

  fun dispatchError(error: LocationError, generation: Long?) {
    if (isCurrent(generation)) errors.deliver(error)
  }

  private fun isCurrent(generation: Long?): Boolean = generation == null || generation == currentGeneration()
}
