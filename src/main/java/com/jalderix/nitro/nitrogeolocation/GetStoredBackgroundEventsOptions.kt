package com.jalderix.nitro.nitrogeolocation

import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects
import kotlin.jvm.JvmStatic

/**
 * Options for retrieving stored background events.
 */
data class GetStoredBackgroundEventsOptions(
    val types: Array<BackgroundEventType>,
    /**
     * Maximum number of records to return.
     */
    val limit: Double?,
    /**
     * Timestamp used to filter the returned records.
     */
    val since: Double?,
    /**
     * Whether to include entries already marked as delivered.
     */
    val includeDelivered: Boolean?
) {
  // Compared by content, since `types` is an array
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is GetStoredBackgroundEventsOptions) {
      return false
    }
    // Null matches only null; boxed Doubles compare through equals, so NaN equals NaN while 0.0
    // and -0.0 differ.
    return Objects.deepEquals(types, other.types) &&
      Objects.deepEquals(limit, other.limit) &&
      Objects.deepEquals(since, other.since) &&
      Objects.deepEquals(includeDelivered, other.includeDelivered)
  }

  override fun hashCode(): Int {
    // Hashes the array's elements rather than its identity, so two options that are equal under
    // equals always share a hash code.
    return arrayOf<Any?>(types, limit, since, includeDelivered).contentDeepHashCode()
  }

  companion object {
    // Called from native code
    @DoNotStrip
    @JvmStatic
    private fun fromCpp(
      types: Array<BackgroundEventType>,
      limit: Double?,
      since: Double?,
      includeDelivered: Boolean?
    ): GetStoredBackgroundEventsOptions {
      return GetStoredBackgroundEventsOptions(types, limit, since, includeDelivered)
    }
  }
}
