package com.jalderix.nitro.nitrogeolocation

/**
 * Activity lifecycle states.
 *
 * Note: This is Android-specific.
 */
enum class LocationLifecycleState(val value: Int) {
  /**
   * Activity is paused or stopped.
   */
  PAUSED(0),
  /**
   * Activity is actively used by the user.
   */
  RESUMED(1);

  /**
   * Empty, but gives extensions a receiver on the type.
   */
  companion object
}
