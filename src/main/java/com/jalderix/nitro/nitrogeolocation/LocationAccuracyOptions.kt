/*
 * Carries an optional accuracy preset per platform, either possibly null, compared by value across
 * both fields.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class LocationAccuracyOptions(
  val android: AndroidAccuracyPreset?,
  val ios: IOSAccuracyPreset?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationAccuracyOptions) return false
    // Objects.deepEquals treats two nulls as equal, so two instances with no presets are equal.
    return Objects.deepEquals(android, other.android) && Objects.deepEquals(ios, other.ios)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(android, ios).contentDeepHashCode()
  }

  companion object {
    /**
     * The keep annotations stop code shrinkers from removing or renaming this private factory.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(android: AndroidAccuracyPreset?, ios: IOSAccuracyPreset?): LocationAccuracyOptions {
      return LocationAccuracyOptions(android, ios)
    }
  }
}
