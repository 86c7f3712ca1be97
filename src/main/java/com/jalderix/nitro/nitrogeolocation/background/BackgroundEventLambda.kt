/*
 * Wraps one background location event (options, generation, location, envelope and provenance)
 * into a no-argument task. The values are fixed when it is built and reach the controller only
 * when the task is invoked.
 */
package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions

/**
 * Hands one captured location, envelope, and provenance to the controller as a single task.
 */
internal class BackgroundEventLambda(
  private val controller: NitroBackgroundLocationController,
  private val options: BackgroundLocationOptions,
  private val generation: Long,
  private val location: BackgroundLocation,
  private val envelope: BackgroundEventEnvelope,
  private val provenance: RowProvenance,
) : () -> Unit {
  /**
   * Each call forwards the same captured values, so invoking twice hands the event over twice.
   */
  override fun invoke() {
    controller.handleBackgroundEvent(
      options = options,
      generation = generation,
      location = location,
      envelope = envelope,
      provenance = provenance,
    )
  }
}
