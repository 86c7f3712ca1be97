/*
 * Pairs a lifecycle state with a millisecond timestamp, compared by value over both fields, plus a
 * kept private static factory.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Lifecycle event object.
 *
 * Sent when lifecycle state changes.
 */
data class LocationLifecycleEvent(
  /**
   * Current lifecycle state.
   */
  val state: LocationLifecycleState,
  /**
   * Unix timestamp (milliseconds since Epoch) in ms.
   */
  val timestamp: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationLifecycleEvent) return false
    // The timestamp is boxed to Double, whose equals compares bits: NaN equals NaN, while 0.0 and
    // -0.0 differ.
    return Objects.deepEquals(state, other.state) && Objects.deepEquals(timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    // The hash uses the same boxed values, so it agrees with equals.
    return arrayOf<Any?>(state, timestamp).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(state: LocationLifecycleState, timestamp: Double): LocationLifecycleEvent {
      return LocationLifecycleEvent(state, timestamp)
    }
  }
}
