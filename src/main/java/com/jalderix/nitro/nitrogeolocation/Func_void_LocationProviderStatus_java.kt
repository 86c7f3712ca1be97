package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(status: LocationProviderStatus) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_LocationProviderStatus_java(private val function: (status: LocationProviderStatus) -> Unit): Func_void_LocationProviderStatus {
  /**
   * Calls the wrapped Kotlin lambda on the current thread, and any exception it throws propagates.
   */
  override fun invoke(status: LocationProviderStatus) {
    return function(status)
  }
}
