/*
 * Wraps a Kotlin function as a background-event callback, and invoke passes each event straight to
 * it. Keep and DoNotStrip stop shrinking from removing or renaming that method.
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
class Func_void_BackgroundEventEnvelope_java(private val function: (BackgroundEventEnvelope) -> Unit): Func_void_BackgroundEventEnvelope {
  @DoNotStrip
  @Keep
  override fun invoke(event: BackgroundEventEnvelope): Unit {
    return this.function(event)
  }
}
