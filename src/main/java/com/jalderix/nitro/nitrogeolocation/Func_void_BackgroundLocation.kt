/*
 * Callback type that takes one background location and returns nothing.
 */
package com.jalderix.nitro.nitrogeolocation

fun interface Func_void_BackgroundLocation: (BackgroundLocation) -> Unit {
  override fun invoke(location: BackgroundLocation): Unit
}
