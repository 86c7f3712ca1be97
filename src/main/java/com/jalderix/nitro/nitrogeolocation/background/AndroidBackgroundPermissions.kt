package com.jalderix.nitro.nitrogeolocation.background

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.jalderix.nitro.nitrogeolocation.AccuracyAuthorization
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionResult
import com.jalderix.nitro.nitrogeolocation.BackgroundPermissionStatus
import com.jalderix.nitro.nitrogeolocation.LocationPermissions
import com.jalderix.nitro.nitrogeolocation.PermissionStatus

/**
 * The permissions background tracking depends on, as the device's API level shapes them, read
 * through [LocationPermissions].
 */
internal class AndroidBackgroundPermissions(private val context: Context) {
  fun foregroundPermission(): PermissionStatus = LocationPermissions.foregroundStatus(context)

  fun backgroundPermission(): BackgroundPermissionStatus =
    when {
      LocationPermissions.hasBackground(context) -> BackgroundPermissionStatus.GRANTED
      // Before Android 10 background access comes with the foreground permission.
      Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> BackgroundPermissionStatus.valueOf(foregroundPermission().name)
      LocationPermissions.wasRequested(context, BACKGROUND) -> BackgroundPermissionStatus.DENIED
      else -> BackgroundPermissionStatus.UNDETERMINED
    }

  fun accuracyAuthorization(): AccuracyAuthorization = LocationPermissions.accuracyAuthorization(context)

  /** Runtime permission from Android 13; before that, whether the app's notifications are on. */
  fun notificationPermission(): PermissionStatus =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      LocationPermissions.status(context, arrayOf(Manifest.permission.POST_NOTIFICATIONS))
    } else if (context.getSystemService(NotificationManager::class.java)?.areNotificationsEnabled() != false) {
      PermissionStatus.GRANTED
    } else {
      PermissionStatus.DENIED
    }

  /**
   * Android 10 asks for background access in the app (inline); from Android 11 the user grants it
   * on the app's settings screen; before 10 the foreground request covers it.
   */
  fun result(): BackgroundPermissionResult {
    val background = backgroundPermission()
    val viaSettings = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    return BackgroundPermissionResult(
      foreground = foregroundPermission(),
      background = background,
      accuracyAuthorization = accuracyAuthorization(),
      canRequestBackgroundInline = !viaSettings,
      needsSettingsRedirect = viaSettings && background != BackgroundPermissionStatus.GRANTED,
      canAskAgain = background != BackgroundPermissionStatus.GRANTED,
    )
  }

  companion object {
    const val BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION
  }
}
