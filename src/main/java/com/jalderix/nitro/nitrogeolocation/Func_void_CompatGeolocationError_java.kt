/*
 * Wraps a Kotlin function so it can serve as a Func_void_CompatGeolocationError, and invoke passes
 * each error straight to it. Keep and DoNotStrip stop shrinking from removing or renaming invoke,
 * so it stays reachable by name.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JS callback `(error: CompatGeolocationError) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_CompatGeolocationError_java(private val function: (CompatGeolocationError) -> Unit): Func_void_CompatGeolocationError {
  @DoNotStrip
  @Keep
  override fun invoke(error: CompatGeolocationError): Unit {
    return this.function(error)
  }
}
