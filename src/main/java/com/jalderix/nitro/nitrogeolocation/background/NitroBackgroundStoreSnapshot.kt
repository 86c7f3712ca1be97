/*
 * Store summary of counts and optional last-location and last-event times, copied into background
 * status.
 */
package com.jalderix.nitro.nitrogeolocation.background

internal data class NitroBackgroundStoreSnapshot(
  val storedLocationCount: Double,
  val storedEventCount: Double,
  val lastLocationAt: Double?,
  val lastEventAt: Double?,
  val geofenceCount: Double,
)
