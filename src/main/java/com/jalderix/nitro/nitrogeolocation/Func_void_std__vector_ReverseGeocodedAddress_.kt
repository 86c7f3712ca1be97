package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(addresses: ReverseGeocodedAddress[]) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_std__vector_ReverseGeocodedAddress_: (Array<ReverseGeocodedAddress>) -> Unit {
  /**
   * Native code calls this method through JNI, so its name and signature must not change.
   */
  @DoNotStrip
  @Keep
  override fun invoke(addresses: Array<ReverseGeocodedAddress>): Unit
}
