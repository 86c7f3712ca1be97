package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(status: PermissionStatus) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_PermissionStatus_cxx private constructor(private val mHybridData: HybridData): Func_void_PermissionStatus {
  /**
   * mHybridData holds the native peer and is read only from native code, so keep its name.
   */
  override fun invoke(status: PermissionStatus) {
    return invoke_cxx(status)
  }
  /**
   * FastNative requires a short native body that does not block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(status: PermissionStatus): Unit
}
