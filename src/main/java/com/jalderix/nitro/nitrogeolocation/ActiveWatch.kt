/*
 * Identifies a watch by its string token and its ActiveWatchKind. Native code builds instances
 * through a private factory, and Kotlin compares them by value.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ActiveWatch(
  val token: String,
  val kind: ActiveWatchKind
) {
  /**
   * Objects.deepEquals on these non-array fields falls back to plain equals, so two watches match
   * only when both token and kind match.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ActiveWatch) return false
    return Objects.deepEquals(token, other.token) && Objects.deepEquals(kind, other.kind)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(token, kind).contentDeepHashCode()
  }

  /**
   * The annotations keep this private static factory from being stripped or renamed, so JNI can
   * still find it by name.
   */
  companion object {
    // Invoked from native code
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(token: String, kind: ActiveWatchKind): ActiveWatch {
      return ActiveWatch(token, kind)
    }
  }
}
