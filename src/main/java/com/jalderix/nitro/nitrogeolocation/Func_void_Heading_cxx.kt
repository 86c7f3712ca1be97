package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(heading: Heading) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_Heading_cxx private constructor(private val mHybridData: HybridData): Func_void_Heading {
  /**
   * Forwards to native code through the peer held in mHybridData, which must keep that field name.
   */
  override fun invoke(heading: Heading) {
    return invoke_cxx(heading)
  }
  /**
   * With FastNative, the native side must return quickly and must not block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(heading: Heading): Unit
}
