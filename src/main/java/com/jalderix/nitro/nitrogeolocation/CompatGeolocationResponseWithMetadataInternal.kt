/*
 * Holds one position report (coordinates, timestamp, an optional mocked flag and the provider) as
 * an immutable value. Native code can build it only through the private static factory, which Keep
 * and DoNotStrip keep through shrinking. Equality and hashing both use all four fields.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CompatGeolocationResponseWithMetadataInternal(
  val coords: GeolocationCoordinates,
  val timestamp: Double,
  val mocked: Boolean?,
  val provider: LocationProviderUsed
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompatGeolocationResponseWithMetadataInternal) return false
    // Each field is compared as a boxed object, so two null mocked flags match, a NaN timestamp
    // equals NaN, and 0.0 differs from -0.0.
    return Objects.deepEquals(coords, other.coords) &&
      Objects.deepEquals(timestamp, other.timestamp) &&
      Objects.deepEquals(mocked, other.mocked) &&
      Objects.deepEquals(provider, other.provider)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(coords, timestamp, mocked, provider).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("RedundantVisibilityModifier")
    private fun fromCpp(
      coords: GeolocationCoordinates,
      timestamp: Double,
      mocked: Boolean?,
      provider: LocationProviderUsed
    ): CompatGeolocationResponseWithMetadataInternal {
      return CompatGeolocationResponseWithMetadataInternal(coords, timestamp, mocked, provider)
    }
  }
}
