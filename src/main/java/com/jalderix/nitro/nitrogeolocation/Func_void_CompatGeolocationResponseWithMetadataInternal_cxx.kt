/*
 * Implements the position-with-metadata callback by handing each report to native code through
 * invoke_cxx. The only constructor is private and takes a HybridData, so instances can only be
 * built reflectively, as through JNI. Once built, a call to invoke from Kotlin crosses into native
 * code.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents the JS callback `(position: CompatGeolocationResponseWithMetadataInternal) => void`.
 */
@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_CompatGeolocationResponseWithMetadataInternal_cxx : Func_void_CompatGeolocationResponseWithMetadataInternal {
  @DoNotStrip
  private val mHybridData: HybridData

  @DoNotStrip
  @Keep
  private constructor(hybridData: HybridData) {
    // HybridData is the fbjni handle to the native peer, and keeping it in a field ties the peer's
    // lifetime to this object.
    mHybridData = hybridData
  }

  /**
   * Call the function this `Func_void_CompatGeolocationResponseWithMetadataInternal_cxx` instance holds.
   * This will call into a C++/JNI function pointer!
   */
  @FastNative
  private external fun invoke_cxx(position: CompatGeolocationResponseWithMetadataInternal): Unit

  override fun invoke(position: CompatGeolocationResponseWithMetadataInternal): Unit = invoke_cxx(position)
}
