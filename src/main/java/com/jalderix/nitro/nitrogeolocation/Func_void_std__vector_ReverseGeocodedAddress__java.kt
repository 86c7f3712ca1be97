package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(addresses: ReverseGeocodedAddress[]) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_std__vector_ReverseGeocodedAddress__java(private val function: (addresses: Array<ReverseGeocodedAddress>) -> Unit): Func_void_std__vector_ReverseGeocodedAddress_ {
  /**
   * Hands the same array reference to the lambda, and any exception it throws propagates
   * unchanged.
   */
  override fun invoke(addresses: Array<ReverseGeocodedAddress>) {
    return function(addresses)
  }
}
