package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the callback `(status: PermissionStatus) => void`, implemented either in C++ or in Kotlin.
 */
@DoNotStrip
@Keep
fun interface Func_void_PermissionStatus: (PermissionStatus) -> Unit {
  /**
   * Keep the name and signature fixed, since native code looks up this method through JNI.
   */
  @DoNotStrip
  @Keep
  override fun invoke(status: PermissionStatus): Unit
}
