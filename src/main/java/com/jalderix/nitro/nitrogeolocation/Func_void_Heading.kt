package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(heading: Heading) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_Heading: (Heading) -> Unit {
  /**
   * Must keep this name and signature because native code calls it through JNI.
   */
  @DoNotStrip
  @Keep
  override fun invoke(heading: Heading): Unit
}
