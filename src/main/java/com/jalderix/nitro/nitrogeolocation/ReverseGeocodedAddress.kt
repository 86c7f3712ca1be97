/*
 * Holds a reverse-geocoded address as seven nullable text fields. It can be built from Kotlin or
 * through the companion's fromCpp factory, and two addresses compare by value across all seven
 * fields.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ReverseGeocodedAddress(
  val country: String?,
  val region: String?,
  val city: String?,
  val district: String?,
  val street: String?,
  val postalCode: String?,
  val formattedAddress: String?,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ReverseGeocodedAddress) return false
    // For String? values, Objects.deepEquals acts as null-safe equality, so two addresses match
    // when each field is equal or both are null.
    return Objects.deepEquals(country, other.country) &&
      Objects.deepEquals(region, other.region) &&
      Objects.deepEquals(city, other.city) &&
      Objects.deepEquals(district, other.district) &&
      Objects.deepEquals(street, other.street) &&
      Objects.deepEquals(postalCode, other.postalCode) &&
      Objects.deepEquals(formattedAddress, other.formattedAddress)
  }

  override fun hashCode(): Int {
    // Hashes the same seven fields that equals compares, so equal addresses get equal hash codes;
    // a null field adds zero.
    return arrayOf<Any?>(country, region, city, district, street, postalCode, formattedAddress)
      .contentDeepHashCode()
  }

  companion object {
    // Called from native code to construct the struct.
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(
      country: String?,
      region: String?,
      city: String?,
      district: String?,
      street: String?,
      postalCode: String?,
      formattedAddress: String?,
    ): ReverseGeocodedAddress {
      // Arguments pass to the constructor in declaration order, so if the fields are reordered,
      // this call must be reordered to match.
      return ReverseGeocodedAddress(country, region, city, district, street, postalCode, formattedAddress)
    }
  }
}
