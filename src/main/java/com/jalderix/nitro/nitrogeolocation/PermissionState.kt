package com.jalderix.nitro.nitrogeolocation

/**
 * Alias for handling of android permission state
 */
sealed class PermissionState {
  object AlreadyGranted: PermissionState()
  object NeedsRequest: PermissionState()
  object PreRuntimePermissions: PermissionState()
  /**
   * Only state that carries data; the other states are singletons.
   */
  data class Error(val message: String): PermissionState()
}
