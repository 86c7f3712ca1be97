package com.jalderix.nitro.nitrogeolocation.background

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.ActivityRecognitionOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationException
import com.jalderix.nitro.nitrogeolocation.DetectedActivity
import com.jalderix.nitro.nitrogeolocation.DetectedActivityType
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.LocationErrorCode
import com.jalderix.nitro.nitrogeolocation.LocationPermissions
import org.json.JSONObject
import com.google.android.gms.location.DetectedActivity as PlayActivity

/**
 * Activity recognition: Play services' detections reach [NitroActivityReceiver] by PendingIntent.
 * The most probable activity of each, when at or above the `minimumConfidence` asked for (Play
 * services' 0-100 scale), becomes an ACTIVITY event, rides on the locations captured after it
 * ([latest]) and tells the controller whether the device is still. The options asked for are kept
 * in the preferences, so a delivery that outlives the process is judged by them.
 */
internal class NitroActivityRecognition(private val controller: NitroBackgroundLocationController) {
  private val context get() = controller.context
  private val client get() = ActivityRecognition.getClient(context)

  @Volatile
  var latest: DetectedActivity? = null
    private set

  /** The options recognition runs with; null when it is not running. */
  fun options(): ActivityRecognitionOptions? =
    controller.prefs.getString(OPTIONS, null)?.let { NitroBackgroundJson.decodeActivityOptions(JSONObject(it)) }

  /** From Android 10 activity recognition is a runtime permission. */
  fun checkPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
      !LocationPermissions.isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION)
    ) {
      throw BackgroundLocationException(
        LocationError(LocationErrorCode.PERMISSIONDENIED, "Activity recognition permission is not granted"),
      )
    }
  }

  /**
   * Starts (or restarts) recognition with [options]; `enabled: false` stops it. With [forRun] it is
   * an ACTIVITYAWARE run's own and ends with the run ([endWithRun]).
   */
  fun start(options: ActivityRecognitionOptions, forRun: Boolean = false): Promise<Unit> {
    if (options.enabled == false) return stop()
    try {
      checkPermission()
      require(options.interval == null || options.interval >= 0) { "interval must not be negative" }
    } catch (error: Exception) {
      return Promise.rejected(error)
    }
    val interval = options.interval?.toLong() ?: DEFAULT_INTERVAL_MS
    return client.requestActivityUpdates(interval, pendingIntent()).settle("activity recognition could not be started", controller::recordError) {
      controller.prefs.edit()
        .putString(OPTIONS, NitroBackgroundJson.encodeActivityOptions(options).toString())
        .putBoolean(FOR_RUN, forRun)
        .commit()
    }
  }

  /** Ends recognition that a run started for itself. */
  fun endWithRun() {
    if (controller.prefs.getBoolean(FOR_RUN, false)) stop()
  }

  /** Ends recognition; location updates it paused are asked for again. */
  fun stop(): Promise<Unit> {
    val running = options() != null
    controller.prefs.edit().remove(OPTIONS).remove(FOR_RUN).commit()
    latest = null
    controller.resumeAfterStill()
    if (!running) return Promise.resolved(Unit)
    return client.removeActivityUpdates(pendingIntent()).settle("activity recognition could not be stopped", controller::recordError)
  }

  fun onResult(result: ActivityRecognitionResult) {
    val options = options() ?: return
    val detected = result.mostProbableActivity
    if (detected.confidence < (options.minimumConfidence ?: 0.0)) return
    val activity = DetectedActivity(typeOf(detected.type), detected.confidence.toDouble(), result.time.toDouble())
    latest = activity
    controller.emitEvent(controller.envelope(BackgroundEventType.ACTIVITY, activity = activity), null)
    controller.onActivity(activity.type, options.stopOnStill == true)
  }

  private fun typeOf(type: Int): DetectedActivityType =
    when (type) {
      PlayActivity.IN_VEHICLE -> DetectedActivityType.INVEHICLE
      PlayActivity.ON_BICYCLE -> DetectedActivityType.ONBICYCLE
      PlayActivity.ON_FOOT -> DetectedActivityType.ONFOOT
      PlayActivity.STILL -> DetectedActivityType.STILL
      PlayActivity.TILTING -> DetectedActivityType.TILTING
      PlayActivity.WALKING -> DetectedActivityType.WALKING
      PlayActivity.RUNNING -> DetectedActivityType.RUNNING
      else -> DetectedActivityType.UNKNOWN
    }

  /** Mutable, so that the service can fill in its result. */
  private fun pendingIntent(): PendingIntent {
    val mutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
    val intent = Intent(context, NitroActivityReceiver::class.java)
    return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or mutable)
  }

  private companion object {
    const val OPTIONS = "activityRecognition"
    const val FOR_RUN = "activityRecognitionForRun"
    const val REQUEST_CODE = 1005
    const val DEFAULT_INTERVAL_MS = 10_000L
  }
}

/** Receives Play services' activity detections for the engine. */
class NitroActivityReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    val result = ActivityRecognitionResult.extractResult(intent) ?: return
    NitroBackgroundLocationController.getInstance(context).activities.onResult(result)
  }
}
