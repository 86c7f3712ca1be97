package com.jalderix.nitro.nitrogeolocation

/** 
 * Represents the JS callback `() => void`.
 */
fun interface Func_void: () -> Unit {
  /**
   * Single abstract method, so any Kotlin lambda converts to this type.
   */
  override fun invoke(): Unit
}
