package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(heading: Heading) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_Heading_java(private val function: (heading: Heading) -> Unit): Func_void_Heading {
  /**
   * Runs the lambda on the caller's thread, and its exceptions propagate unchanged.
   */
  override fun invoke(heading: Heading) {
    return function(heading)
  }
}
