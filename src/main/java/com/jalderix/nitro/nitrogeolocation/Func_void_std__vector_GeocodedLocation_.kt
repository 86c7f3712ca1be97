package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(locations: GeocodedLocation[]) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_std__vector_GeocodedLocation_: (Array<GeocodedLocation>) -> Unit {
  /**
   * Kept and not stripped so JNI lookups of invoke still succeed after shrinking.
   */
  @DoNotStrip
  @Keep
  override fun invoke(locations: Array<GeocodedLocation>): Unit
}
