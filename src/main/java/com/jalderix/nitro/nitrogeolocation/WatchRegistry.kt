package com.jalderix.nitro.nitrogeolocation

import com.facebook.react.bridge.ReactApplicationContext
import java.util.concurrent.atomic.AtomicInteger

/** A hybrid object's running watches by token; removing one cancels its state, which stops it. */
internal class WatchRegistry {
  /** [kind] lists it in getActiveWatches (null: not listed); cancelling [state] ends it. */
  class Watch(val token: Int, val kind: ActiveWatchKind?) {
    val state = CurrentPositionCancellationState()
  }

  private val watches = LinkedHashMap<Int, Watch>()
  private val nextToken = AtomicInteger()

  /** Registers a watch; whoever starts it sets its state's cancellation action to what stops it. */
  fun add(kind: ActiveWatchKind?): Watch =
    Watch(nextToken.incrementAndGet(), kind).also { synchronized(watches) { watches[it.token] = it } }

  fun active(): List<Watch> = synchronized(watches) { watches.values.toList() }

  fun remove(token: Int) {
    synchronized(watches) { watches.remove(token) }?.state?.cancel()
  }

  fun clear() {
    synchronized(watches) { watches.values.toList().also { watches.clear() } }.forEach { it.state.cancel() }
  }

  /**
   * Starts [watch] on positions once permission is settled ([askPermission]: a missing one is
   * asked for first): each fix goes to [onResult], and so does the failure that ends the watch.
   * After `maxUpdates` fixes the watch ends, on either provider path.
   */
  fun startPositions(
    watch: Watch,
    context: ReactApplicationContext,
    provider: LocationProvider,
    options: ParsedOptions,
    askPermission: Boolean,
    onResult: (PositionResult) -> Unit,
  ) {
    LocationPermissions.whenSettled(context, askPermission) {
      if (!watch.state.isActive()) return@whenSettled
      var left = options.maxUpdates ?: Int.MAX_VALUE
      val stop = PositionProvider(context).watch(provider, options) fix@{ result ->
        if (!watch.state.isActive()) return@fix
        if (result is PositionResult.Failure || --left <= 0) remove(watch.token)
        onResult(result)
      }
      watch.state.setCancellationAction(stop)
    }
  }
}
