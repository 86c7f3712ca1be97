package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(status: PermissionStatus) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_PermissionStatus_java(private val function: (status: PermissionStatus) -> Unit): Func_void_PermissionStatus {
  /**
   * Runs the wrapped lambda directly, and its exceptions propagate to the caller.
   */
  override fun invoke(status: PermissionStatus) {
    return function(status)
  }
}
