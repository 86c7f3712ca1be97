package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Heading information.
 *
 * @param magneticHeading Magnetic north heading in degrees.
 * @param trueHeading True north heading in degrees, or null if unavailable.
 * @param accuracy Accuracy of the heading reading, or null.
 * @param timestamp Time when the heading reading was captured.
 */
data class Heading(
  /**
   * Magnetic north heading in degrees.
   */
  val magneticHeading: Double,
  /**
   * True north heading in degrees, or null if unavailable.
   */
  val trueHeading: Double?,
  /**
   * Accuracy of the heading reading, or null.
   */
  val accuracy: Double?,
  /**
   * Time when the heading reading was captured.
   */
  val timestamp: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Heading) return false
    // deepEquals compares the boxed values, so NaN equals NaN and 0.0 differs from -0.0. Two null
    // optional fields count as equal, and a null never equals a number.
    return Objects.deepEquals(this.magneticHeading, other.magneticHeading) &&
      Objects.deepEquals(this.trueHeading, other.trueHeading) &&
      Objects.deepEquals(this.accuracy, other.accuracy) &&
      Objects.deepEquals(this.timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    // Hashes the same four fields that equals compares, in the same order, so equal headings hash
    // alike. A null field contributes 0.
    return arrayOf<Any?>(magneticHeading, trueHeading, accuracy, timestamp).contentDeepHashCode()
  }

  companion object {
    /**
     * This method is private and nothing in Kotlin calls it. The keep annotations stop shrinkers
     * from removing or renaming it, so it can still be found by name.
     */
    @JvmStatic
    @Keep
    @DoNotStrip
    @Suppress("unused")
    private fun fromCpp(magneticHeading: Double, trueHeading: Double?, accuracy: Double?, timestamp: Double): Heading {
      return Heading(magneticHeading, trueHeading, accuracy, timestamp)
    }
  }
}
