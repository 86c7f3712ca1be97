/*
 * Runs a one-shot location-settings check through Play services. When the user can fix the
 * settings, it launches the resolution dialog and waits for that activity's result. A failure is
 * first classified, then turned into an action that depends on whether an Activity exists, and the
 * requester carries that action out. A phase field, shared between the Play services callbacks and
 * the activity-result callback, lets only the first completion reach onResult or onError.
 */
package com.jalderix.nitro.nitrogeolocation

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import java.util.concurrent.atomic.AtomicInteger

internal fun classifySettingsFailure(error: Exception): LocationSettingsFailureKind =
  when {
    // ResolvableApiException is tested before ApiException because it is a subclass; in the
    // reverse order RESOLVABLE could never be returned.
    error is ResolvableApiException -> LocationSettingsFailureKind.RESOLVABLE
    error !is ApiException -> LocationSettingsFailureKind.UNEXPECTED
    error.statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE ->
      LocationSettingsFailureKind.SETTINGS_CHANGE_UNAVAILABLE
    error.statusCode == CommonStatusCodes.CANCELED -> LocationSettingsFailureKind.CANCELLED
    else -> LocationSettingsFailureKind.UNEXPECTED
  }

/**
 * For example, RESOLVABLE without an Activity gives COMPLETE_ACTIVITY_MISSING, which is delivered
 * as a normal result; CANCELLED and UNEXPECTED both go to the error callback.
 */
internal fun settingsFailureAction(kind: LocationSettingsFailureKind, hasActivity: Boolean): LocationSettingsFailureAction =
  when (kind) {
    LocationSettingsFailureKind.RESOLVABLE ->
      if (hasActivity) LocationSettingsFailureAction.SHOW_RESOLUTION else LocationSettingsFailureAction.COMPLETE_ACTIVITY_MISSING
    LocationSettingsFailureKind.SETTINGS_CHANGE_UNAVAILABLE -> LocationSettingsFailureAction.COMPLETE_UNAVAILABLE
    LocationSettingsFailureKind.CANCELLED, LocationSettingsFailureKind.UNEXPECTED -> LocationSettingsFailureAction.REJECT_REQUEST
  }

/**
 * One `requestLocationSettings` call: checks the device's settings against the request built from
 * [options] through Play services' settings client and, when the user can fix them, shows the
 * resolution through the host's Activity and finishes with the user's answer. Every outcome
 * carries the provider status read after the check; unexpected failures go to [onError].
 */
internal class LocationSettingsRequester(
  private val context: ReactApplicationContext,
  private val options: LocationSettingsOptions?,
  private val onResult: (LocationSettingsResult) -> Unit,
  private val onError: (LocationError) -> Unit,
) : ActivityEventListener {
  /**
   * Each instance takes its own code, counting up from 4300, so simultaneous requests can tell
   * their activity results apart.
   */
  private val requestCode = nextRequestCode.getAndIncrement()

  /**
   * The phase is written and read from separate callbacks; volatile makes each write visible to
   * the others.
   */
  @Volatile
  private var phase = LocationSettingsRequestPhase.CHECKING

  fun start() {
    // The check uses the same parsed options as a position request, so the accuracy preset,
    // intervals and distance filter decide what counts as satisfied; alwaysShow and needBle
    // default to false.
    val request =
      LocationSettingsRequest
        .Builder()
        .addLocationRequest(buildFusedLocationRequest(parseSettingsOptions(options)))
        .setAlwaysShow(options?.alwaysShow ?: false)
        .setNeedBle(options?.needBle ?: false)
        .build()
    LocationServices
      .getSettingsClient(context)
      .checkLocationSettings(request)
      .addOnSuccessListener { complete(LocationSettingsOutcome.SATISFIED) }
      .addOnFailureListener { onFailure(it) }
  }

  private fun onFailure(error: Exception) {
    val activity = context.currentActivity
    when (settingsFailureAction(classifySettingsFailure(error), activity != null)) {
      // SHOW_RESOLUTION only arises from RESOLVABLE with an Activity present, so the cast and the
      // non-null assertion hold.
      LocationSettingsFailureAction.SHOW_RESOLUTION -> showResolution(error as ResolvableApiException, activity!!)
      LocationSettingsFailureAction.COMPLETE_UNAVAILABLE -> complete(LocationSettingsOutcome.UNAVAILABLE)
      LocationSettingsFailureAction.COMPLETE_ACTIVITY_MISSING -> complete(LocationSettingsOutcome.ACTIVITYMISSING)
      LocationSettingsFailureAction.REJECT_REQUEST -> fail(error)
    }
  }

  private fun showResolution(error: ResolvableApiException, activity: Activity) {
    // The phase and the listener are set before the dialog launches, so a result that arrives at
    // once is not missed; if the launch throws, the listener is removed before failing.
    phase = LocationSettingsRequestPhase.AWAITING_RESOLUTION
    context.addActivityEventListener(this)
    try {
      error.startResolutionForResult(activity, requestCode)
    } catch (failure: Exception) {
      context.removeActivityEventListener(this)
      fail(failure)
    }
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    // Results with another request code, or any that arrive when no dialog is awaited (for
    // instance after completion), are ignored.
    if (requestCode != this.requestCode || phase != LocationSettingsRequestPhase.AWAITING_RESOLUTION) return
    context.removeActivityEventListener(this)
    // Any result code other than RESULT_OK is reported as CANCELLED, not as an error.
    complete(if (resultCode == Activity.RESULT_OK) LocationSettingsOutcome.SATISFIED else LocationSettingsOutcome.CANCELLED)
  }

  /**
   * The single gate for completion: the first caller moves the phase to COMPLETING and gets true,
   * and every later caller gets false, so at most one callback fires.
   */
  private fun finish(): Boolean =
    synchronized(this) {
      if (phase == LocationSettingsRequestPhase.COMPLETING) return false
      phase = LocationSettingsRequestPhase.COMPLETING
      true
    }

  private fun complete(outcome: LocationSettingsOutcome) {
    // The provider status is read after the outcome, so it reflects any settings the dialog
    // changed.
    if (finish()) onResult(LocationSettingsResult(outcome, readLocationProviderStatus(context)))
  }

  private fun fail(error: Exception) {
    if (!finish()) return
    val code =
      if ((error as? ApiException)?.statusCode == ConnectionResult.SERVICE_MISSING) {
        LocationErrorCode.PLAYSERVICESUNAVAILABLE
      } else {
        LocationErrorCode.INTERNALERROR
      }
    onError(LocationError(code, error.message ?: "Location settings check failed"))
  }

  private companion object {
    val nextRequestCode = AtomicInteger(4300)
  }
}

/** The settings options as a position request's options, parsed as those are. */
private fun parseSettingsOptions(options: LocationSettingsOptions?): ParsedOptions =
  parseLocationOptions(
    LocationRequestOptions(
      timeout = null,
      maximumAge = null,
      accuracy = options?.accuracy,
      interval = options?.interval,
      fastestInterval = options?.fastestInterval,
      distanceFilter = options?.distanceFilter,
      granularity = null,
      waitForAccurateLocation = null,
      maxUpdateAge = null,
      maxUpdateDelay = null,
      maxUpdates = null,
      useSignificantChanges = null,
      activityType = null,
      pausesLocationUpdatesAutomatically = null,
      showsBackgroundLocationIndicator = null,
    ),
  )
