/*
 * Wraps a notification action id as an immutable value compared by that string. Native code can
 * build instances through the kept static fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents a JavaScript object/record.
 */
data class NotificationActionEvent(
  val actionId: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is NotificationActionEvent) return false
    return Objects.deepEquals(actionId, other.actionId)
  }

  override fun hashCode(): Int {
    // A one-element array hashes to 31 + actionId.hashCode(), so equal ids give equal hashes.
    return arrayOf<Any?>(actionId).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(actionId: String): NotificationActionEvent {
      return NotificationActionEvent(actionId)
    }
  }
}
