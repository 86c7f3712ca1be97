package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(result: LocationSettingsResult) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_LocationSettingsResult_cxx private constructor(private val mHybridData: HybridData): Func_void_LocationSettingsResult {
  /**
   * Instances are created only from native code, which fills mHybridData. This call forwards to
   * that peer.
   */
  override fun invoke(result: LocationSettingsResult) {
    return invoke_cxx(result)
  }
  /**
   * FastNative lowers the JNI cost, so the native implementation must stay short and must not
   * block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(result: LocationSettingsResult): Unit
}
