/*
 * Declares the main geolocation contract, left abstract for a concrete implementation:
 * permissions, settings, one-shot and continuous positions, geocoding, heading and provider
 * status. Callback-free queries mostly return a Promise, while getActiveWatches returns an
 * Array<ActiveWatch> directly. Every method that takes success or error callbacks has a private
 * _cxx bridge that accepts Func_void_* types and forwards them unchanged. The watch-style methods
 * return a String, and unwatch accepts a String. CxxPart's external initHybrid supplies the native
 * side of this object.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * Backing NitroModule interface for the Geolocation surface.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
abstract class HybridNitroGeolocationSpec: HybridObject() {
  @DoNotStrip
  @Keep
  @Suppress("unused")
  protected open class CxxPart(javaPart: HybridNitroGeolocationSpec): HybridObject.CxxPart(javaPart) {
    /**
     * The HybridData comes only from the native implementation, and this class gives no Kotlin
     * fallback.
     */
    external override fun initHybrid(): HybridData
  }

  // Methods
  abstract fun requestPermission(success: (status: PermissionStatus) -> Unit, error: ((error: LocationError) -> Unit)?)

  /**
   * Returns a String like the other watch methods but takes no error callback, so this watch can
   * report only through success.
   */
  abstract fun watchProviderStatus(success: (status: LocationProviderStatus) -> Unit): String

  abstract fun requestLocationSettings(success: (status: LocationSettingsResult) -> Unit, options: LocationSettingsOptions?, error: ((error: LocationError) -> Unit)?)

  abstract fun requestTemporaryFullAccuracy(purposeKey: String, success: (authorization: AccuracyAuthorization) -> Unit, error: ((error: LocationError) -> Unit)?)

  abstract fun checkPermission(): Promise<PermissionStatus>

  abstract fun getAccuracyAuthorization(): Promise<AccuracyAuthorization>

  abstract fun getCurrentPosition(success: (location: GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((error: LocationError) -> Unit)?)

  /**
   * Here requestId is supplied by the caller rather than returned, and
   * cancelCurrentPositionRequest takes the same String to target this request. Plain
   * getCurrentPosition gives no handle to cancel with.
   */
  abstract fun getCurrentPositionCancellable(requestId: String, success: (location: GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((error: LocationError) -> Unit)?)

  /**
   * Options are nullable in every position method, so an implementation must handle null. The
   * String returned is the type unwatch takes.
   */
  abstract fun watchPosition(success: (position: GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((error: LocationError) -> Unit)?): String

  abstract fun getLastKnownPosition(success: (location: GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((error: LocationError) -> Unit)?)

  abstract fun geocode(address: String, success: (results: Array<GeocodedLocation>) -> Unit, error: ((error: LocationError) -> Unit)?)

  abstract fun reverseGeocode(coords: GeocodingCoordinates, success: (results: Array<ReverseGeocodedAddress>) -> Unit, error: ((error: LocationError) -> Unit)?)

  abstract fun getProviderStatus(): Promise<LocationProviderStatus>

  abstract fun getLocationAvailability(): Promise<LocationAvailability>

  abstract fun hasServicesEnabled(): Promise<Boolean>

  /**
   * Synchronous with no return value and no error callback, so an implementation can signal a
   * rejected configuration only by throwing.
   */
  abstract fun setConfiguration(config: GeolocationConfiguration)

  abstract fun getHeading(success: (heading: Heading) -> Unit, error: ((error: LocationError) -> Unit)?)

  abstract fun watchHeading(success: (heading: Heading) -> Unit, options: HeadingOptions?, error: ((error: LocationError) -> Unit)?): String

  abstract fun cancelCurrentPositionRequest(requestId: String)

  /**
   * Returns a plain Array rather than a Promise, so an implementation must produce the answer
   * before returning on the calling thread.
   */
  abstract fun getActiveWatches(): Array<ActiveWatch>

  abstract fun unwatch(token: String)

  abstract fun stopObserving()

  /**
   * A Func_void_PermissionStatus is passed where (PermissionStatus) -> Unit is expected, so that
   * type must implement the function type. A null error stays null.
   */
  private fun requestPermission_cxx(success: Func_void_PermissionStatus, error: Func_void_LocationError?) {
    this.requestPermission(success, error)
  }

  private fun watchProviderStatus_cxx(success: Func_void_LocationProviderStatus): String {
    return this.watchProviderStatus(success)
  }

  private fun requestLocationSettings_cxx(success: Func_void_LocationSettingsResult, options: LocationSettingsOptions?, error: Func_void_LocationError?) {
    this.requestLocationSettings(success, options, error)
  }

  private fun requestTemporaryFullAccuracy_cxx(purposeKey: String, success: Func_void_AccuracyAuthorization, error: Func_void_LocationError?) {
    this.requestTemporaryFullAccuracy(purposeKey, success, error)
  }

  private fun getCurrentPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?) {
    this.getCurrentPosition(success, options, error)
  }

  private fun getCurrentPositionCancellable_cxx(requestId: String, success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?) {
    this.getCurrentPositionCancellable(requestId, success, options, error)
  }

  private fun getLastKnownPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?) {
    this.getLastKnownPosition(success, options, error)
  }

  /**
   * The success type named with std__vector is accepted where the abstract method expects
   * (Array<GeocodedLocation>) -> Unit, so results reach Kotlin code as an array.
   */
  private fun geocode_cxx(address: String, success: Func_void_std__vector_GeocodedLocation_, error: Func_void_LocationError?) {
    this.geocode(address, success, error)
  }

  private fun reverseGeocode_cxx(coords: GeocodingCoordinates, success: Func_void_std__vector_ReverseGeocodedAddress_, error: Func_void_LocationError?) {
    this.reverseGeocode(coords, success, error)
  }

  private fun getHeading_cxx(success: Func_void_Heading, error: Func_void_LocationError?) {
    this.getHeading(success, error)
  }

  /**
   * Forwards the nullable HeadingOptions as it is and returns the abstract method's String
   * directly, so the token the caller gets is whatever watchHeading produced.
   */
  private fun watchHeading_cxx(success: Func_void_Heading, options: HeadingOptions?, error: Func_void_LocationError?): String {
    return this.watchHeading(success, options, error)
  }

  private fun watchPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?): String {
    return this.watchPosition(success, options, error)
  }

  override fun toString(): String {
    return "[HybridObject NitroGeolocation]"
  }

  /**
   * Each call wraps this instance in a new CxxPart, and a subclass may return its own CxxPart
   * subclass instead.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    protected const val TAG = "HybridNitroGeolocationSpec"
  }
}
