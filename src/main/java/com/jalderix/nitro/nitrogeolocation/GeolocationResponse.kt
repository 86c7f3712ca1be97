/*
 * Bundles a coordinates fix with its timestamp, an optional mocked flag and an optional provider,
 * and is created natively through fromCpp. Equality and hashing cover all four fields.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

@DoNotStrip
@Keep
data class GeolocationResponse(
  val coords: GeolocationCoordinates,
  val timestamp: Double,
  val mocked: Boolean?,
  val provider: LocationProviderUsed?
)
{
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeolocationResponse) return false
    // coords is compared with its own field-by-field equals. timestamp follows Double.equals, so
    // NaN matches NaN. A null mocked or provider matches only null.
    return Objects.deepEquals(coords, other.coords)
      && Objects.deepEquals(timestamp, other.timestamp)
      && Objects.deepEquals(mocked, other.mocked)
      && Objects.deepEquals(provider, other.provider)
  }

  override fun hashCode(): Int {
    return arrayOf(coords, timestamp, mocked, provider).contentDeepHashCode()
  }

  private companion object {
    /**
     * Constructor called from C++
     */
    @DoNotStrip
    @Keep
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(coords: GeolocationCoordinates, timestamp: Double, mocked: Boolean?, provider: LocationProviderUsed?): GeolocationResponse {
      // The argument order mirrors the constructor.
      return GeolocationResponse(coords, timestamp, mocked, provider)
    }
  }
}
