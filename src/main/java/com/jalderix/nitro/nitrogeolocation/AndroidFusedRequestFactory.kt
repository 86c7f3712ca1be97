/*
 * Builds a fused-location LocationRequest from parsed options, coercing intervals to valid
 * millisecond ranges and mapping accuracy and granularity to Play services values.
 */
package com.jalderix.nitro.nitrogeolocation

import com.google.android.gms.location.LocationRequest

fun buildFusedLocationRequest(
  options: ParsedOptions,
  maxUpdatesOverride: Int? = null,
  includeDistanceFilter: Boolean = true,
): LocationRequest {
  val builder =
    LocationRequest
      .Builder(gmsPriority(options.androidAccuracy), coercePositiveMillis(options.interval))
      .setMinUpdateIntervalMillis(coercePositiveMillis(options.fastestInterval))
      .setGranularity(gmsGranularity(options.granularity))
      .setWaitForAccurateLocation(options.waitForAccurateLocation)
      .setMaxUpdateDelayMillis(coerceNonNegativeMillis(options.maxUpdateDelay))

  // Passing false leaves the builder's default minimum update distance in place.
  if (includeDistanceFilter) {
    builder.setMinUpdateDistanceMeters(options.distanceFilter.toFloat())
  }

  // Optional limits apply only when set, and maxUpdatesOverride takes precedence over
  // options.maxUpdates.
  options.maxUpdateAge?.let { builder.setMaxUpdateAgeMillis(coerceNonNegativeMillis(it)) }
  (maxUpdatesOverride ?: options.maxUpdates)?.let { builder.setMaxUpdates(it) }

  return builder.build()
}
