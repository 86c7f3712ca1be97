package com.jalderix.nitro.nitrogeolocation.background

/**
 * Forwards geofence coordinator errors to the controller's error recording.
 */
internal class RecordErrorReference(
  private val controller: NitroBackgroundLocationController,
) : (String, Throwable, Long?) -> Unit {
  /**
   * A null generation is forwarded as given, not replaced by a current one.
   */
  override fun invoke(message: String, cause: Throwable, generation: Long?) {
    controller.recordError(message, cause, generation)
  }
}
