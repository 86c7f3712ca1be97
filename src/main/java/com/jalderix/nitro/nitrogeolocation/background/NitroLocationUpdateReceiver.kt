package com.jalderix.nitro.nitrogeolocation.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.location.LocationResult
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationSource

/**
 * Broadcast receiver that delivers location updates to the background
 * location controller.
 */
class NitroLocationUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        NitroGeoLog.d { "LocationUpdateReceiver.onReceive(): action=${intent.action}" }
        val controller = NitroBackgroundLocationController.getInstance(context)
        // Generations carried in the broadcast; used as-is for all
        // downstream handling of this delivery.
        val syncGeneration =
            intent.getLongExtra(
                NitroLocationRegistrationDispatcher.EXTRA_RUN_GENERATION,
                Long.MIN_VALUE,
            )
        // A missing extra reads as Long.MIN_VALUE; that value is forwarded unchanged, not rejected
        // here.
        val registrationGeneration =
            intent.getLongExtra(
                NitroLocationRegistrationDispatcher.EXTRA_REGISTRATION_GENERATION,
                Long.MIN_VALUE,
            )

        // A single fix may arrive directly as a Location extra instead of a
        // LocationResult.
        val directLocation =
            if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.TIRAMISU
            ) {
                intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED, Location::class.java)
            } else {
                // Before API 33 only the untyped getter exists; the safe cast turns a non-Location
                // extra into null.
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED) as? Location
            }
        if (directLocation != null) {
            controller.handleNativeLocation(
                directLocation,
                BackgroundLocationSource.FOREGROUNDSERVICE,
                syncGeneration,
                registrationGeneration,
            )
            // A direct fix is handled alone through the syncing handler, so the batch path below
            // never runs for it.
            return
        }

        val locationResult = LocationResult.extractResult(intent)
        if (locationResult == null) {
            // Either the broadcast didn't carry the location we expected, or the
            // PendingIntent was FLAG_IMMUTABLE on Android 12+ and the OS could
            // not inject the LocationResult extras.
            NitroGeoLog.w(
                "LocationUpdateReceiver.onReceive(): broadcast carried no location " +
                    "(KEY_LOCATION_CHANGED and LocationResult both null) — dropping. On Android 12+ this " +
                    "usually means the broadcast PendingIntent was built with FLAG_IMMUTABLE, so the OS " +
                    "could not inject the LocationResult extras.",
            )
            return
        }
        // Forward every fix in the batch through the non-syncing handler, then
        // schedule a single sync for the whole delivery.
        var pendingSyncGen: Long? = null
        for (loc in locationResult.locations) {
            val gen =
                controller.handleNativeLocationWithoutSync(
                    location = loc,
                    source = BackgroundLocationSource.FOREGROUNDSERVICE,
                    syncGeneration = syncGeneration,
                    registrationGeneration = registrationGeneration,
                )
            // Later non-null generations overwrite earlier ones, so the single sync is keyed to
            // the last fix that returned one.
            if (gen != null) pendingSyncGen = gen
        }
        // An empty batch, or one where every fix returned null, schedules no sync.
        if (pendingSyncGen != null) {
            controller.scheduleSyncIfNeeded(
                syncGeneration = syncGeneration,
                registrationGeneration = registrationGeneration,
                outboxGeneration = pendingSyncGen,
            )
        }
    }
}
