/*
 * Maps each background location provider choice to a fixed integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AndroidBackgroundProvider(val value: Int) {
  AUTO(0),
  PLAYSERVICES(1),
  ANDROID_PLATFORM(2);

  companion object
}
