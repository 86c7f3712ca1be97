/*
 * Kinds of background event, each with a fixed integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundEventType(val value: Int) {
  ERROR(0),
  GEOFENCE(1),
  LOCATION(2),
  ACTIVITY(3),
  PROVIDERCHANGE(4),
  LIFECYCLE(5),
  HTTPSYNC(6),
  NOTIFICATIONACTION(7);

  companion object
}
