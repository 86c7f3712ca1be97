/*
 * Implements the background-event callback by handing each event to native code through
 * invoke_cxx. The only constructor is private and takes the HybridData that ties this object to
 * its native peer. Instances can therefore only be built reflectively, as through JNI, and not
 * from Kotlin.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

@Keep
@DoNotStrip
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName", "FunctionName", "ClassName"
)
class Func_void_BackgroundEventEnvelope_cxx : Func_void_BackgroundEventEnvelope {
  private val mHybridData: HybridData

  @DoNotStrip
  @Keep
  private constructor(hybridData: HybridData) {
    mHybridData = hybridData
  }

  @FastNative
  private external fun invoke_cxx(event: BackgroundEventEnvelope): Unit

  override fun invoke(event: BackgroundEventEnvelope): Unit = invoke_cxx(event)
}
