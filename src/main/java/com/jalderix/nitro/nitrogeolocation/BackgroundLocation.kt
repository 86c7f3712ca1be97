/*
 * Holds one recorded location fix as an immutable value: its source, provider, mock flag,
 * activity, battery and coordinates. Native code builds instances through fromCpp, which passes
 * its ten arguments straight to the constructor in the same order. equals and hashCode cover all
 * ten fields, so instances built from the same values match in sets and as map keys.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BackgroundLocation(
  val id: String?,
  val source: BackgroundLocationSource,
  val isFromBackground: Boolean,
  val provider: LocationProviderUsed?,
  val mocked: Boolean?,
  val recordedAt: Double,
  val activity: DetectedActivity?,
  val battery: BatterySnapshot?,
  val coords: GeolocationCoordinates,
  val timestamp: Double
) {
  /**
   * Compares field by field with Objects.deepEquals, which boxes the Double fields and uses
   * Double.equals. A NaN timestamp therefore matches another NaN, while 0.0 and -0.0 count as
   * different.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundLocation) return false
    return Objects.deepEquals(id, other.id) &&
      Objects.deepEquals(source, other.source) &&
      Objects.deepEquals(isFromBackground, other.isFromBackground) &&
      Objects.deepEquals(provider, other.provider) &&
      Objects.deepEquals(mocked, other.mocked) &&
      Objects.deepEquals(recordedAt, other.recordedAt) &&
      Objects.deepEquals(activity, other.activity) &&
      Objects.deepEquals(battery, other.battery) &&
      Objects.deepEquals(coords, other.coords) &&
      Objects.deepEquals(timestamp, other.timestamp)
  }

  /**
   * Hashes the same ten fields in the same order as equals, so equal objects get equal hashes. A
   * new field must be added both here and in equals.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(
      id,
      source,
      isFromBackground,
      provider,
      mocked,
      recordedAt,
      activity,
      battery,
      coords,
      timestamp
    ).contentDeepHashCode()
  }

  @Suppress("KotlinJniMissingFunction")
  companion object {
    
    // Called from native code via JNI.
    @DoNotStrip
    @Keep
    @JvmStatic
    private fun fromCpp(
      id: String?,
      source: BackgroundLocationSource,
      isFromBackground: Boolean,
      provider: LocationProviderUsed?,
      mocked: Boolean?,
      recordedAt: Double,
      activity: DetectedActivity?,
      battery: BatterySnapshot?,
      coords: GeolocationCoordinates,
      timestamp: Double
      ): BackgroundLocation {
      return BackgroundLocation(
                                 id,
                                 source,
                                 isFromBackground,
                                 provider,
                                 mocked,
                                 recordedAt,
                                 activity,
                                 battery,
                                 coords,
                                 timestamp
                                 )
    }
  }
}
