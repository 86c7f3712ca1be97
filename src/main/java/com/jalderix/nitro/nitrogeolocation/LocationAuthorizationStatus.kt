package com.jalderix.nitro.nitrogeolocation

/**
 * Location authorization status.
 *
 * Represents the current permission state for location access.
 */
enum class LocationAuthorizationStatus(val value: Int) {
  /**
   * Permission granted for all location access (background + foreground).
   */
  ALWAYS(0),
  /**
   * Permission granted for foreground location access.
   */
  WHENINUSE(1),
  /**
   * Permission explicitly denied by user or system.
   */
  DENIED(2),
  /**
   * Permission restricted by system policy.
   */
  RESTRICTED(3),
  /**
   * Permission status not yet determined.
   * Permission has not been requested yet.
   */
  UNDETERMINED(4);

  /**
   * Empty, but gives extensions a receiver on the type itself. Each value is an explicit field, so
   * reordering entries leaves the numbers unchanged.
   */
  companion object
}
