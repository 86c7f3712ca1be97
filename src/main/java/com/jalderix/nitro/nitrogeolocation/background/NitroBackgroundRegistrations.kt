package com.jalderix.nitro.nitrogeolocation.background

import android.content.SharedPreferences

/**
 * Generation numbers of background tracking. A service generation numbers one tracking run (a
 * start); a registration generation numbers one request of location updates within a run (the
 * service asks again after a restart of its process). Deliveries carry both, and only those of the
 * current pair count. Both are kept in [prefs], so a delivery that outlives the process is still
 * judged against the right numbers.
 */
internal class NitroBackgroundRegistrations(private val prefs: SharedPreferences) {
  fun currentServiceGeneration(): Long = prefs.getLong(SERVICE_GENERATION, 0L)

  fun currentRegistrationGeneration(): Long = prefs.getLong(REGISTRATION_GENERATION, 0L)

  fun nextServiceGeneration(): Long = next(SERVICE_GENERATION)

  fun nextRegistrationGeneration(): Long = next(REGISTRATION_GENERATION)

  /** Clears [prefs] but for the generation numbers. */
  @Synchronized
  fun clearAllButGenerations() {
    val service = currentServiceGeneration()
    val registration = currentRegistrationGeneration()
    prefs.edit().clear().putLong(SERVICE_GENERATION, service).putLong(REGISTRATION_GENERATION, registration).commit()
  }

  @Synchronized
  private fun next(key: String): Long {
    val value = prefs.getLong(key, 0L) + 1
    prefs.edit().putLong(key, value).commit()
    return value
  }

  private companion object {
    const val SERVICE_GENERATION = "serviceGeneration"
    const val REGISTRATION_GENERATION = "registrationGeneration"
  }
}
