package com.jalderix.nitro.nitrogeolocation.background

import android.os.SystemClock
import android.util.Base64
import org.json.JSONObject

/**
 * The confirmation window: the decision that a fix is allowed to leave the device.
 *
 * The window opens when the caller explicitly confirms a driver mode ([confirm]).
 * Until then, and whenever the driver is offline, the window was revoked, or it
 * has lapsed on the uptime clock, no credential is handed out. All mutable state
 * (the credential, the deadline, the last subject) lives behind one lock.
 *
 * `subject` is decoded from the token's de-padded base64url `sub` claim and
 * compared across [confirm] calls only to report the previous subject; it is
 * never enforced.
 */
class NitroTrackingWindow(private val elapsedRealtime: () -> Long = SystemClock::elapsedRealtime) {

    /** The driver modes a confirmation can name. */
    enum class Mode { ON_TRIP, AVAILABLE, OFFLINE }

    /** Result of a [confirm] call. */
    data class Confirmation(
        /** True when a positive window opened; false means no credential is handed out. */
        val opened: Boolean,
        /**
         * The subject decoded from the confirmed access token's `sub` claim, or
         * `null` when the window did not open.
         */
        val subject: String?,
        /** The subject of the previous [confirm] call that opened the window. */
        val previousSubject: String?,
    )

    /** What one dispatch needs: the ready header value and the decoded subject. */
    data class Credential(val authorization: String, val subject: String)

    /**
     * The deadline is on the uptime clock, so changing the wall clock cannot stretch or shorten an
     * open window.
     */
    private data class Open(val credential: Credential, val until: Long)

    private val lock = Any()
    private var open: Open? = null
    private var lastSubject: String? = null

    /**
     * Confirm a driver [mode]. A positive confirmation window (looked up by
     * [mode]) opens the window with the access token formatted as an HTTP
     * `Authorization` header and its subject read from the token's `sub` claim.
     * [Mode.OFFLINE] closes the window and uses no token (pass "").
     */
    fun confirm(mode: Mode, accessToken: String, onTripWindowMs: Long, offTripWindowMs: Long): Confirmation = synchronized(lock) {
        // This check runs before the OFFLINE branch. An OFFLINE call with a non-positive window
        // therefore throws and leaves any current window open.
        require(onTripWindowMs > 0 && offTripWindowMs > 0) {
            "confirmation windows must be positive, were onTrip=$onTripWindowMs offTrip=$offTripWindowMs"
        }
        if (mode == Mode.OFFLINE) {
            open = null
            return@synchronized Confirmation(opened = false, subject = null, previousSubject = null)
        }
        // Decoded once at confirmation.
        val subject = subjectOf(accessToken)
            ?: run {
                // An older credential is dropped before throwing, so a rejected token never leaves
                // a previous window in force.
                open = null
                throw IllegalArgumentException("the access token names no subject; the window stays closed")
            }
        // AVAILABLE takes the off-trip window.
        val windowMs = if (mode == Mode.ON_TRIP) onTripWindowMs else offTripWindowMs
        // lastSubject is untouched by OFFLINE and revoke, so previousSubject still reports the
        // last opening subject after the window has closed.
        val previous = lastSubject
        // The Authorization header value is `Bearer <token>`.
        open = Open(Credential("Bearer $accessToken", subject), elapsedRealtime() + windowMs)
        lastSubject = subject
        Confirmation(opened = true, subject = subject, previousSubject = previous)
    }

    /** Immediate hard stop: drop the window and the credential. */
    fun revoke() = synchronized(lock) { open = null }

    /** True while a confirmation is in force (false at and after expiry). */
    val isOpen: Boolean get() = credentialIfOpen() != null

    /**
     * The current credential while the window is open, else null. An expired
     * window is cleared and returns null: a dispatch may never present a token
     * whose window has lapsed.
     */
    fun credentialIfOpen(): Credential? = synchronized(lock) {
        val current = open ?: return null
        // Using >= makes the exact deadline count as lapsed, which matches isOpen being false at
        // expiry.
        if (elapsedRealtime() >= current.until) {
            open = null
            return null
        }
        current.credential
    }

    /** Milliseconds of the window remaining on the uptime clock; 0 when no window is open. */
    fun remainingMs(): Long = synchronized(lock) {
        // This read does not clear a lapsed window, so the clamp keeps the result at 0 until
        // credentialIfOpen clears it.
        open?.let { maxOf(0L, it.until - elapsedRealtime()) } ?: 0L
    }

    companion object {
        /**
         * Convert a raw wire string to a [Mode] variant. The accepted set is
         * explicit and closed: an unknown string throws
         * `IllegalArgumentException`.
         */
        fun modeOf(value: String): Mode = when (value) {
            "on_trip" -> Mode.ON_TRIP
            "available" -> Mode.AVAILABLE
            "offline_open", "offline_closed" -> Mode.OFFLINE
            else -> throw IllegalArgumentException("unknown driver mode '$value'")
        }

        /** The default on-trip confirmation window: 10 minutes; callers may override with a positive value. */
        const val DEFAULT_ON_TRIP_WINDOW_MS: Long = 10 * 60_000L

        /** The default off-trip (available) confirmation window: 3 minutes; callers may override with a positive value. */
        const val DEFAULT_OFF_TRIP_WINDOW_MS: Long = 3 * 60_000L

        /**
         * The token's `sub` claim, de-padded base64url. Null for anything that is
         * not a well-formed JWT with a non-empty `sub`.
         */
        fun subjectOf(accessToken: String): String? {
            val segments = accessToken.split('.')
            // Only header.payload.signature shapes are decoded; anything else yields null at once.
            if (segments.size != 3) return null
            return runCatching {
                // JWT segments are URL-safe base64 without padding or line wrapping.
                val decoded = Base64.decode(segments[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
                // optString gives "" for a missing sub, which becomes null. Any decode or JSON
                // failure also becomes null through runCatching.
                JSONObject(String(decoded, Charsets.UTF_8)).optString("sub").takeIf { it.isNotEmpty() }
            }.getOrNull()
        }
    }
}
