package com.jalderix.nitro.nitrogeolocation.background

import android.util.Log

/**
 * Lightweight logging helper for the Nitro background-location engine.
 *
 * Routine engine chatter is debug-level and gated behind [verbose] so production
 * builds are not flooded with `NitroGeolocation` lines. Call sites whose only
 * work is composing a debug message SHOULD use the lazy lambda overload to avoid
 * string interpolation when verbose logging is disabled.
 *
 * Warnings/errors use [w]/[e] and are always emitted.
 */
internal object NitroGeoLog {
    const val TAG = "NitroGeolocation"

    /**
     * When true, debug-level messages are emitted to logcat. Defaults to false
     * so a production app's console is quiet.
     */
    @Volatile
    var verbose: Boolean = false

    fun d(message: String) {
        // Only the logcat write is skipped here; any interpolation at the call site has already
        // run.
        if (verbose) Log.d(TAG, message)
    }

    /**
     * Lazy variant — only constructs the message when verbose logging is on,
     * so call sites whose only work is composing a debug string don't pay for
     * interpolation in production builds.
     */
    fun d(message: () -> String) {
        if (verbose) Log.d(TAG, message())
    }

    fun w(
        message: String,
        throwable: Throwable? = null,
    ) {
        // Not gated by verbose; with a null throwable only the message is logged, with no stack
        // trace.
        Log.w(TAG, message, throwable)
    }

    fun e(
        message: String,
        throwable: Throwable? = null,
    ) {
        Log.e(TAG, message, throwable)
    }
}
