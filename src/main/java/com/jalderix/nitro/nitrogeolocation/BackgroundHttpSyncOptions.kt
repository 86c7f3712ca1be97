/*
 * Holds settings for background HTTP sync: a required url and optional fields where null means the
 * value was not given. Numeric settings arrive as Double, so a batch size of 50 is held as 50.0.
 * Native code builds it through fromCpp. Equality compares every field, and maps are compared by
 * their contents.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import androidx.annotation.Nullable
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BackgroundHttpSyncOptions(
  val url: String,
  @Nullable
  val method: BackgroundHttpMethod?,
  @Nullable
  val headers: Map<String, String>?,
  @Nullable
  val batch: Boolean?,
  @Nullable
  val batchSize: Double?,
  @Nullable
  val syncThreshold: Double?,
  @Nullable
  val syncInterval: Double?,
  @Nullable
  val retry: Boolean?,
  @Nullable
  val maxRetries: Double?,
  @Nullable
  val bodyTemplate: Map<String, Variant_NullType_Boolean_String_Double>?,
  @Nullable
  val autoClear: Boolean?
) {
  /**
   * Compares each field with Objects.deepEquals. Maps compare by entries, so two options built
   * from separate but equal header maps are equal, and a null map equals only null.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundHttpSyncOptions) return false
    return Objects.deepEquals(url, other.url) &&
      Objects.deepEquals(method, other.method) &&
      Objects.deepEquals(headers, other.headers) &&
      Objects.deepEquals(batch, other.batch) &&
      Objects.deepEquals(batchSize, other.batchSize) &&
      Objects.deepEquals(syncThreshold, other.syncThreshold) &&
      Objects.deepEquals(syncInterval, other.syncInterval) &&
      Objects.deepEquals(retry, other.retry) &&
      Objects.deepEquals(maxRetries, other.maxRetries) &&
      Objects.deepEquals(bodyTemplate, other.bodyTemplate) &&
      Objects.deepEquals(autoClear, other.autoClear)
  }

  /**
   * Hashes the same eleven fields that equals compares, in the same order, so the two stay
   * consistent.
   */
  override fun hashCode(): Int {
    return arrayOf<Any?>(url, method, headers, batch, batchSize, syncThreshold, syncInterval, retry, maxRetries, bodyTemplate, autoClear).contentDeepHashCode()
  }

  /**
   * Only native code reaches this, hence the keep annotations. Arguments map to the constructor by
   * position.
   */
  @DoNotStrip
  @Keep
  private companion object {
    /** Constructor called from C++. */
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(url: String, @Nullable method: BackgroundHttpMethod?, @Nullable headers: Map<String, String>?, @Nullable batch: Boolean?, @Nullable batchSize: Double?, @Nullable syncThreshold: Double?, @Nullable syncInterval: Double?, @Nullable retry: Boolean?, @Nullable maxRetries: Double?, @Nullable bodyTemplate: Map<String, Variant_NullType_Boolean_String_Double>?, @Nullable autoClear: Boolean?): BackgroundHttpSyncOptions {
      return BackgroundHttpSyncOptions(url, method, headers, batch, batchSize, syncThreshold, syncInterval, retry, maxRetries, bodyTemplate, autoClear)
    }
  }
}
