/*
 * Bundles optional geolocation start-up settings: whether to ask for permission automatically, the
 * authorization level, whether background updates are on, and the location provider. Every field
 * may be null, and equality treats null as matching only null. Native code builds instances
 * through fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class GeolocationConfiguration(
    val autoRequestPermission: Boolean?,
    val authorizationLevel: AuthorizationLevel?,
    val enableBackgroundLocationUpdates: Boolean?,
    val locationProvider: LocationProvider?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GeolocationConfiguration) return false
    return Objects.deepEquals(autoRequestPermission, other.autoRequestPermission) &&
        Objects.deepEquals(authorizationLevel, other.authorizationLevel) &&
        Objects.deepEquals(enableBackgroundLocationUpdates, other.enableBackgroundLocationUpdates) &&
        Objects.deepEquals(locationProvider, other.locationProvider)
  }

  override fun hashCode(): Int {
    // Values are hashed in the same order equals compares them, with 0 for each null, so equal
    // configurations always get the same hash.
    return arrayOf<Any?>(autoRequestPermission, authorizationLevel, enableBackgroundLocationUpdates, locationProvider).contentDeepHashCode()
  }

  companion object {
    // Called from native code to build the struct
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(autoRequestPermission: Boolean?, authorizationLevel: AuthorizationLevel?, enableBackgroundLocationUpdates: Boolean?, locationProvider: LocationProvider?): GeolocationConfiguration {
      return GeolocationConfiguration(autoRequestPermission, authorizationLevel, enableBackgroundLocationUpdates, locationProvider)
    }
  }
}
