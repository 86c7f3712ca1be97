package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS callback `(error: CompatGeolocationError) => void`.
 */
fun interface Func_void_CompatGeolocationError: (CompatGeolocationError) -> Unit {
  /**
   * Single method, so error handlers can be written as plain lambdas.
   */
  override fun invoke(error: CompatGeolocationError): Unit
}
