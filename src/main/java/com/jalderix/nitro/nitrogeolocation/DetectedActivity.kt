/*
 * Holds one detected activity (its type, confidence and timestamp) as a value that native code can
 * create through the private static factory. Equality and hashing both use the same three fields,
 * so objects that compare equal also hash alike.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class DetectedActivity(
  @Keep
  @DoNotStrip
  val type: DetectedActivityType,
  @Keep
  @DoNotStrip
  val confidence: Double,
  @Keep
  @DoNotStrip
  val timestamp: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DetectedActivity) return false
    // The doubles compare as boxed values, so a NaN confidence equals NaN and 0.0 differs from
    // -0.0.
    return Objects.deepEquals(type, other.type) &&
      Objects.deepEquals(confidence, other.confidence) &&
      Objects.deepEquals(timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(type, confidence, timestamp).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("RedundantVisibilityModifier")
    private fun fromCpp(
      type: DetectedActivityType,
      confidence: Double,
      timestamp: Double
    ): DetectedActivity {
      return DetectedActivity(type, confidence, timestamp)
    }
  }
}
