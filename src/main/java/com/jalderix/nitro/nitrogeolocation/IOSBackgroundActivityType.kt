package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * iOS CLActivityType values applied to background location updates.
 */
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
/**
 * Uses the same names and numbers from 0 to 4 as IOSActivityType, but it is a separate type.
 * Converting between the two needs an explicit mapping.
 */
enum class IOSBackgroundActivityType(val value: Int) {
  /**
   * Unknown motion type.
   */
  OTHER(0),
  /**
   * Automotive navigation motion type.
   */
  AUTOMOTIVENAVIGATION(1),
  /**
   * Fitness motion type.
   */
  FITNESS(2),
  /**
   * Other navigation motion type.
   */
  OTHERNAVIGATION(3),
  /**
   * Airborne motion type.
   */
  AIRBORNE(4);

  /**
   * The companion is empty but kept and unstripped, so it survives shrinking.
   */
  @DoNotStrip
  @Keep
  companion object
}
