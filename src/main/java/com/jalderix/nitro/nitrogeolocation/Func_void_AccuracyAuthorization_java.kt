/*
 * Wraps a Kotlin function so it can serve as a Func_void_AccuracyAuthorization, and invoke passes
 * the authorization straight to it. Keep and DoNotStrip stop shrinking from removing or renaming
 * invoke, so it stays reachable by name.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JS callback `(authorization: AccuracyAuthorization) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_AccuracyAuthorization_java(private val function: (AccuracyAuthorization) -> Unit): Func_void_AccuracyAuthorization {
  @DoNotStrip
  @Keep
  override fun invoke(authorization: AccuracyAuthorization): Unit {
    return this.function(authorization)
  }
}
