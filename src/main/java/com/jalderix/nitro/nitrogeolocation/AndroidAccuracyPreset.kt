/*
 * Four Android accuracy presets, each with an integer code equal to its declaration order, from 0
 * to 3.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AndroidAccuracyPreset(val value: Int) {
  HIGH(0),
  BALANCED(1),
  LOW(2),
  PASSIVE(3);

  companion object
}
