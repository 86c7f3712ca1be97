package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(error: LocationError) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_LocationError: (LocationError) -> Unit {
  /**
   * Keep the name and signature stable, since native callers find this method through JNI.
   */
  @DoNotStrip
  @Keep
  override fun invoke(error: LocationError): Unit
}
