package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Location permissions of the app: what is held, and the runtime request, which the host's
 * Activity shows. Shared by the three hybrid objects and the background engine.
 */
internal object LocationPermissions {
  const val FINE = Manifest.permission.ACCESS_FINE_LOCATION
  const val COARSE = Manifest.permission.ACCESS_COARSE_LOCATION
  val FOREGROUND = arrayOf(FINE, COARSE)

  private const val PREFS = "nitro_geolocation_permissions"
  private val nextRequestCode = AtomicInteger(4200)

  fun isGranted(context: Context, permission: String): Boolean =
    context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

  fun hasFine(context: Context): Boolean = isGranted(context, FINE)

  fun hasForeground(context: Context): Boolean = hasFine(context) || isGranted(context, COARSE)

  /** Before Android 10 foreground permission covers the background too. */
  fun hasBackground(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    } else {
      hasForeground(context)
    }

  /** True once the user has been asked for [permission]; until then a missing grant is undetermined. */
  fun wasRequested(context: Context, permission: String): Boolean =
    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(permission, false)

  fun status(context: Context, permissions: Array<String>): PermissionStatus =
    when {
      permissions.any { isGranted(context, it) } -> PermissionStatus.GRANTED
      permissions.any { wasRequested(context, it) } -> PermissionStatus.DENIED
      else -> PermissionStatus.UNDETERMINED
    }

  fun foregroundStatus(context: Context): PermissionStatus = status(context, FOREGROUND)

  fun authorizationStatus(context: Context): LocationAuthorizationStatus =
    when (foregroundStatus(context)) {
      PermissionStatus.GRANTED ->
        if (hasBackground(context)) LocationAuthorizationStatus.ALWAYS else LocationAuthorizationStatus.WHENINUSE
      PermissionStatus.DENIED -> LocationAuthorizationStatus.DENIED
      PermissionStatus.RESTRICTED -> LocationAuthorizationStatus.RESTRICTED
      PermissionStatus.UNDETERMINED -> LocationAuthorizationStatus.UNDETERMINED
    }

  fun accuracyAuthorization(context: Context): AccuracyAuthorization =
    when {
      hasFine(context) -> AccuracyAuthorization.FULL
      isGranted(context, COARSE) -> AccuracyAuthorization.REDUCED
      else -> AccuracyAuthorization.UNKNOWN
    }

  fun state(context: Context, permissions: Array<String>): PermissionState =
    when {
      Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> PermissionState.PreRuntimePermissions
      permissions.any { isGranted(context, it) } -> PermissionState.AlreadyGranted
      else -> PermissionState.NeedsRequest
    }

  /**
   * Runs [then] once permission is settled: with [ask] a missing one is asked for first. The
   * provider layer reports PERMISSIONDENIED if it is still missing.
   */
  fun whenSettled(context: ReactApplicationContext, ask: Boolean, then: () -> Unit) {
    if (!ask || hasForeground(context)) return then()
    request(context, FOREGROUND, { then() }, { then() })
  }

  /**
   * Asks for [permissions] through the host's current Activity. Granted when any of them is
   * granted (fine and coarse are alternatives); an Error state when no Activity can ask.
   */
  fun request(
    context: ReactApplicationContext,
    permissions: Array<String>,
    onResult: (PermissionResult) -> Unit,
    onError: (PermissionState.Error) -> Unit,
  ) {
    when (val state = state(context, permissions)) {
      PermissionState.AlreadyGranted, PermissionState.PreRuntimePermissions -> return onResult(PermissionResult.Granted)
      is PermissionState.Error -> return onError(state)
      PermissionState.NeedsRequest -> Unit
    }
    val activity = context.currentActivity as? PermissionAwareActivity
      ?: return onError(PermissionState.Error("No current Activity that can ask for permissions"))
    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
    permissions.forEach { prefs.putBoolean(it, true) }
    prefs.apply()
    activity.requestPermissions(permissions, nextRequestCode.getAndIncrement()) { _, _, grantResults ->
      val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
      onResult(if (granted) PermissionResult.Granted else PermissionResult.Denied)
      true
    }
  }
}
