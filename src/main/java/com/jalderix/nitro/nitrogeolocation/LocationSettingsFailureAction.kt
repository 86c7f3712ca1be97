/*
 * Four choices for handling location settings failures, visible only inside this module.
 */
package com.jalderix.nitro.nitrogeolocation

internal enum class LocationSettingsFailureAction {
    SHOW_RESOLUTION,
    COMPLETE_UNAVAILABLE,
    COMPLETE_ACTIVITY_MISSING,
    REJECT_REQUEST
}
