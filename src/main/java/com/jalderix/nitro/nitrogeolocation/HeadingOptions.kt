package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Heading observation options.
 *
 * @param headingFilter Minimum degree change before a new heading event fires.
 */
data class HeadingOptions(
  /**
   * Minimum degree change before a new heading event fires.
   */
  val headingFilter: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is HeadingOptions) return false
    // A null filter equals only another null filter. Numbers are compared as boxed Doubles, so NaN
    // matches NaN.
    return Objects.deepEquals(this.headingFilter, other.headingFilter)
  }

  override fun hashCode(): Int {
    // Hashes only headingFilter, the field equals checks, so a null filter gives 0 inside the
    // array hash.
    return arrayOf<Any?>(headingFilter).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @Keep
    @DoNotStrip
    @Suppress("unused")
    private fun fromCpp(headingFilter: Double?): HeadingOptions {
      return HeadingOptions(headingFilter)
    }
  }
}
