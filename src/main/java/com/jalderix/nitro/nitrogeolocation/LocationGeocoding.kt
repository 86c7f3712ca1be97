/*
 * Turns an address string into coordinates, and coordinates into structured addresses, through the
 * platform geocoder. Both public calls feed one lookup step. On Android 13 and later it uses the
 * listener-based query; on older versions it runs a blocking query on a new worker thread. The raw
 * address list then goes to a mapper supplied by each call, so results can arrive on a thread
 * other than the caller's.
 */
package com.jalderix.nitro.nitrogeolocation

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Forward and reverse geocoding through the platform [Geocoder]; each match is mapped, an empty
 * list means no match. No geocoder, an I/O failure or bad input goes to the error callback.
 */
internal class LocationGeocoding(context: Context) {
  val geocoder = Geocoder(context.applicationContext)

  fun geocode(address: String, onResult: (Array<GeocodedLocation>) -> Unit, onError: (LocationError) -> Unit) {
    // A blank or whitespace-only address is rejected before any lookup, so it reports
    // INTERNALERROR rather than an empty match list.
    if (address.isBlank()) return onError(LocationError(LocationErrorCode.INTERNALERROR, "Address must not be blank"))
    lookup(
      { onResult(it.filter { a -> a.hasLatitude() && a.hasLongitude() }.map { a -> GeocodedLocation(a.latitude, a.longitude, null) }.toTypedArray()) },
      onError,
      { geocoder.getFromLocationName(address, MAX_RESULTS, it) },
      { @Suppress("DEPRECATION") geocoder.getFromLocationName(address, MAX_RESULTS) },
    )
  }

  fun reverseGeocode(coords: GeocodingCoordinates, onResult: (Array<ReverseGeocodedAddress>) -> Unit, onError: (LocationError) -> Unit) {
    lookup(
      { onResult(it.map(::toReverseGeocoded).toTypedArray()) },
      onError,
      { geocoder.getFromLocation(coords.latitude, coords.longitude, MAX_RESULTS, it) },
      { @Suppress("DEPRECATION") geocoder.getFromLocation(coords.latitude, coords.longitude, MAX_RESULTS) },
    )
  }

  /** Asks through [ask] (Android 13+, answered on the geocoder's thread) or [askBlocking] on a worker thread. */
  private fun lookup(
    onAddresses: (List<Address>) -> Unit,
    report: (LocationError) -> Unit,
    ask: (Geocoder.GeocodeListener) -> Unit,
    askBlocking: () -> List<Address>?,
  ) {
    // When no geocoder is present, neither query path runs, and the caller gets
    // POSITIONUNAVAILABLE synchronously.
    if (!Geocoder.isPresent()) return report(unavailable("No geocoder is available on this device"))
    val fail = { error: Exception ->
      report(if (error is IOException) unavailable(error.message) else LocationError(LocationErrorCode.INTERNALERROR, error.message ?: "$error"))
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      try {
        ask(
          object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) = onAddresses(addresses)

            override fun onError(errorMessage: String?) = report(unavailable(errorMessage))
          },
        )
      } catch (error: IllegalArgumentException) {
        // This catches input the platform rejects with IllegalArgumentException at call time, such
        // as a latitude beyond ±90.
        fail(error)
      }
    } else {
      thread(name = "nitro-geocoder") {
        // A null list from the blocking query becomes an empty list, so "no match" is reported as
        // an empty array, not an error.
        val addresses = try { askBlocking().orEmpty() } catch (error: Exception) { return@thread fail(error) }
        onAddresses(addresses)
      }
    }
  }

  private fun unavailable(message: String?) = LocationError(LocationErrorCode.POSITIONUNAVAILABLE, message ?: "Geocoding failed")

  private fun toReverseGeocoded(address: Address): ReverseGeocodedAddress {
    // maxAddressLineIndex is -1 when an address has no lines, so the range is empty and
    // formattedAddress ends up null.
    val lines = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }
    // The street joins thoroughfare and number, e.g. "Main St" and "12" give "Main St 12"; a
    // number without a thoroughfare yields a null street.
    return ReverseGeocodedAddress(
      country = address.countryName,
      region = address.adminArea,
      city = address.locality,
      district = address.subLocality,
      street = address.thoroughfare?.let { street -> address.subThoroughfare?.let { "$street $it" } ?: street },
      postalCode = address.postalCode,
      formattedAddress = lines.joinToString(", ").ifEmpty { null },
    )
  }

  private companion object {
    /**
     * Caps both forward and reverse queries at five candidates.
     */
    const val MAX_RESULTS = 5
  }
}
