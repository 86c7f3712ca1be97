package com.jalderix.nitro.nitrogeolocation.background

/**
 * Adapts registration ownership checks for the sync coordinator.
 */
internal class ActiveLocationRegistrationReference(
  private val controller: NitroBackgroundLocationController,
) : (Long, Long) -> Boolean {
  /**
   * Order is service generation, then listener id; both are Long, so a swap still compiles.
   */
  override fun invoke(serviceGeneration: Long, listenerId: Long): Boolean =
    controller.isActiveLocationRegistration(serviceGeneration, listenerId)
}
