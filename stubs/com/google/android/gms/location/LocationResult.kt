// Stand-in for Google Play services' LocationResult: a batch of fixes, handed to a LocationCallback
// or carried in the Intent that a PendingIntent request delivers.
package com.google.android.gms.location

import android.content.Intent
import android.location.Location
import android.os.Build

class LocationResult private constructor(val locations: List<Location>) {
  val lastLocation: Location? get() = locations.lastOrNull()

  /** Puts this batch into [intent], the form [extractResult] reads back. */
  fun fillIn(intent: Intent): Intent = intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, ArrayList(locations))

  companion object {
    private const val EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT"

    fun create(locations: List<Location>) = LocationResult(locations.toList())

    fun hasResult(intent: Intent?): Boolean = intent?.hasExtra(EXTRA_LOCATIONS) == true

    fun extractResult(intent: Intent?): LocationResult? {
      if (!hasResult(intent)) return null
      val list =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          intent!!.getParcelableArrayListExtra(EXTRA_LOCATIONS, Location::class.java)
        } else {
          @Suppress("DEPRECATION")
          intent!!.getParcelableArrayListExtra<Location>(EXTRA_LOCATIONS)
        }
      return list?.let { LocationResult(it) }
    }
  }
}
