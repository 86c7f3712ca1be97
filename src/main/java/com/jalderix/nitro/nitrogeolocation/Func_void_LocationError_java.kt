package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(error: LocationError) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_LocationError_java(private val function: (error: LocationError) -> Unit): Func_void_LocationError {
  /**
   * Invokes the stored lambda directly, so exceptions pass through unchanged.
   */
  override fun invoke(error: LocationError) {
    return function(error)
  }
}
