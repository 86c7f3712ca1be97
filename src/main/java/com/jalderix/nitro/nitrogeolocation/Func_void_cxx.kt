package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `() => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_cxx private constructor(private val mHybridData: HybridData): Func_void {
  /**
   * Forwards to native code through the peer held in mHybridData, which must keep that name.
   */
  override fun invoke() {
    return invoke_cxx()
  }
  /**
   * Under FastNative, the native side must not block and should return quickly.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(): Unit
}
