package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(result: LocationSettingsResult) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_LocationSettingsResult_java(private val function: (result: LocationSettingsResult) -> Unit): Func_void_LocationSettingsResult {
  /**
   * Forwards to the stored lambda, so its exceptions reach the caller and no wrapping happens.
   */
  override fun invoke(result: LocationSettingsResult) {
    return function(result)
  }
}
