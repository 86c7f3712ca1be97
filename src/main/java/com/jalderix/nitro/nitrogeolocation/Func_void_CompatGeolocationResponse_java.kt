/*
 * Wraps a Kotlin function so it can serve as a Func_void_CompatGeolocationResponse, and invoke
 * passes each position straight to it. Keep and DoNotStrip stop shrinking from removing or
 * renaming invoke, so it stays reachable by name.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JS callback `(position: CompatGeolocationResponse) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_CompatGeolocationResponse_java(private val function: (CompatGeolocationResponse) -> Unit): Func_void_CompatGeolocationResponse {
  @DoNotStrip
  @Keep
  override fun invoke(position: CompatGeolocationResponse): Unit {
    return this.function(position)
  }
}
