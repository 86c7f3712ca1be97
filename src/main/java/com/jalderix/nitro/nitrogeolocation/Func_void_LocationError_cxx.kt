package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(error: LocationError) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_LocationError_cxx private constructor(private val mHybridData: HybridData): Func_void_LocationError {
  /**
   * The private constructor means only native code creates these, together with the mHybridData
   * peer.
   */
  override fun invoke(error: LocationError) {
    return invoke_cxx(error)
  }
  /**
   * FastNative is a cheaper JNI transition that requires a short, non-blocking native body.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(error: LocationError): Unit
}
