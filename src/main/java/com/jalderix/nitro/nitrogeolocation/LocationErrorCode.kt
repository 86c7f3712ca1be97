package com.jalderix.nitro.nitrogeolocation

/**
 * Location error codes.
 *
 * Standardized error codes for location failures.
 */
enum class LocationErrorCode(val value: Int) {
  /**
   * Internal bridge failure.
   */
  INTERNALERROR(0),
  /**
   * Location permission denied by user or policy.
   */
  PERMISSIONDENIED(1),
  /**
   * Location temporarily unavailable.
   * Service may be disabled or no location providers available.
   */
  POSITIONUNAVAILABLE(2),
  /**
   * Location request timed out.
   */
  TIMEOUT(3),
  /**
   * Google Play Services unavailable or outdated.
   */
  PLAYSERVICESUNAVAILABLE(4),
  /**
   * Location settings are incompatible with the requested options.
   */
  SETTINGSNOTSATISFIED(5);

  /**
   * Empty, but gives extensions a receiver on the type. Codes are explicit fields, so a new entry
   * needs an unused number.
   */
  companion object
}
