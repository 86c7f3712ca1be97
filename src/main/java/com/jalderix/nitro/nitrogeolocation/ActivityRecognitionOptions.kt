/*
 * Carries activity-recognition settings in which every field is nullable, so any subset may be
 * left unset. Equality and hashing cover all four fields, and native code builds instances through
 * a private static factory.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ActivityRecognitionOptions(
  val enabled: Boolean?,
  val interval: Double?,
  val stopOnStill: Boolean?,
  val minimumConfidence: Double?
) {
  /**
   * A null matches only another null. Double fields compare with Double.equals, so a NaN interval
   * equals another NaN interval, and 0.0 differs from -0.0.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ActivityRecognitionOptions) return false
    return Objects.deepEquals(enabled, other.enabled) && Objects.deepEquals(interval, other.interval)
      && Objects.deepEquals(stopOnStill, other.stopOnStill)
      && Objects.deepEquals(minimumConfidence, other.minimumConfidence)
  }

  /**
   * The hash uses the same four fields as equals, so equal options hash alike, and a null field
   * adds 0 to the hash.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(enabled, interval, stopOnStill, minimumConfidence).contentDeepHashCode()
  }

  /**
   * JNI needs this factory to survive shrinking, so it must keep its name and its parameter list
   * of two nullable Booleans and two nullable Doubles.
   */
  companion object {
    // Invoked from native code
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(
      enabled: Boolean?,
      interval: Double?,
      stopOnStill: Boolean?,
      minimumConfidence: Double?
    ): ActivityRecognitionOptions {
      return ActivityRecognitionOptions(enabled, interval, stopOnStill, minimumConfidence)
    }
  }
}
