package com.jalderix.nitro.nitrogeolocation.background

/** A framed response: the status plus the Retry-After delay in milliseconds when present. */
data class TransportResponse(val status: Int, val retryAfterMs: Long?)
