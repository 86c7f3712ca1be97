package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(position: GeolocationResponse) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_GeolocationResponse_java(private val function: (position: GeolocationResponse) -> Unit): Func_void_GeolocationResponse {
  /**
   * Calls the wrapped lambda directly, so anything it throws reaches the caller unchanged.
   */
  override fun invoke(position: GeolocationResponse) {
    return function(position)
  }
}
