package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(result: LocationSettingsResult) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_LocationSettingsResult: (LocationSettingsResult) -> Unit {
  /**
   * Native code resolves this method through JNI, so its name and signature must stay as they are.
   */
  @DoNotStrip
  @Keep
  override fun invoke(result: LocationSettingsResult): Unit
}
