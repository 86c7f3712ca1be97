package com.jalderix.nitro.nitrogeolocation.background

import org.json.JSONObject

/**
 * Confirms a driver [mode] (`on_trip`, `available`, `offline_open`, `offline_closed`) with
 * [accessToken] on the process's tracking window. A non-positive (or NaN) window length takes the
 * window's default. An unknown mode, or a token naming no subject, throws. When the confirmed
 * subject is not the previous one, the stored rows of other subjects are removed and counted.
 */
internal fun NitroBackgroundLocationController.confirmTracking(
  mode: String,
  accessToken: String,
  onTripWindowMs: Double,
  offTripWindowMs: Double,
) {
  val confirmation =
    trackingWindow.confirm(
      NitroTrackingWindow.modeOf(mode),
      accessToken,
      windowMsOf(onTripWindowMs, NitroTrackingWindow.DEFAULT_ON_TRIP_WINDOW_MS),
      windowMsOf(offTripWindowMs, NitroTrackingWindow.DEFAULT_OFF_TRIP_WINDOW_MS),
    )
  val subject = confirmation.subject ?: return
  if (subject != confirmation.previousSubject) {
    counters.add(NitroTrackingCounters.Counter.OTHER_SUBJECT_DELETED, store.deleteLocationsOfOtherSubjects(subject))
  }
}

/** The counters and the window's state as a JSON string; the credential never appears in it. */
internal fun NitroBackgroundLocationController.trackingDiagnostics(): String =
  JSONObject()
    .put("counters", counters.toJson())
    // isOpen runs first and clears a lapsed window, so remainingMs is 0 whenever open is false.
    .put("window", JSONObject().put("open", trackingWindow.isOpen).put("remainingMs", trackingWindow.remainingMs()))
    .toString()

private fun windowMsOf(value: Double, default: Long): Long = value.toLong().takeIf { it > 0 } ?: default

/** Removes the rows stamped with a subject other than [subject]; rows stamped with none stay. */
private fun NitroBackgroundStore.deleteLocationsOfOtherSubjects(subject: String): Int =
  writableDatabase.delete(NitroBackgroundStore.LOCATIONS, "subject NOT IN (?, ?)", arrayOf("", subject))
