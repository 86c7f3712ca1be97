package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import dalvik.annotation.optimization.FastNative

/**
 * Represents an instance of `(addresses: ReverseGeocodedAddress[]) => void`, backed by a C++ implementation using JNI/Kotlin.
 */
@Keep
@DoNotStrip
class Func_void_std__vector_ReverseGeocodedAddress__cxx private constructor(private val mHybridData: HybridData): Func_void_std__vector_ReverseGeocodedAddress_ {
  /**
   * The array goes straight to native code through the peer in mHybridData, which must keep that
   * field name.
   */
  override fun invoke(addresses: Array<ReverseGeocodedAddress>) {
    return invoke_cxx(addresses)
  }
  /**
   * This is a FastNative call, so the native implementation must not block.
   */
  @DoNotStrip
  @FastNative
  private external fun invoke_cxx(addresses: Array<ReverseGeocodedAddress>): Unit
}
