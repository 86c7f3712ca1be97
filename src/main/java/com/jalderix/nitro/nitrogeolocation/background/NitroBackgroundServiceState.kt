/*
 * Holds a process-wide volatile flag that only promoted() sets and stopped() clears.
 */
package com.jalderix.nitro.nitrogeolocation.background

object NitroBackgroundServiceState {
  @Volatile
  var isForeground: Boolean = false
    private set

  fun promoted() {
    isForeground = true
  }

  fun stopped() {
    isForeground = false
  }
}
