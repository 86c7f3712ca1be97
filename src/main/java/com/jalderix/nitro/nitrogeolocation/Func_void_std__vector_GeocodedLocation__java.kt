package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

/**
 * Represents an instance of `(locations: GeocodedLocation[]) => void`, backed by a Kotlin function.
 */
@Keep
class Func_void_std__vector_GeocodedLocation__java(private val function: (locations: Array<GeocodedLocation>) -> Unit): Func_void_std__vector_GeocodedLocation_ {
  /**
   * Passes the same array to the lambda, so changes the lambda makes to it are visible to the
   * caller.
   */
  override fun invoke(locations: Array<GeocodedLocation>) {
    return function(locations)
  }
}
