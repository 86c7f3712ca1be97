package com.jalderix.nitro.nitrogeolocation

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Options for retrieving stored background locations.
 */
data class GetStoredBackgroundLocationsOptions(
    /**
     * Maximum number of records to return.
     */
    val limit: Double?,
    /**
     * Timestamp used to filter the returned records.
     */
    val since: Double?,
    /**
     * Whether to include data already marked as delivered.
     */
    val includeDelivered: Boolean?,
    /**
     * Whether to include data already marked as synced.
     */
    val includeSynced: Boolean?
) {
  /**
   * With no array field, this gives the same result as the generated data-class equals.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is GetStoredBackgroundLocationsOptions) {
      return false
    }
    // Each nullable field matches only an equal value, or null against null; NaN values count as
    // equal.
    return Objects.deepEquals(limit, other.limit) &&
      Objects.deepEquals(since, other.since) &&
      Objects.deepEquals(includeDelivered, other.includeDelivered) &&
      Objects.deepEquals(includeSynced, other.includeSynced)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(limit, since, includeDelivered, includeSynced).contentDeepHashCode()
  }

  companion object {
    // Called from native code
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(
      limit: Double?,
      since: Double?,
      includeDelivered: Boolean?,
      includeSynced: Boolean?
    ): GetStoredBackgroundLocationsOptions {
      // Values pass through unchanged; nulls are kept, not replaced with defaults.
      return GetStoredBackgroundLocationsOptions(limit, since, includeDelivered, includeSynced)
    }
  }
}
