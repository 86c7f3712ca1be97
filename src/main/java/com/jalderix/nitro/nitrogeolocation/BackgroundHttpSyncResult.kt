/*
 * Reports the outcome of one HTTP sync: a success flag, an optional status code and error text,
 * and the location ids listed as synced and as failed. Both id lists are arrays, which the default
 * data class comparison would check by reference. The overrides compare them by content instead.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BackgroundHttpSyncResult(
  val success: Boolean,
  @Nullable
  val statusCode: Double?,
  val syncedLocationIds: Array<String>,
  val failedLocationIds: Array<String>,
  @Nullable
  val error: String?
) {
  /**
   * Objects.deepEquals compares the arrays element by element: ["a","b"] equals a separate
   * ["a","b"] but not ["b","a"].
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundHttpSyncResult) return false
    return Objects.deepEquals(success, other.success) &&
      Objects.deepEquals(statusCode, other.statusCode) &&
      Objects.deepEquals(syncedLocationIds, other.syncedLocationIds) &&
      Objects.deepEquals(failedLocationIds, other.failedLocationIds) &&
      Objects.deepEquals(error, other.error)
  }

  /**
   * contentDeepHashCode hashes the nested arrays by content, which matches equals.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(success, statusCode, syncedLocationIds, failedLocationIds, error).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  private companion object {
    /** Constructor called from C++. */
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(success: Boolean, @Nullable statusCode: Double?, syncedLocationIds: Array<String>, failedLocationIds: Array<String>, @Nullable error: String?): BackgroundHttpSyncResult {
      return BackgroundHttpSyncResult(success, statusCode, syncedLocationIds, failedLocationIds, error)
    }
  }
}
