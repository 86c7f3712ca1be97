/*
 * Wraps the outcome of a position lookup as either a GeolocationResponse or a LocationError.
 */
package com.jalderix.nitro.nitrogeolocation

sealed interface PositionResult {
  data class Success(val position: GeolocationResponse) : PositionResult

  data class Failure(val error: LocationError) : PositionResult
}
