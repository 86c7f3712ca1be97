/*
 * Pairs a settings outcome with a provider status as an immutable value with equality over both
 * non-null fields. Native code can build instances through the kept static fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * Represents a JavaScript object/record.
 */
data class LocationSettingsResult(
  val outcome: LocationSettingsOutcome,
  val providerStatus: LocationProviderStatus
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is LocationSettingsResult) return false
    return Objects.deepEquals(outcome, other.outcome) &&
      Objects.deepEquals(providerStatus, other.providerStatus)
  }

  override fun hashCode(): Int {
    // The array hash works out to 31 * (31 + outcome hash) + providerStatus hash; enum hashes are
    // identity based, so the value can differ between processes.
    return arrayOf<Any?>(outcome, providerStatus).contentDeepHashCode()
  }

  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(outcome: LocationSettingsOutcome, providerStatus: LocationProviderStatus): LocationSettingsResult {
      return LocationSettingsResult(outcome, providerStatus)
    }
  }
}
