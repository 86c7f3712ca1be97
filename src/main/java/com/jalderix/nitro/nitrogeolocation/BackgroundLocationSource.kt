/*
 * Lists where a background location came from, each with a fixed integer value, from UNKNOWN at 0
 * to MANUAL at 6.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class BackgroundLocationSource(val value: Int) {
  UNKNOWN(0),
  FOREGROUNDSERVICE(1),
  BACKGROUND(2),
  SIGNIFICANTCHANGE(3),
  GEOFENCE(4),
  DEFERRED(5),
  MANUAL(6);

  companion object
}
