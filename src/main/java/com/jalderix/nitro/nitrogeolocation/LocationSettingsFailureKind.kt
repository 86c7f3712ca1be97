/*
 * Four categories of location settings failure, visible only inside this module, with no integer
 * values.
 */
package com.jalderix.nitro.nitrogeolocation

internal enum class LocationSettingsFailureKind {
    RESOLVABLE,
    SETTINGS_CHANGE_UNAVAILABLE,
    CANCELLED,
    UNEXPECTED
}
