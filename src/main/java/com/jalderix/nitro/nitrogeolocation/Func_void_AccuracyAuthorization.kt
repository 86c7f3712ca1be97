package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS callback `(authorization: AccuracyAuthorization) => void`.
 */
fun interface Func_void_AccuracyAuthorization: (AccuracyAuthorization) -> Unit {
  /**
   * Also a Kotlin function type, so instances are invoked like lambdas.
   */
  override fun invoke(authorization: AccuracyAuthorization): Unit
}
