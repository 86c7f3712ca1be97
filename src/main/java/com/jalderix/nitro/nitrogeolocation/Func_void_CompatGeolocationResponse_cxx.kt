package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents the JS callback `(position: CompatGeolocationResponse) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
/**
 * Built only from native code. The HybridData handle owns the native function for this object's
 * lifetime.
 */
class Func_void_CompatGeolocationResponse_cxx : Func_void_CompatGeolocationResponse {
  @DoNotStrip
  private val mHybridData: HybridData

  @DoNotStrip
  @Keep
  private constructor(hybridData: HybridData) {
    mHybridData = hybridData
  }

  /**
   * Call the function this `Func_void_CompatGeolocationResponse_cxx` instance holds.
   * This will call into a C++/JNI function pointer!
   */
  @FastNative
  private external fun invoke_cxx(position: CompatGeolocationResponse): Unit

  override fun invoke(position: CompatGeolocationResponse): Unit = invoke_cxx(position)
}
