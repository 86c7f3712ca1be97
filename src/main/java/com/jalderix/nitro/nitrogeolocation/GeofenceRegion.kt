/*
 * Describes a circular geofence by identifier, centre coordinates and radius. It also carries
 * optional notification flags, timing values and a metadata map whose values are null, Boolean,
 * String or Double. Equality and hashing cover all ten fields, so two separately built regions
 * with the same content match, and native code creates instances through fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class GeofenceRegion(
    val identifier: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double,
    val notifyOnEntry: Boolean?,
    val notifyOnExit: Boolean?,
    val notifyOnDwell: Boolean?,
    val loiteringDelay: Double?,
    val expirationDuration: Double?,
    val metadata: Map<String, Variant_NullType_Boolean_String_Double /* null | Boolean | String | Double */>?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeofenceRegion) return false
    // Objects.deepEquals makes null equal only null and compares numbers with boxed equals, so NaN
    // matches NaN and 0.0 differs from -0.0. Metadata uses Map equality, so entry order does not
    // matter.
    return Objects.deepEquals(identifier, other.identifier) &&
        Objects.deepEquals(latitude, other.latitude) &&
        Objects.deepEquals(longitude, other.longitude) &&
        Objects.deepEquals(radius, other.radius) &&
        Objects.deepEquals(notifyOnEntry, other.notifyOnEntry) &&
        Objects.deepEquals(notifyOnExit, other.notifyOnExit) &&
        Objects.deepEquals(notifyOnDwell, other.notifyOnDwell) &&
        Objects.deepEquals(loiteringDelay, other.loiteringDelay) &&
        Objects.deepEquals(expirationDuration, other.expirationDuration) &&
        Objects.deepEquals(metadata, other.metadata)
  }

  override fun hashCode(): Int {
    // Fields are hashed in the same order equals compares them, so equal regions always share a
    // hash code.
    return arrayOf(identifier, latitude, longitude, radius, notifyOnEntry, notifyOnExit, notifyOnDwell, loiteringDelay, expirationDuration, metadata).contentDeepHashCode()
  }

  companion object {
    // Called from native code to build the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(identifier: String, latitude: Double, longitude: Double, radius: Double, notifyOnEntry: Boolean?, notifyOnExit: Boolean?, notifyOnDwell: Boolean?, loiteringDelay: Double?, expirationDuration: Double?, metadata: Map<String, Variant_NullType_Boolean_String_Double>?): GeofenceRegion {
      return GeofenceRegion(identifier, latitude, longitude, radius, notifyOnEntry, notifyOnExit, notifyOnDwell, loiteringDelay, expirationDuration, metadata)
    }
  }
}
