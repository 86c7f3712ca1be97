package com.jalderix.nitro.nitrogeolocation

import com.google.android.gms.location.Granularity
import com.google.android.gms.location.Priority

/**
 * A request's options with every unset field defaulted: times in milliseconds, the accuracy
 * resolved to one Android mode.
 */
data class ParsedOptions(
  val timeout: Long,
  val maximumAge: Long,
  val androidAccuracy: AndroidAccuracyMode,
  val interval: Long,
  val fastestInterval: Long,
  val distanceFilter: Double,
  val granularity: AndroidGranularity,
  val waitForAccurateLocation: Boolean,
  val maxUpdateAge: Long?,
  val maxUpdateDelay: Long,
  val maxUpdates: Int?,
)

fun gmsPriority(mode: AndroidAccuracyMode): Int =
  when (mode) {
    AndroidAccuracyMode.HIGH -> Priority.PRIORITY_HIGH_ACCURACY
    AndroidAccuracyMode.BALANCED -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
    AndroidAccuracyMode.LOW -> Priority.PRIORITY_LOW_POWER
    AndroidAccuracyMode.PASSIVE -> Priority.PRIORITY_PASSIVE
  }

fun gmsGranularity(granularity: AndroidGranularity): Int =
  when (granularity) {
    AndroidGranularity.PERMISSION -> Granularity.GRANULARITY_PERMISSION_LEVEL
    AndroidGranularity.COARSE -> Granularity.GRANULARITY_COARSE
    AndroidGranularity.FINE -> Granularity.GRANULARITY_FINE
  }

/** At least 1 ms: an interval of zero or less would ask for a busy loop. */
fun coercePositiveMillis(millis: Long): Long = millis.coerceAtLeast(1L)

fun coerceNonNegativeMillis(millis: Long): Long = millis.coerceAtLeast(0L)
