package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(position: GeolocationResponse) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_GeolocationResponse_cxx private constructor(private val mHybridData: HybridData): Func_void_GeolocationResponse {
  /**
   * mHybridData is never read in Kotlin. It owns the native peer and must keep this name for JNI
   * to reach it.
   */
  override fun invoke(position: GeolocationResponse) {
    return invoke_cxx(position)
  }
  /**
   * FastNative makes the JNI call cheaper, so the native body must stay short and must not block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(position: GeolocationResponse): Unit
}
