/*
 * Carries optional geofencing settings: which transitions fire at registration, and a
 * responsiveness number. Native code builds instances through fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class GeofencingOptions(
    val initialTrigger: Array<GeofenceTransition>?,
    val notificationResponsiveness: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeofencingOptions) return false
    // deepEquals compares the initialTrigger arrays element by element. Two separate arrays that
    // both hold [ENTER, EXIT] are therefore equal, which plain array reference comparison would
    // not give.
    return Objects.deepEquals(initialTrigger, other.initialTrigger) &&
        Objects.deepEquals(notificationResponsiveness, other.notificationResponsiveness)
  }

  override fun hashCode(): Int {
    return arrayOf(initialTrigger, notificationResponsiveness).contentDeepHashCode()
  }

  companion object {
    // Called from native code to build the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(initialTrigger: Array<GeofenceTransition>?, notificationResponsiveness: Double?): GeofencingOptions {
      return GeofencingOptions(initialTrigger, notificationResponsiveness)
    }
  }
}
