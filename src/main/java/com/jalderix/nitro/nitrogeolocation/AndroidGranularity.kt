/*
 * Granularity levels for Android location requests, each carrying a fixed integer value.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AndroidGranularity(
  val value: Int,
) {
  PERMISSION(0),
  COARSE(1),
  FINE(2),
  ;

  companion object
}
