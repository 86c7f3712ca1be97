package com.jalderix.nitro.nitrogeolocation.background

import java.io.IOException

/**
 * Synchronous transport seam: a POST that blocks until the response or a
 * failure.
 */
interface PositionTransport {
    @Throws(IOException::class)
    fun post(url: String, authorization: String, body: String, timeoutMs: Int): TransportResponse
}
