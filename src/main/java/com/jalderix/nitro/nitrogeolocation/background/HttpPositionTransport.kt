package com.jalderix.nitro.nitrogeolocation.background

import java.net.HttpURLConnection
import java.net.URL

/**
 * The uploader's [PositionTransport] over [HttpURLConnection]: a POST of the JSON body with the
 * configured [headers], then `Content-Type` and the window's `Authorization` (neither can be
 * overridden by a configured header). `timeoutMs` bounds the connect and the read each; a
 * `Retry-After` given in seconds is answered in ms.
 */
internal class HttpPositionTransport(private val headers: Map<String, String>) : PositionTransport {
  override fun post(url: String, authorization: String, body: String, timeoutMs: Int): TransportResponse {
    val connection = URL(url).openConnection()
    require(connection is HttpURLConnection) { "the sync url is not an http(s) url" }
    try {
      connection.requestMethod = "POST"
      connection.connectTimeout = timeoutMs
      connection.readTimeout = timeoutMs
      connection.doOutput = true
      headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
      connection.setRequestProperty("Authorization", authorization)
      connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
      val status = connection.responseCode
      val retryAfterMs = connection.getHeaderField("Retry-After")?.trim()?.toLongOrNull()?.takeIf { it >= 0 }?.times(1000)
      // The answer's body is read and dropped, so the connection can be reused.
      (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() }
      return TransportResponse(status, retryAfterMs)
    } finally {
      connection.disconnect()
    }
  }
}
