package com.jalderix.nitro.nitrogeolocation

/**
 * Each value equals its ordinal, 0 through 7. Keep existing numbers unchanged when adding entries.
 */
enum class DetectedActivityType(val value: Int) {
  /**
   * Unable to detect the current activity.
   */
  UNKNOWN(0),
  /**
   * The device is on a user who is running.
   */
  RUNNING(1),
  /**
   * The device is stationary.
   */
  STILL(2),
  /**
   * The device is on a user who is walking.
   */
  WALKING(3),
  /**
   * The device is on a user who is on foot.
   */
  ONFOOT(4),
  /**
   * The device is on a user who is on a bicycle.
   */
  ONBICYCLE(5),
  /**
   * The device is in a vehicle.
   */
  INVEHICLE(6),
  TILTING(7);

  companion object
}
