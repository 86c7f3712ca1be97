package com.jalderix.nitro.nitrogeolocation.background

/**
 * Reads the current service generation from the registrations for the event dispatcher.
 */
internal class EventDispatcherGeneration(private val registrations: NitroBackgroundRegistrations) : () -> Long {
  /**
   * Reads on every call, so the dispatcher sees later generation changes.
   */
  override fun invoke(): Long = registrations.currentServiceGeneration()
}
