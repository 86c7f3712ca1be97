package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * A background event envelope as stored by the native queue, together with its delivery bookkeeping.
 */
data class StoredBackgroundEventEnvelope(
  /**
   * The original background event envelope.
   */
  val event: BackgroundEventEnvelope,
  /**
   * The timestamp when this stored entry was created.
   */
  val createdAt: Double,
  /**
   * The identifier of this stored background event.
   */
  val id: String,
  /**
   * The category of this background event.
   */
  val type: BackgroundEventType,
  /**
   * The timestamp of the background event.
   */
  val timestamp: Double,
  /**
   * Whether this stored background event has been delivered to JavaScript.
   */
  val deliveredToJS: Boolean
) {
  companion object {
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(event: BackgroundEventEnvelope, createdAt: Double, id: String, type: BackgroundEventType, timestamp: Double, deliveredToJS: Boolean): StoredBackgroundEventEnvelope {
      return StoredBackgroundEventEnvelope(event, createdAt, id, type, timestamp, deliveredToJS)
    }
  }
}
