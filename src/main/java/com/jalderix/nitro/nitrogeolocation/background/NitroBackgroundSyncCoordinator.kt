package com.jalderix.nitro.nitrogeolocation.background

import android.os.SystemClock
import com.jalderix.nitro.core.Promise
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncResult
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Uploads the stored fixes of the tracking window's subject: after captures ([scheduleAfterCapture])
 * and on demand ([syncNow]), one [NitroPositionUploader.drain] at a time on one worker thread. Each
 * drain's outcome is an HTTPSYNC event (its failed ids are the dead-lettered ones); a refusal
 * (401/403) ends the tracking run.
 *
 * Of the configured `sync` options it honours `url`; `headers` (sent with every request);
 * `batchSize` (the uploader's largest batch, [DEFAULT_BATCH_SIZE] when absent or below 1);
 * `syncThreshold` (an automatic sync waits until that many rows of the subject are unsynced,
 * default 1); `syncInterval` (ms on the uptime clock from one automatic sync's start to the next,
 * default 0) and `autoClear` (rows the server took are removed from the store). `method`, `batch`,
 * `retry`, `maxRetries` and `bodyTemplate` are not: the uploader POSTs the body it builds, in
 * batches, and owns its retry policy.
 */
internal class NitroBackgroundSyncCoordinator(private val controller: NitroBackgroundLocationController) {
  private val isActiveRegistration = ActiveLocationRegistrationReference(controller)
  private val admission = NitroBackgroundSyncAdmission()
  private val worker =
    ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) { Thread(it, "NitroGeolocation-upload") }
      .apply { allowCoreThreadTimeOut(true) }

  /** Held from an automatic sync's admission until its drain has ended. */
  private val reserved = AtomicBoolean(false)

  @Volatile
  private var lastAutomaticStart: Long? = null

  /**
   * After fixes of the run [outboxGeneration] were stored: admits an automatic sync when the
   * thresholds allow and none is pending, then drains on the worker unless the registration or the
   * configuration changed in between.
   */
  fun scheduleAfterCapture(syncGeneration: Long, registrationGeneration: Long, outboxGeneration: Long) {
    val batch = admission.reserve({ waitingBatch(outboxGeneration) }, { reserved.compareAndSet(false, true) }) ?: return
    lastAutomaticStart = SystemClock.elapsedRealtime()
    worker.execute {
      try {
        if (batch.configRevision == controller.configRevision && isActiveRegistration(syncGeneration, registrationGeneration)) {
          NitroGeoLog.d { "syncing after ${batch.locations.size} waiting location(s) of run ${batch.runGeneration}" }
          runCatching { drain(batch.sync, batch.runGeneration) { reserved.set(false) } }
        }
      } finally {
        reserved.set(false)
      }
    }
  }

  /** Drains now (after any drain under way); null when no `sync` is configured. */
  fun syncNow(): Promise<BackgroundHttpSyncResult?> {
    val sync = controller.configuration()?.sync ?: return Promise.resolved(null)
    val promise = Promise<BackgroundHttpSyncResult?>()
    worker.execute {
      runCatching { drain(sync, controller.registrations.currentServiceGeneration()) }
        .onSuccess { promise.resolve(it) }
        .onFailure { promise.reject(it) }
    }
    return promise
  }

  /** The unsynced rows of the window's subject when they are enough for an automatic sync, else null. */
  private fun waitingBatch(runGeneration: Long): NitroBackgroundSyncBatch? {
    val revision = controller.configRevision
    val sync = controller.configuration()?.sync ?: return null
    val subject = controller.trackingWindow.credentialIfOpen()?.subject ?: return null
    val last = lastAutomaticStart
    if (last != null && SystemClock.elapsedRealtime() - last < (sync.syncInterval ?: 0.0)) return null
    val threshold = sync.syncThreshold?.toInt()?.coerceAtLeast(1) ?: 1
    val waiting = controller.store.storedLocations(threshold.toDouble(), null, includeDelivered = true, includeSynced = false, subject = subject)
    if (waiting.size < threshold) return null
    return NitroBackgroundSyncBatch(runGeneration, revision, sync, waiting.toTypedArray())
  }

  /**
   * One drain on the calling thread; its outcome is an HTTPSYNC event of [generation] and the
   * answer. [beforeEvent] runs just before the event, so that captures its listeners see can sync.
   */
  private fun drain(sync: BackgroundHttpSyncOptions, generation: Long, beforeEvent: () -> Unit = {}): BackgroundHttpSyncResult {
    val context = controller.context
    val uploader =
      NitroPositionUploader(
        store = controller.store,
        window = controller.trackingWindow,
        transport = HttpPositionTransport(sync.headers.orEmpty()),
        wakeLock = AndroidUploadWakeLock(context),
        counters = controller.counters,
        clock = AndroidUploadClock(context),
        onRefused = { controller.stop() },
        onWindowClosed = { NitroGeoLog.d { "no tracking window is open: nothing is uploaded" } },
      )
    val outcome =
      try {
        uploader.drain(sync.url, sync.batchSize?.toInt()?.takeIf { it > 0 } ?: DEFAULT_BATCH_SIZE)
      } catch (error: RuntimeException) {
        controller.recordError("the stored locations could not be uploaded", error, generation)
        throw error
      }
    if (sync.autoClear == true) controller.store.deleteLocations(outcome.deliveredIds)
    val error =
      when (outcome.stop) {
        NitroPositionUploader.Stop.REFUSED -> "HTTP ${outcome.lastStatus}: the upload was refused; tracking stopped"
        NitroPositionUploader.Stop.WINDOW_CLOSED -> outcome.lastError ?: "no tracking window is open"
        NitroPositionUploader.Stop.IDLE ->
          outcome.lastError
            ?: outcome.deadLetteredIds.size.takeIf { it > 0 }?.let { "$it location(s) were refused for good and removed" }
      }
    val result =
      BackgroundHttpSyncResult(
        success = outcome.stop == NitroPositionUploader.Stop.IDLE && outcome.deadLetteredIds.isEmpty(),
        statusCode = outcome.lastStatus?.toDouble(),
        syncedLocationIds = outcome.deliveredIds.toTypedArray(),
        failedLocationIds = outcome.deadLetteredIds.toTypedArray(),
        error = error,
      )
    beforeEvent()
    controller.emitEvent(controller.envelope(BackgroundEventType.HTTPSYNC).copy(result = result), generation)
    return result
  }

  companion object {
    const val DEFAULT_BATCH_SIZE = 50
  }
}
