/*
 * Names background tracking lifecycle phases, each holding a fixed integer value, IDLE 0 through
 * ERROR 5.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
enum class BackgroundLocationState(val value: Int) {
  IDLE(0),
  STARTING(1),
  RUNNING(2),
  STOPPING(3),
  STOPPED(4),
  ERROR(5);

  companion object
}
