package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(status: LocationProviderStatus) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_LocationProviderStatus: (LocationProviderStatus) -> Unit {
  /**
   * Kept and not stripped so native code can still look up invoke after shrinking.
   */
  @DoNotStrip
  @Keep
  override fun invoke(status: LocationProviderStatus): Unit
}
