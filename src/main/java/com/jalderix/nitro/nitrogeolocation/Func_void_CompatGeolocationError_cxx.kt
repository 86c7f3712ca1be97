package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents the JS callback `(error: CompatGeolocationError) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
/**
 * Created only by native code, through the private constructor. invoke forwards straight to the
 * native function.
 */
class Func_void_CompatGeolocationError_cxx : Func_void_CompatGeolocationError {
  @DoNotStrip
  private val mHybridData: HybridData

  @DoNotStrip
  @Keep
  private constructor(hybridData: HybridData) {
    // The handle ties the native function's lifetime to this wrapper.
    mHybridData = hybridData
  }

  /**
   * Call the function this `Func_void_CompatGeolocationError_cxx` instance holds.
   * This will call into a C++/JNI function pointer!
   */
  @FastNative
  private external fun invoke_cxx(error: CompatGeolocationError): Unit

  override fun invoke(error: CompatGeolocationError): Unit = invoke_cxx(error)
}
