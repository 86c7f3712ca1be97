/*
 * Wraps a Kotlin function so it can serve as a
 * Func_void_CompatGeolocationResponseWithMetadataInternal, and invoke passes each report straight
 * to it. Keep and DoNotStrip stop shrinking from removing or renaming invoke, so it stays
 * reachable by name.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the JS callback `(position: CompatGeolocationResponseWithMetadataInternal) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_CompatGeolocationResponseWithMetadataInternal_java(private val function: (CompatGeolocationResponseWithMetadataInternal) -> Unit): Func_void_CompatGeolocationResponseWithMetadataInternal {
  @DoNotStrip
  @Keep
  override fun invoke(position: CompatGeolocationResponseWithMetadataInternal): Unit {
    return this.function(position)
  }
}
