package com.jalderix.nitro.nitrogeolocation.background

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions

/**
 * The foreground service that carries a tracking run: it shows the run's notification and, once in
 * the foreground, has the controller ask for the location updates. The notification's stop button
 * ends the run it was shown for, not a later one; its action buttons give NOTIFICATIONACTION
 * events.
 */
class NitroBackgroundLocationService : Service() {
  private val controller get() = NitroBackgroundLocationController.getInstance(this)

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val active = ActiveGenerationReference(controller)()
    val generation = intent?.getLongExtra(EXTRA_SERVICE_GENERATION, Long.MIN_VALUE)
    when (intent?.action) {
      ACTION_STOP ->
        if (generation == active) {
          controller.stop()
          leaveForeground()
        }
      ACTION_NOTIFICATION_ACTION -> {
        val actionId = intent.getStringExtra(EXTRA_ACTION_ID)
        if (actionId != null && active != null && generation == active) controller.onNotificationAction(actionId, active)
      }
      // A start, or a restart of the service after its process was gone (no intent).
      else -> return enterForeground(intent, active, startId)
    }
    if (active == null) stopSelf(startId)
    return if (active == null) START_NOT_STICKY else START_STICKY
  }

  private fun enterForeground(intent: Intent?, active: Long?, startId: Int): Int {
    val options = controller.configuration()
    if (active == null || options == null) {
      stopSelf(startId)
      return START_NOT_STICKY
    }
    try {
      val notificationOptions = controller.foregroundServiceOptions(options)
      val notification = NitroBackgroundNotificationFactory.create(this, notificationOptions, active)
      val id = notificationOptions.notificationId?.toInt() ?: NOTIFICATION_ID
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
      } else {
        startForeground(id, notification)
      }
    } catch (error: RuntimeException) {
      controller.failRun("the background location service could not enter the foreground", error, active)
      stopSelf(startId)
      return START_NOT_STICKY
    }
    NitroBackgroundServiceState.promoted()
    // An earlier run's start still queued shows the current notification but asks for nothing.
    if (intent == null || intent.getLongExtra(EXTRA_SERVICE_GENERATION, active) == active) {
      controller.onServicePromoted(active)
    }
    return START_STICKY
  }

  private fun leaveForeground() {
    stopForeground(STOP_FOREGROUND_REMOVE)
    NitroBackgroundServiceState.stopped()
    controller.onServiceStopped()
    stopSelf()
  }

  override fun onTaskRemoved(rootIntent: Intent?) {
    controller.onTaskRemoved()
    if (controller.activeServiceGeneration() == null) leaveForeground()
  }

  override fun onDestroy() {
    NitroBackgroundServiceState.stopped()
    controller.onServiceStopped()
    super.onDestroy()
  }

  companion object {
    const val ACTION_START = "com.jalderix.nitro.nitrogeolocation.background.START"
    const val ACTION_STOP = "com.jalderix.nitro.nitrogeolocation.background.STOP"
    const val ACTION_NOTIFICATION_ACTION = "com.jalderix.nitro.nitrogeolocation.background.NOTIFICATION_ACTION"
    const val EXTRA_SERVICE_GENERATION = "com.jalderix.nitro.nitrogeolocation.background.SERVICE_GENERATION"
    const val EXTRA_ACTION_ID = "nitro.background.actionId"
    private const val NOTIFICATION_ID = 7401
  }
}

/** Every action button needs a non-blank id and title, and ids must differ. */
internal fun validateNotificationActions(options: AndroidForegroundServiceOptions) {
  val ids = HashSet<String>()
  options.actions?.forEach { action ->
    require(action.id.isNotBlank()) { "a notification action needs a non-blank id" }
    require(action.title.isNotBlank()) { "notification action '${action.id}' needs a title" }
    require(ids.add(action.id)) { "notification action id '${action.id}' is used twice" }
  }
}

/** The data URI that gives a PendingIntent of [kind] for the run [generation] its own identity. */
internal fun pendingIntentIdentityUri(kind: String, generation: Long): String =
  "nitrogeolocation://background/$kind/$generation"
