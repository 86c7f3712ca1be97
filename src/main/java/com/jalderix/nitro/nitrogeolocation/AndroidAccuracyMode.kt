/*
 * Lists four Android accuracy modes. Unlike AndroidAccuracyPreset, it carries no integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AndroidAccuracyMode {
  HIGH,
  BALANCED,
  LOW,
  PASSIVE
}
