package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * iOS CLLocation accuracy preset.
 */
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
/**
 * Each value equals its constant's ordinal, from 0 to 6. Reordering the constants changes the
 * ordinals but not the values.
 */
enum class IOSAccuracyPreset(val value: Int) {
  /**
   * Best for navigation use cases.
   */
  BESTFORNAVIGATION(0),
  /**
   * Best location accuracy.
   */
  BEST(1),
  /**
   * 10 meter accuracy.
   */
  NEARESTTENMETERS(2),
  /**
   * 100 meter accuracy.
   */
  HUNDREDMETERS(3),
  /**
   * 1 kilometer accuracy.
   */
  KILOMETER(4),
  /**
   * 3 kilometer accuracy.
   */
  THREEKILOMETERS(5),
  /**
   * Reduced accuracy.
   */
  REDUCED(6);

  /**
   * The companion is empty but kept and unstripped, so it survives shrinking.
   */
  @DoNotStrip
  @Keep
  companion object
}
