/*
 * Builds the ongoing, low-priority foreground-service notification for one service generation.
 * create validates the actions, ensures a channel exists on Android O and later, and resolves the
 * icon and color. It then adds an optional stop button and one button per custom action. Each
 * button is a PendingIntent to NitroBackgroundLocationService whose data URI and extras carry the
 * generation.
 */
package com.jalderix.nitro.nitrogeolocation.background

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions

/**
 * Builds the foreground-service notification.
 */
object NitroBackgroundNotificationFactory {
  /**
   * Creates the supported foreground-service notification for one generation.
   */
  fun create(
    context: Context,
    options: AndroidForegroundServiceOptions,
    serviceGeneration: Long,
  ): Notification {
    // Runs before any channel or intent is created, so if it throws, nothing has been registered
    // yet.
    validateNotificationActions(options)
    // The same id names the channel and the builder, so the notification lands on the channel
    // created below.
    val channelId = options.notificationChannelId ?: "nitro-background-location"
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Notifications on Android O and later must be posted to a channel.
      val notificationManager = context.getSystemService(NotificationManager::class.java)
      val channel = NotificationChannel(
        channelId,
        options.notificationChannelName ?: "Background Location",
        NotificationManager.IMPORTANCE_LOW,
      ).apply { description = options.notificationChannelDescription }
      // If the manager lookup yields null, the channel is not created.
      notificationManager?.createNotificationChannel(channel)
    }

    val iconName = options.notificationIcon
    // getIdentifier returns 0 for an unknown name, and a missing name also gives 0. Either case
    // falls back to the platform location icon. For example, "ic_tracker" with no such drawable
    // gives 0 and then ic_menu_mylocation.
    val iconId =
      if (iconName != null) {
        context.resources.getIdentifier(iconName, "drawable", context.packageName)
      } else {
        0
      }.takeIf { it != 0 } ?: android.R.drawable.ic_menu_mylocation

    val builder =
      NotificationCompat.Builder(context, channelId)
        .setSmallIcon(iconId)
        .setContentTitle(options.notificationTitle)
        .setContentText(options.notificationText)
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
    // Color.parseColor throws on unrecognised strings such as "not-a-color". runCatching turns
    // that into null, so the notification keeps its default color.
    options.notificationColor?.let { color ->
      val parsed = runCatching { Color.parseColor(color) }.getOrNull()
      if (parsed != null) {
        builder.setColor(parsed)
      }
    }

    // A null or blank title, such as "   ", omits the stop button entirely.
    val stopTitle = options.stopActionTitle?.ifBlank { null }
    if (stopTitle != null) {
      val stopIntent =
        Intent(context, NitroBackgroundLocationService::class.java)
          .setAction(NitroBackgroundLocationService.ACTION_STOP)
          // The generation in the data URI gives each generation its own PendingIntent identity.
          .setData(Uri.parse(pendingIntentIdentityUri("stop", serviceGeneration)))
          .putExtra(NitroBackgroundLocationService.EXTRA_SERVICE_GENERATION, serviceGeneration)
      // Request code 1004 is for stop only. FLAG_UPDATE_CURRENT overwrites the extras of an
      // existing matching PendingIntent.
      val stopPendingIntent =
        PendingIntent.getService(
          context,
          1004,
          stopIntent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      builder.addAction(android.R.drawable.ic_menu_close_clear_cancel, stopTitle, stopPendingIntent)
    }
    options.actions?.forEach { action ->
      val actionIntent =
        Intent(context, NitroBackgroundLocationService::class.java)
          .setAction(NitroBackgroundLocationService.ACTION_NOTIFICATION_ACTION)
          // Include the action id so each button retains distinct Intent identity.
          .setData(Uri.parse(pendingIntentIdentityUri("action/${Uri.encode(action.id)}", serviceGeneration)))
          .putExtra(NitroBackgroundLocationService.EXTRA_SERVICE_GENERATION, serviceGeneration)
          .putExtra(NitroBackgroundLocationService.EXTRA_ACTION_ID, action.id)
      // Every custom action shares request code 1005, so only the per-action data URI keeps their
      // PendingIntents apart.
      val actionPendingIntent =
        PendingIntent.getService(
          context,
          1005,
          actionIntent,
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
      // Icon 0 adds the action without an icon. Actions follow the stop button in list order.
      builder.addAction(0, action.title, actionPendingIntent)
    }
    return builder.build()
  }
}
