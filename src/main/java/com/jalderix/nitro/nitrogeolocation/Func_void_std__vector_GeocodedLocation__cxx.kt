package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(locations: GeocodedLocation[]) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_std__vector_GeocodedLocation__cxx private constructor(private val mHybridData: HybridData): Func_void_std__vector_GeocodedLocation_ {
  /**
   * The array is passed to native code as is, and an empty array is forwarded like any other.
   */
  override fun invoke(locations: Array<GeocodedLocation>) {
    return invoke_cxx(locations)
  }
  /**
   * FastNative means a cheaper transition, but the native body must stay brief and must not block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(locations: Array<GeocodedLocation>): Unit
}
