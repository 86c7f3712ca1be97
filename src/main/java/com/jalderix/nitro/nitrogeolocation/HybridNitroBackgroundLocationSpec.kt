/*
 * Declares what a concrete background-location implementation must provide, as an abstract
 * HybridObject whose nested CxxPart links this Kotlin object to a native half through initHybrid.
 * Most operations return a Promise. The three listener registrations instead take a Kotlin
 * callback and return a String, and each matching remove method takes a String token. Stored
 * locations and stored events each have three calls: fetch with optional options, mark delivered
 * by id array, and clear by an id array that may be null.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * Background location capture and event inbox APIs.
 */
@DoNotStrip
@Keep
@Suppress(
  "KotlinJniMissingFunction", "unused",
  "RedundantSuppression", "RedundantUnitReturnType", "SimpleRedundantLet",
  "LocalVariableName", "PropertyName", "PrivatePropertyName"
)
abstract class HybridNitroBackgroundLocationSpec: HybridObject() {
  @DoNotStrip
  @Keep
  @Suppress("unused")
  protected open class CxxPart(javaPart: HybridNitroBackgroundLocationSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Declared external, so the body comes from a native library through JNI, and calling it
     * before that library is loaded throws UnsatisfiedLinkError.
     */
    external override fun initHybrid(): HybridData
  }

  // Methods
  abstract fun checkBackgroundPermission(): Promise<BackgroundPermissionResult>

  abstract fun requestBackgroundPermission(): Promise<BackgroundPermissionResult>

  abstract fun openAppLocationSettings(): Promise<Unit>

  abstract fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>

  abstract fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions?>

  abstract fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>

  abstract fun stopBackgroundLocation(): Promise<Unit>

  abstract fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus>

  /**
   * The returned String is the only handle this registration gives back, and
   * removeBackgroundLocationListener takes a String of the same type, so callers must keep it to
   * unregister.
   */
  abstract fun addBackgroundLocationListener(listener: (location: BackgroundLocation) -> Unit): String

  abstract fun removeBackgroundLocationListener(token: String)

  abstract fun addBackgroundEventListener(listener: (event: BackgroundEventEnvelope) -> Unit): String

  abstract fun removeBackgroundEventListener(token: String)

  abstract fun addBackgroundErrorListener(listener: (error: LocationError) -> Unit): String

  abstract fun removeBackgroundErrorListener(token: String)

  abstract fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions?): Promise<Array<StoredBackgroundLocation>>

  abstract fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit>

  /**
   * The ids array is nullable, so at the type level null is a separate case from an empty array,
   * and an implementation has to handle both.
   */
  abstract fun clearStoredBackgroundLocations(ids: Array<String>?): Promise<Unit>

  abstract fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions?): Promise<Array<StoredBackgroundEventEnvelope>>

  abstract fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit>

  abstract fun clearStoredBackgroundEvents(ids: Array<String>?): Promise<Unit>

  abstract fun syncStoredLocations(): Promise<BackgroundHttpSyncResult?>

  abstract fun getTrackingDiagnostics(): Promise<String>

  abstract fun confirmTracking(mode: String, accessToken: String, onTripWindowMs: Double, offTripWindowMs: Double): Promise<Unit>

  abstract fun revokeTracking(): Promise<Unit>

  abstract fun startActivityRecognition(options: ActivityRecognitionOptions): Promise<Unit>

  abstract fun stopActivityRecognition(): Promise<Unit>

  abstract fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions): Promise<Unit>

  abstract fun removeGeofences(identifiers: Array<String>): Promise<Unit>

  abstract fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>>

  abstract fun resetBackgroundLocation(): Promise<Unit>

  /**
   * Takes the callback as a Func_void_BackgroundEventEnvelope and passes it unchanged to the
   * abstract method. This compiles only because that type can stand in for
   * (BackgroundEventEnvelope) -> Unit. Being private, the bridge cannot be overridden by
   * subclasses.
   */
  private fun addBackgroundEventListener_cxx(listener: Func_void_BackgroundEventEnvelope): String {
    return this.addBackgroundEventListener(listener)
  }

  private fun addBackgroundLocationListener_cxx(listener: Func_void_BackgroundLocation): String {
    return this.addBackgroundLocationListener(listener)
  }

  private fun addBackgroundErrorListener_cxx(listener: Func_void_LocationError): String {
    return this.addBackgroundErrorListener(listener)
  }

  override fun toString(): String {
    return "[HybridObject NitroBackgroundLocation]"
  }

  /**
   * Each call builds a new CxxPart around this instance. Because CxxPart is open and protected, a
   * subclass can return its own subclass of it here.
   */
  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  companion object {
    /**
     * Because it is protected inside the companion, the constant is visible to subclasses but not
     * outside the class hierarchy.
     */
    protected const val TAG = "HybridNitroBackgroundLocationSpec"
  }
}
