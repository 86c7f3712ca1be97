// Stand-in for Google Play services' Status, ApiException, ResolvableApiException and
// CommonStatusCodes: a failed call's status code, and for a resolvable one the Activity that lets
// the user fix it.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent

open class Status(val statusCode: Int, val statusMessage: String? = null)

open class ApiException(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}") {
  val statusCode: Int get() = status.statusCode
}

/** A failure the user can fix: [startResolutionForResult] opens [resolution] for a result. */
class ResolvableApiException(status: Status, private val resolution: Intent) : ApiException(status) {
  fun startResolutionForResult(activity: Activity, requestCode: Int) {
    activity.startActivityForResult(resolution, requestCode)
  }
}

object CommonStatusCodes {
  const val RESOLUTION_REQUIRED = 6
  const val CANCELED = 16
}
