package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * iOS CLActivityType for background locations.
 */
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
/**
 * Values run from 0 to 4 and match the ordinals. Reordering the constants does not change value.
 */
enum class IOSActivityType(val value: Int) {
  /**
   * Any kind of activity.
   */
  OTHER(0),
  /**
   * Automotive navigation.
   */
  AUTOMOTIVENAVIGATION(1),
  /**
   * Fitness or other physical activities.
   */
  FITNESS(2),
  /**
   * Navigation (other than automotive).
   */
  OTHERNAVIGATION(3),
  /**
   * Airborne activity.
   */
  AIRBORNE(4);

  /**
   * The companion is empty but kept and unstripped, so it survives shrinking.
   */
  @DoNotStrip
  @Keep
  companion object
}
