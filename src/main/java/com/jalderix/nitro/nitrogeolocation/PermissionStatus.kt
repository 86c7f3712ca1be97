/*
 * Lists permission outcomes, each carrying a fixed Int code from 0 to 3.
 */
package com.jalderix.nitro.nitrogeolocation

enum class PermissionStatus(val value: Int) {
  GRANTED(0),
  DENIED(1),
  RESTRICTED(2),
  UNDETERMINED(3);

  companion object
}
