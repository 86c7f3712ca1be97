/*
 * Holds the options for an Android foreground-service notification as one immutable value, built
 * either through the constructor or through the static fromCpp factory. Equality and hashing are
 * overridden so that instances with the same field contents, including the same actions elements,
 * compare equal and hash alike.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Only notificationTitle and notificationText are non-null; every other field, including the
 * actions array itself, may be null.
 */
@Suppress("KotlinJniMissingFunction")
data class AndroidForegroundServiceOptions(
  val notificationId: Double?,
  val notificationTitle: String,
  val notificationText: String,
  val notificationChannelId: String?,
  val notificationChannelName: String?,
  val notificationChannelDescription: String?,
  val notificationIcon: String?,
  val notificationColor: String?,
  val stopActionTitle: String?,
  val actions: Array<AndroidNotificationAction>?
) {
  // Arrays are compared by content rather than by reference
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Returns false for null or any other type, so an instance never equals an unrelated object.
    if (other !is AndroidForegroundServiceOptions) return false
    // deepEquals counts two null fields as equal and compares array elements with their own
    // equals.
    return Objects.deepEquals(notificationId, other.notificationId) &&
      Objects.deepEquals(notificationTitle, other.notificationTitle) &&
      Objects.deepEquals(notificationText, other.notificationText) &&
      Objects.deepEquals(notificationChannelId, other.notificationChannelId) &&
      Objects.deepEquals(notificationChannelName, other.notificationChannelName) &&
      Objects.deepEquals(notificationChannelDescription, other.notificationChannelDescription) &&
      Objects.deepEquals(notificationIcon, other.notificationIcon) &&
      Objects.deepEquals(notificationColor, other.notificationColor) &&
      Objects.deepEquals(stopActionTitle, other.stopActionTitle) &&
      Objects.deepEquals(actions, other.actions)
  }

  override fun hashCode(): Int {
    // The fields go into one array and contentDeepHashCode hashes actions by its elements, which
    // keeps hashCode consistent with equals; a null field adds 0.
    return arrayOf<Any?>(notificationId, notificationTitle, notificationText, notificationChannelId, notificationChannelName, notificationChannelDescription, notificationIcon, notificationColor, stopActionTitle, actions).contentDeepHashCode()
  }

  companion object {
    /**
     * JvmStatic, DoNotStrip and Keep keep fromCpp as a static method with this name after
     * shrinking; it passes its arguments unchanged to the constructor.
     */
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(notificationId: Double?, notificationTitle: String, notificationText: String, notificationChannelId: String?, notificationChannelName: String?, notificationChannelDescription: String?, notificationIcon: String?, notificationColor: String?, stopActionTitle: String?, actions: Array<AndroidNotificationAction>?): AndroidForegroundServiceOptions {
      return AndroidForegroundServiceOptions(notificationId, notificationTitle, notificationText, notificationChannelId, notificationChannelName, notificationChannelDescription, notificationIcon, notificationColor, stopActionTitle, actions)
    }
  }
}
