package com.jalderix.nitro.nitrogeolocation

/**
 * Result from requesting android permissions
 */
sealed class PermissionResult {
  /**
   * Outcomes carry no data, so each is one shared object.
   */
  object Granted: PermissionResult()
  object Denied: PermissionResult()
}
