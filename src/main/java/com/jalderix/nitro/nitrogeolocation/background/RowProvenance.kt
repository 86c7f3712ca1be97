package com.jalderix.nitro.nitrogeolocation.background

/**
 * Per-row provenance, stamped at enqueue: the subject, the fix-time
 * [elapsedRealtimeNanos], and the [bootCount] snapshot. The elapsed time is
 * recorded verbatim — never translated to wall time.
 */
data class RowProvenance(
    val subject: String,
    val elapsedRealtimeNanos: Long,
    val bootCount: Int?,
)
