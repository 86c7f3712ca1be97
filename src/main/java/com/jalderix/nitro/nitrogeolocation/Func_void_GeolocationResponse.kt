package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(position: GeolocationResponse) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_GeolocationResponse: (GeolocationResponse) -> Unit {
  /**
   * Kept under this name so native code can still find and call it after shrinking.
   */
  @DoNotStrip
  @Keep
  override fun invoke(position: GeolocationResponse): Unit
}
