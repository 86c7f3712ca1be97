/*
 * Carries the settings for the compatibility geolocation layer: a required permission-skip flag
 * and three nullable settings whose types are declared elsewhere. Equality and hashing cover all
 * four fields in declaration order, and fromCpp is the static entry that builds an instance.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class CompatGeolocationConfigurationInternal(
  val skipPermissionRequests: Boolean,
  val authorizationLevel: AuthorizationLevelInternal?,
  val enableBackgroundLocationUpdates: Boolean?,
  val locationProvider: LocationProviderInternal?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CompatGeolocationConfigurationInternal) return false
    // Enum or object fields are compared through their own equals; two nulls match, but null
    // against a value does not.
    return Objects.deepEquals(skipPermissionRequests, other.skipPermissionRequests) &&
      Objects.deepEquals(authorizationLevel, other.authorizationLevel) &&
      Objects.deepEquals(enableBackgroundLocationUpdates, other.enableBackgroundLocationUpdates) &&
      Objects.deepEquals(locationProvider, other.locationProvider)
  }

  override fun hashCode(): Int {
    // Keep this array in the same field order and membership as equals, or equal configurations
    // could hash differently.
    return arrayOf<Any?>(skipPermissionRequests, authorizationLevel, enableBackgroundLocationUpdates, locationProvider).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @Suppress("unused", "KotlinJniMissingFunction")
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(skipPermissionRequests: Boolean, authorizationLevel: AuthorizationLevelInternal?, enableBackgroundLocationUpdates: Boolean?, locationProvider: LocationProviderInternal?): CompatGeolocationConfigurationInternal {
      return CompatGeolocationConfigurationInternal(skipPermissionRequests, authorizationLevel, enableBackgroundLocationUpdates, locationProvider)
    }
  }
}
