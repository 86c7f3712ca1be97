/*
 * Declares a callback-style geolocation surface for a concrete implementation to provide, with no
 * Promise returns: results and failures arrive through a success callback and an optional error
 * callback. The watch calls return a Double that clearWatch takes back. Each method with callback
 * parameters has a private _cxx counterpart that accepts Func_void_* types and forwards them
 * unchanged. CxxPart's external initHybrid ties the object to its native half.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject

/**
 * React Native Geolocation compatibility APIs.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
abstract class HybridNitroGeolocationCompatSpec: HybridObject() {
  @DoNotStrip
  @Keep
  @Suppress("unused")
  protected open class CxxPart(javaPart: HybridNitroGeolocationCompatSpec): HybridObject.CxxPart(javaPart) {
    external override fun initHybrid(): HybridData
  }

  // Methods
  abstract fun requestAuthorization(success: (() -> Unit)?, error: ((error: CompatGeolocationError) -> Unit)?)

  abstract fun getCurrentPosition(success: (position: CompatGeolocationResponse) -> Unit, options: CompatGeolocationOptions, error: ((error: CompatGeolocationError) -> Unit)?)

  abstract fun getCurrentPositionWithMetadata(success: (position: CompatGeolocationResponseWithMetadataInternal) -> Unit, options: CompatGeolocationOptions, error: ((error: CompatGeolocationError) -> Unit)?)

  abstract fun stopObserving()

  abstract fun setRNConfiguration(config: CompatGeolocationConfigurationInternal)

  /**
   * The returned Double is the value clearWatch expects. The metadata variant below returns the
   * same type, so both kinds of watch share one clearWatch.
   */
  abstract fun watchPosition(success: (position: CompatGeolocationResponse) -> Unit, options: CompatGeolocationOptions, error: ((error: CompatGeolocationError) -> Unit)?): Double

  abstract fun watchPositionWithMetadata(success: (position: CompatGeolocationResponseWithMetadataInternal) -> Unit, options: CompatGeolocationOptions, error: ((error: CompatGeolocationError) -> Unit)?): Double

  abstract fun clearWatch(watchId: Double)

  /**
   * Both callbacks arrive nullable and are passed through as they are, so a null Func_void reaches
   * requestAuthorization as a null success.
   */
  private fun requestAuthorization_cxx(success: Func_void?, error: Func_void_CompatGeolocationError?) {
    this.requestAuthorization(success, error)
  }

  private fun getCurrentPosition_cxx(success: Func_void_CompatGeolocationResponse, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?) {
    this.getCurrentPosition(success, options, error)
  }

  private fun getCurrentPositionWithMetadata_cxx(success: Func_void_CompatGeolocationResponseWithMetadataInternal, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?) {
    this.getCurrentPositionWithMetadata(success, options, error)
  }

  private fun watchPosition_cxx(success: Func_void_CompatGeolocationResponse, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?): Double {
    return this.watchPosition(success, options, error)
  }

  private fun watchPositionWithMetadata_cxx(success: Func_void_CompatGeolocationResponseWithMetadataInternal, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?): Double {
    return this.watchPositionWithMetadata(success, options, error)
  }

  override fun toString(): String {
    return "[HybridObject NitroGeolocationCompat]"
  }

  /**
   * Returns a new CxxPart bound to this instance on every call. Nothing here caches it.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    protected const val TAG = "HybridNitroGeolocationCompatSpec"
  }
}
