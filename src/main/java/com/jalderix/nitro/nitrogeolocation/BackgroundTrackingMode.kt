package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Background location tracking mode configuration
 * This enum defines how location updates are collected in the background.
 */
@Keep
@DoNotStrip
enum class BackgroundTrackingMode(val value: Int) {
  /**
   * Each mode carries an explicit Int, 0 to 2, equal to its position here.
   */
  CONTINUOUS(0),
  SIGNIFICANTCHANGES(1),
  ACTIVITYAWARE(2);

  companion object
}
