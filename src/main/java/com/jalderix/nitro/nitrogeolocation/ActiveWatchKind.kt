/*
 * Tells the two watch kinds, POSITION and HEADING, apart by integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class ActiveWatchKind(val value: Int) {
  POSITION(0),
  HEADING(1);

  companion object
}
