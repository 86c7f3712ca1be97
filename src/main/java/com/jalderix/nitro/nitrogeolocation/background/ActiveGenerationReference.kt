package com.jalderix.nitro.nitrogeolocation.background

/**
 * Exposes active-generation lookup through a nullary callback.
 */
internal class ActiveGenerationReference(
  private val controller: NitroBackgroundLocationController,
) : () -> Long? {
  /**
   * A null result passes through unchanged; callers handle "no active generation".
   */
  override fun invoke(): Long? = controller.activeServiceGeneration()
}
