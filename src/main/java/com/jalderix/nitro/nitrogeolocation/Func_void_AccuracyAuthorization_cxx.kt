package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents the JS callback `(authorization: AccuracyAuthorization) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
/**
 * The callback's body lives in native code. Only native code constructs it, through the private
 * constructor.
 */
class Func_void_AccuracyAuthorization_cxx : Func_void_AccuracyAuthorization {
  @DoNotStrip
  private val mHybridData: HybridData

  @DoNotStrip
  @Keep
  private constructor(hybridData: HybridData) {
    // HybridData owns the native half, which lives as long as this object.
    mHybridData = hybridData
  }

  /**
   * Call the function this `Func_void_AccuracyAuthorization_cxx` instance holds.
   * This will call into a C++/JNI function pointer!
   */
  @FastNative
  private external fun invoke_cxx(authorization: AccuracyAuthorization): Unit

  override fun invoke(authorization: AccuracyAuthorization): Unit = invoke_cxx(authorization)
}
