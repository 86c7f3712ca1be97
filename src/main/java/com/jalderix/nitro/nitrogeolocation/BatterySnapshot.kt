/*
 * Holds one battery reading as an optional level and optional charging flag, with null meaning the
 * value is absent; equality and hashing compare both fields by value, and fromCpp passes its
 * arguments straight to the constructor.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BatterySnapshot(
  val level: Double?,
  val isCharging: Boolean?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BatterySnapshot) return false
    return Objects.deepEquals(level, other.level) && Objects.deepEquals(isCharging, other.isCharging)
  }

  override fun hashCode(): Int {
    // Null fields hash as 0, so a snapshot with both fields null hashes to 31 * (31 * 1 + 0) + 0 =
    // 961.
    return arrayOf<Any?>(level, isCharging).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @Suppress("unused", "KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(level: Double?, isCharging: Boolean?): BatterySnapshot {
      return BatterySnapshot(level, isCharging)
    }
  }
}
