package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionStatus

/**
 * Bridges the geofence coordinator's nullary permission callback to the Android facade.
 */
internal class BackgroundPermissionStatusReference(
  private val permissions: AndroidBackgroundPermissions,
) : () -> BackgroundPermissionStatus {
  /**
   * Queries the facade on each call rather than caching, so permission changes are seen.
   */
  override fun invoke(): BackgroundPermissionStatus = permissions.backgroundPermission()
}
