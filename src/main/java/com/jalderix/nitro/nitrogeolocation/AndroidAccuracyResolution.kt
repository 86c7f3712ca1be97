package com.jalderix.nitro.nitrogeolocation

/** Resolved Android accuracy mode with an optional explicit preset. */
internal data class AndroidAccuracyResolution(
  val mode: AndroidAccuracyMode,
  val explicitPreset: AndroidAccuracyPreset?
)
