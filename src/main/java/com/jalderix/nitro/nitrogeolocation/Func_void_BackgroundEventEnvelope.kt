/*
 * Callback type that takes one background event envelope and returns nothing.
 */
package com.jalderix.nitro.nitrogeolocation

fun interface Func_void_BackgroundEventEnvelope: (BackgroundEventEnvelope) -> Unit {
  override fun invoke(event: BackgroundEventEnvelope): Unit
}
