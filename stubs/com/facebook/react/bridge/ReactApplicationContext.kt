// Stand-in for React Native's ReactApplicationContext: the application context a native module
// gets from the host, the host's current Activity, and the Activity's result and lifecycle events.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import java.util.concurrent.CopyOnWriteArrayList

open class ReactApplicationContext(base: Context) : ContextWrapper(base.applicationContext) {
  private val activityEventListeners = CopyOnWriteArrayList<ActivityEventListener>()
  private val lifecycleEventListeners = CopyOnWriteArrayList<LifecycleEventListener>()

  /** Set by the host while an Activity of the app is in front. */
  @Volatile
  var currentActivity: Activity? = null

  fun addActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners.add(listener)
  }

  fun removeActivityEventListener(listener: ActivityEventListener) {
    activityEventListeners.remove(listener)
  }

  fun addLifecycleEventListener(listener: LifecycleEventListener) {
    lifecycleEventListeners.add(listener)
  }

  fun removeLifecycleEventListener(listener: LifecycleEventListener) {
    lifecycleEventListeners.remove(listener)
  }

  /** Called by the host Activity's onActivityResult. */
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    activityEventListeners.forEach { it.onActivityResult(activity, requestCode, resultCode, data) }
  }

  /** Called by the host when its Activity resumes. */
  fun onHostResume(activity: Activity) {
    currentActivity = activity
    lifecycleEventListeners.forEach { it.onHostResume() }
  }

  /** Called by the host when its Activity pauses. */
  fun onHostPause() {
    lifecycleEventListeners.forEach { it.onHostPause() }
  }
}

interface ActivityEventListener {
  fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
}

interface LifecycleEventListener {
  fun onHostResume()

  fun onHostPause()
}
