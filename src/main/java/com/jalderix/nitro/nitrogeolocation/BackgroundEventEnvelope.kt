/*
 * Carries one background event from native code to Kotlin as a flat record: a type tag, an id, a
 * timestamp, a delivery flag, and one nullable slot per payload kind. Nothing here checks that the
 * non-null slot agrees with type, so a reader should choose the slot by type. Native code builds
 * instances through fromCpp. Equality and hashing compare all twelve fields by value.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * A native-produced background event represented as a single typed envelope.
 */
data class BackgroundEventEnvelope(
  @Nullable
  val notificationAction: NotificationActionEvent?,
  @Nullable
  val location: BackgroundLocation?,
  @Nullable
  val geofence: GeofenceEvent?,
  @Nullable
  val activity: DetectedActivity?,
  @Nullable
  val providerStatus: LocationProviderStatus?,
  @Nullable
  val lifecycle: LocationLifecycleEvent?,
  @Nullable
  val result: BackgroundHttpSyncResult?,
  @Nullable
  val error: LocationError?,
  val id: String,
  val type: BackgroundEventType,
  val timestamp: Double,
  val deliveredToJS: Boolean
) {
  /**
   * Compares each field with Objects.deepEquals, which uses plain equals for values that are not
   * arrays. Because timestamp is boxed here, 0.0 and -0.0 count as different, while NaN equals
   * NaN.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundEventEnvelope) return false
    return Objects.deepEquals(notificationAction, other.notificationAction) &&
      Objects.deepEquals(location, other.location) &&
      Objects.deepEquals(geofence, other.geofence) &&
      Objects.deepEquals(activity, other.activity) &&
      Objects.deepEquals(providerStatus, other.providerStatus) &&
      Objects.deepEquals(lifecycle, other.lifecycle) &&
      Objects.deepEquals(result, other.result) &&
      Objects.deepEquals(error, other.error) &&
      Objects.deepEquals(id, other.id) &&
      Objects.deepEquals(type, other.type) &&
      Objects.deepEquals(timestamp, other.timestamp) &&
      Objects.deepEquals(deliveredToJS, other.deliveredToJS)
  }

  /**
   * Hashes the same twelve fields that equals compares, in the same order, so equal envelopes
   * always get equal hashes.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(notificationAction, location, geofence, activity, providerStatus, lifecycle, result, error, id, type, timestamp, deliveredToJS).contentDeepHashCode()
  }

  /**
   * The shrinker keeps this because only native code calls fromCpp. Its arguments map to the
   * constructor by position, so their order must match the constructor's.
   */
  @DoNotStrip
  @Keep
  private companion object {
    /** Constructor called from C++. */
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(@Nullable notificationAction: NotificationActionEvent?, @Nullable location: BackgroundLocation?, @Nullable geofence: GeofenceEvent?, @Nullable activity: DetectedActivity?, @Nullable providerStatus: LocationProviderStatus?, @Nullable lifecycle: LocationLifecycleEvent?, @Nullable result: BackgroundHttpSyncResult?, @Nullable error: LocationError?, id: String, type: BackgroundEventType, timestamp: Double, deliveredToJS: Boolean): BackgroundEventEnvelope {
      return BackgroundEventEnvelope(notificationAction, location, geofence, activity, providerStatus, lifecycle, result, error, id, type, timestamp, deliveredToJS)
    }
  }
}
