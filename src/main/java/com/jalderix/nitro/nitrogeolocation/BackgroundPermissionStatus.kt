/*
 * Gives each background permission outcome a fixed integer code in value, GRANTED 0 through
 * UNDETERMINED 3.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Background location permission status
 */
@Keep
@DoNotStrip
enum class BackgroundPermissionStatus(val value: Int) {
  GRANTED(0),
  DENIED(1),
  RESTRICTED(2),
  UNDETERMINED(3);

  companion object
}
