package com.jalderix.nitro.nitrogeolocation.background

/** A queued row as the sender sees it — no storage entity, no HTTP client types. */
data class PositionRow(
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double,
    val heading: Double?,
    val speed: Double?,
    val mocked: Boolean,
    val fixWallMs: Double,
    val elapsedRealtimeNanos: Long?,
    val bootCount: Int?,
    val subject: String,
)
