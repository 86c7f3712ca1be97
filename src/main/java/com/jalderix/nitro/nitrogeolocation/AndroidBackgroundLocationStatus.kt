/*
 * Holds a snapshot of three background-location facts as an immutable value, with equality and
 * hashing over all three fields and a static factory kept from code shrinking.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

data class AndroidBackgroundLocationStatus(
  val isForegroundServiceRunning: Boolean,
  val isIgnoringBatteryOptimizations: Boolean?,
  val notificationPermission: PermissionStatus
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AndroidBackgroundLocationStatus) return false
    // Compares field by field; deepEquals treats two null battery-optimization values as equal, so
    // an unknown status matches another unknown one.
    return java.util.Objects.deepEquals(isForegroundServiceRunning, other.isForegroundServiceRunning) &&
      java.util.Objects.deepEquals(isIgnoringBatteryOptimizations, other.isIgnoringBatteryOptimizations) &&
      java.util.Objects.deepEquals(notificationPermission, other.notificationPermission)
  }

  override fun hashCode(): Int {
    // The hash is built from the same three fields that equals compares, so equal instances always
    // hash alike.
    return arrayOf<Any?>(isForegroundServiceRunning, isIgnoringBatteryOptimizations, notificationPermission).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(isForegroundServiceRunning: Boolean, isIgnoringBatteryOptimizations: Boolean?, notificationPermission: PermissionStatus): AndroidBackgroundLocationStatus {
      return AndroidBackgroundLocationStatus(isForegroundServiceRunning, isIgnoringBatteryOptimizations, notificationPermission)
    }
  }
}
