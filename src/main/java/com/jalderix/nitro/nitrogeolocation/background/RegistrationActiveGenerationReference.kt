package com.jalderix.nitro.nitrogeolocation.background

/**
 * Adapts active generation lookup for the registration dispatcher.
 */
internal class RegistrationActiveGenerationReference(
  private val controller: NitroBackgroundLocationController,
) : () -> Long? {
  /**
   * Evaluated per call, so the result reflects the moment of dispatch.
   */
  override fun invoke(): Long? = controller.activeServiceGeneration()
}
