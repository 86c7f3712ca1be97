package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents the result of background permission request operations.
 */
@Keep
@DoNotStrip
data class BackgroundPermissionResult(
  /**
   * The foreground (When In Use) permission status.
   */
  val foreground: PermissionStatus,
  /**
   * The background (Always) permission status.
   */
  val background: BackgroundPermissionStatus,
  val accuracyAuthorization: AccuracyAuthorization?,
  /**
   * Indicates whether an inline background permission request can be made.
   */
  val canRequestBackgroundInline: Boolean?,
  /**
   * Indicates whether the user must navigate to Settings for additional permissions.
   */
  val needsSettingsRedirect: Boolean?,
  /**
   * Indicates whether the OS can still show a permission dialog.
   */
  val canAskAgain: Boolean?
) {
  /**
   * Nullable Boolean fields match null only with null, so an unknown flag never equals an explicit
   * false.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundPermissionResult) return false
    return Objects.deepEquals(foreground, other.foreground) &&
      Objects.deepEquals(background, other.background) &&
      Objects.deepEquals(accuracyAuthorization, other.accuracyAuthorization) &&
      Objects.deepEquals(canRequestBackgroundInline, other.canRequestBackgroundInline) &&
      Objects.deepEquals(needsSettingsRedirect, other.needsSettingsRedirect) &&
      Objects.deepEquals(canAskAgain, other.canAskAgain)
  }

  /**
   * Uses the same six fields in the same order as equals; changing one list without the other
   * breaks the equals and hashCode contract.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(foreground, background, accuracyAuthorization, canRequestBackgroundInline, needsSettingsRedirect, canAskAgain).contentDeepHashCode()
  }

  companion object {
    /**
     * Called from native code to construct an instance.
     */
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      foreground: PermissionStatus,
      background: BackgroundPermissionStatus,
      accuracyAuthorization: AccuracyAuthorization?,
      canRequestBackgroundInline: Boolean?,
      needsSettingsRedirect: Boolean?,
      canAskAgain: Boolean?
    ): BackgroundPermissionResult {
      // Three Boolean? arguments pass by position; swapping needsSettingsRedirect and canAskAgain
      // would compile and silently mix up the flags.
      return BackgroundPermissionResult(foreground, background, accuracyAuthorization, canRequestBackgroundInline, needsSettingsRedirect, canAskAgain)
    }
  }
}
