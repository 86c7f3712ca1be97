/*
 * Holds one notification button as an id and title pair, which native code builds through fromCpp.
 * Both equality and hashing compare the two strings.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents a JavaScript object/record: one button of the foreground-service notification.
 */
data class AndroidNotificationAction(
  val id: String,
  val title: String
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is AndroidNotificationAction) return false
    return Objects.deepEquals(id, other.id) && Objects.deepEquals(title, other.title)
  }

  override fun hashCode(): Int {
    // Hashes the same fields in the same order that equals compares, so equal actions give equal
    // hashes.
    return arrayOf<Any?>(id, title).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(id: String, title: String): AndroidNotificationAction {
      return AndroidNotificationAction(id, title)
    }
  }
}
