/*
 * Outcomes of a location settings check, each tied to a fixed integer code from 0 to 3.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@DoNotStrip
@Keep
enum class LocationSettingsOutcome(@DoNotStrip @Keep val value: Int) {
  SATISFIED(0),
  CANCELLED(1),
  UNAVAILABLE(2),
  ACTIVITYMISSING(3);

  companion object
}
