package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS callback `(position: CompatGeolocationResponseWithMetadataInternal) => void`.
 */
fun interface Func_void_CompatGeolocationResponseWithMetadataInternal: (CompatGeolocationResponseWithMetadataInternal) -> Unit {
  /**
   * Position handler that also receives the mocked flag and the provider.
   */
  override fun invoke(position: CompatGeolocationResponseWithMetadataInternal): Unit
}
