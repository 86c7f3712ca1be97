// Stand-in for Google Play services' activity recognition: ActivityRecognition.getClient,
// ActivityRecognitionClient, ActivityRecognitionResult and DetectedActivity. On a device the activity
// classifier runs inside Play services; here there is none, so the stand-in classifies nothing: whoever
// plays the device's classifier (the example, a test) hands its result to
// ActivityRecognitionClient.onActivitiesDetected, and the client sends it, as an
// ActivityRecognitionResult in the Intent's extras, through every PendingIntent this application
// registered with requestActivityUpdates. As on a device, results may come more often than the
// requested interval. Requests need the activity recognition permission; without Play services every
// call fails.
package com.google.android.gms.location

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.SystemClock
import com.google.android.gms.tasks.Task
import java.util.WeakHashMap

object ActivityRecognition {
  @JvmStatic
  fun getClient(context: Context) = ActivityRecognitionClient(context.applicationContext)
}

class DetectedActivity(val type: Int, val confidence: Int) {
  companion object {
    const val IN_VEHICLE = 0
    const val ON_BICYCLE = 1
    const val ON_FOOT = 2
    const val STILL = 3
    const val UNKNOWN = 4
    const val TILTING = 5
    const val WALKING = 7
    const val RUNNING = 8
  }
}

class ActivityRecognitionResult(val probableActivities: List<DetectedActivity>, val time: Long, val elapsedRealtimeMillis: Long) {
  init {
    require(probableActivities.isNotEmpty()) { "Must have at least 1 detected activity" }
  }

  val mostProbableActivity: DetectedActivity get() = probableActivities.maxBy { it.confidence }

  companion object {
    private const val EXTRA_TYPES = "com.google.android.location.internal.EXTRA_ACTIVITY_TYPES"
    private const val EXTRA_CONFIDENCES = "com.google.android.location.internal.EXTRA_ACTIVITY_CONFIDENCES"
    private const val EXTRA_TIMES = "com.google.android.location.internal.EXTRA_ACTIVITY_TIMES"

    internal fun intentOf(result: ActivityRecognitionResult): Intent = Intent()
      .putExtra(EXTRA_TYPES, result.probableActivities.map { it.type }.toIntArray())
      .putExtra(EXTRA_CONFIDENCES, result.probableActivities.map { it.confidence }.toIntArray())
      .putExtra(EXTRA_TIMES, longArrayOf(result.time, result.elapsedRealtimeMillis))

    @JvmStatic
    fun hasResult(intent: Intent?): Boolean = intent?.hasExtra(EXTRA_TYPES) == true

    @JvmStatic
    fun extractResult(intent: Intent?): ActivityRecognitionResult? {
      if (!hasResult(intent)) return null
      val types = intent!!.getIntArrayExtra(EXTRA_TYPES) ?: return null
      val confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES) ?: return null
      val times = intent.getLongArrayExtra(EXTRA_TIMES) ?: return null
      return ActivityRecognitionResult(types.zip(confidences) { t, c -> DetectedActivity(t, c) }, times[0], times[1])
    }
  }
}

class ActivityRecognitionClient internal constructor(private val context: Context) {
  fun requestActivityUpdates(detectionIntervalMillis: Long, pendingIntent: PendingIntent): Task<Void?> =
    playServicesTask(context) {
      require(detectionIntervalMillis >= 0) { "Negative detectionIntervalMillis" }
      val permission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          Manifest.permission.ACTIVITY_RECOGNITION
        } else {
          "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
        }
      if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        throw SecurityException("Activity recognition needs $permission")
      }
      synchronized(registrations) { registrations.getOrPut(context) { mutableSetOf() }.add(pendingIntent) }
      null
    }

  fun removeActivityUpdates(pendingIntent: PendingIntent): Task<Void?> =
    playServicesTask(context) { synchronized(registrations) { registrations[context]?.remove(pendingIntent) }; null }

  /**
   * The device classifier's entry point (not a Play services member): sends [activities], the
   * classifier's result with its confidences (0-100), to every PendingIntent of this application.
   */
  fun onActivitiesDetected(activities: List<DetectedActivity>) {
    val result = ActivityRecognitionResult(activities, System.currentTimeMillis(), SystemClock.elapsedRealtime())
    val targets = synchronized(registrations) { registrations[context]?.toList().orEmpty() }
    targets.forEach {
      try {
        it.send(context, 0, ActivityRecognitionResult.intentOf(result))
      } catch (_: PendingIntent.CanceledException) {
        synchronized(registrations) { registrations[context]?.remove(it) }
      }
    }
  }

  private companion object {
    /** Per application, as the real service keeps an app's requests across clients. */
    val registrations = WeakHashMap<Context, MutableSet<PendingIntent>>()
  }
}
