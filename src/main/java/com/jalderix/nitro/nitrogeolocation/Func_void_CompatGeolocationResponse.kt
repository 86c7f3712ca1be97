package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS callback `(position: CompatGeolocationResponse) => void`.
 */
fun interface Func_void_CompatGeolocationResponse: (CompatGeolocationResponse) -> Unit {
  /**
   * Single method, so position handlers can be plain lambdas.
   */
  override fun invoke(position: CompatGeolocationResponse): Unit
}
