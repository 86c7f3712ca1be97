/*
 * Wraps a Kotlin function as a background-location callback, and invoke passes each location
 * straight to it. Keep and DoNotStrip stop shrinking from removing or renaming that method.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_BackgroundLocation_java(private val function: (BackgroundLocation) -> Unit): Func_void_BackgroundLocation {
  @DoNotStrip
  @Keep
  override fun invoke(location: BackgroundLocation): Unit {
    return this.function(location)
  }
}
