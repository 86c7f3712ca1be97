package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(status: LocationProviderStatus) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_LocationProviderStatus_cxx private constructor(private val mHybridData: HybridData): Func_void_LocationProviderStatus {
  /**
   * mHybridData is unused in Kotlin but holds the native peer, so it must not be renamed or
   * removed.
   */
  override fun invoke(status: LocationProviderStatus) {
    return invoke_cxx(status)
  }
  /**
   * Under FastNative, this native call should finish quickly and must never block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(status: LocationProviderStatus): Unit
}
