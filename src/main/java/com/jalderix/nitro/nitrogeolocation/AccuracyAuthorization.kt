/*
 * Enumerates accuracy authorization states, each with a fixed integer code from 0 to 2.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AccuracyAuthorization(val value: Int) {
  REDUCED(0),
  FULL(1),
  UNKNOWN(2);

  companion object
}
