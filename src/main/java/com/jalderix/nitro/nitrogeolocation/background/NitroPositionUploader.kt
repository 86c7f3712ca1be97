package com.jalderix.nitro.nitrogeolocation.background

import android.content.Context
import android.provider.Settings
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import kotlin.random.Random

/**
 * Uploads unsynced positions to the configured endpoint.
 *
 * Every request carries the authorization read from the confirmation window right before the
 * batch is built. `age_ms` is derived from `elapsedRealtimeNanos` when the row can be attributed
 * to the current boot, and from the wall clock otherwise. Outcomes: 2xx marks exactly the sent
 * rows synced, 401/403 revoke the window and stop recording, 413 halves the batch, other 4xx
 * (except 404, 408 and 429) dead-letter the batch, and everything else backs off with jitter,
 * never past the window's remaining lifetime. Draining stops when the confirmation window lapses.
 *
 * The body is rebuilt from storage on every attempt.
 *
 * All mutable state lives in the [PositionQueue] and the counters. Every blocking primitive
 * ([transport], [wakeLock], [sleeper]) is injected.
 */
class NitroPositionUploader(
  private val store: PositionQueue,
  private val window: NitroTrackingWindow,
  private val transport: PositionTransport,
  private val wakeLock: UploadWakeLock,
  private val counters: NitroTrackingCounters,
  private val clock: UploadClock,
  private val sleeper: (Long) -> Unit = { Thread.sleep(it) },
  private val random: Random = Random.Default,
  /** Fired once on a 401/403 with the refusing status. */
  private val onRefused: (Int) -> Unit,
  /** Fired when draining stopped because no confirmation window was open. */
  private val onWindowClosed: () -> Unit,
) {

  /** Why a drain stopped. */
  enum class Stop {
    /** Queue empty: nothing left unsynced for the window's subject. */
    IDLE,

    /** The confirmation window lapsed, or a back-off would have outlasted it. */
    WINDOW_CLOSED,

    /** A 401/403 revoked the window — recording must stop. */
    REFUSED,
  }

  /**
   * @property stop    why the drain stopped.
   * @property deliveredIds ids marked synced after a 2xx answer.
   * @property deadLetteredIds ids a 4xx refused permanently; removed from the store and counted.
   * @property lastStatus the status of the last transport answer, if any.
   * @property lastError the last transport or HTTP error, cleared by a 2xx answer.
   */
  data class DrainResult(
    val stop: Stop,
    val deliveredIds: List<String>,
    val deadLetteredIds: List<String>,
    val lastStatus: Int?,
    val lastError: String?,
  )

  /**
   * Drains the unsynced queue in batches of at most [maxBatch] until the queue is empty, the
   * confirmation window lapses, or the upload is refused.
   *
   * Blocking: posts run inside a held [UploadWakeLock] and back-off sleeps do not. Call from the
   * off-main worker only.
   */
  fun drain(url: String, maxBatch: Int): DrainResult {
    /**
     * A zero or negative cap throws IllegalArgumentException before the window or the store is
     * touched.
     */
    require(maxBatch > 0) { "a batch holds at least one position" }

    /**
     * Only ever shrinks within one drain, halved on each 413, for example 50, 25, 12, 6, 3, 1; the
     * next drain starts again from maxBatch.
     */
    var batchCap = maxBatch
    // Consecutive failed attempts since the last successful upload; drives the back-off.
    var failures = 0
    var lastStatus: Int? = null
    var lastError: String? = null
    val delivered = mutableListOf<String>()
    val doomed = mutableListOf<String>()

    while (true) {
      // The credential read here authorizes the request for this batch.
      val credential = window.credentialIfOpen()
      // Read again on every pass, so a revoke or lapse between batches stops the loop before the
      // next post.
      if (credential == null) {
        onWindowClosed()
        return DrainResult(Stop.WINDOW_CLOSED, delivered, doomed, lastStatus, lastError)
      }

      // Only rows of the credential's subject are fetched, so no row is sent under another
      // subject's authorization.
      val batch = store.unsyncedPositionsFor(credential.subject, batchCap)
      if (batch.isEmpty()) {
        return DrainResult(Stop.IDLE, delivered, doomed, lastStatus, lastError)
      }

      // Ids of exactly the rows sent; only these are marked synced on a 2xx.
      val sentIds = batch.map { it.id }

      // The body is rebuilt from storage on every attempt, with age_ms computed at send time.
      val attempt: TransportResponse? = try {
        // The lock is held for 15000 + 5000 = 20000 ms. The body is built inside it, so age_ms is
        // taken right before the post. Back-off sleeps run outside it.
        wakeLock.holding(ATTEMPT_TIMEOUT_MS + WAKE_LOCK_MARGIN_MS) {
          val body = positionBatchBody(
            rows = batch,
            nowElapsedNanos = clock.elapsedRealtimeNanos(),
            nowWallMs = clock.currentTimeMillis(),
            currentBoot = clock.bootCount(),
          )
          transport.post(
            url = url,
            authorization = credential.authorization,
            body = body,
            timeoutMs = ATTEMPT_TIMEOUT_MS,
          )
        }
      } catch (error: IOException) {
        // Only IOException is caught here; any other exception leaves drain. A null message falls
        // back to the class name, such as SocketTimeoutException.
        lastError = error.message ?: error.javaClass.simpleName
        null
      }
      // A transport error keeps the status of the previous answer.
      if (attempt != null) lastStatus = attempt.status

      when {
        attempt == null -> Unit // transport error: back off below

        attempt.status in 200..299 -> {
          // Marks the ids that were sent rather than querying again, so rows stored during the
          // post stay unsynced.
          store.markSynced(sentIds.toTypedArray())
          delivered.addAll(sentIds)
          lastError = null
          failures = 0
          continue
        }

        attempt.status == 401 || attempt.status == 403 -> {
          // Revoked before onRefused runs, so the callback sees the window closed; the rows sent
          // are kept, not deleted.
          window.revoke()
          counters.add(NitroTrackingCounters.Counter.UPLOAD_REFUSED)
          NitroGeoLog.w(
            "position upload refused ${attempt.status}: the session is no longer valid; " +
              "recording stops and ${sentIds.size} row(s) stay on the device",
          )
          onRefused(attempt.status)
          return DrainResult(Stop.REFUSED, delivered, doomed, lastStatus, lastError)
        }

        // The size guard lets a one-row 413 fall through to dead-lettering. Halving uses the rows
        // actually fetched, so a cap of 50 with 10 queued rows becomes 5. No back-off and no
        // failure are counted.
        attempt.status == 413 && batch.size > 1 -> {
          // A body over the server limit will not get smaller by being sent again unchanged.
          batchCap = (batch.size / 2).coerceAtLeast(1)
          counters.add(NitroTrackingCounters.Counter.BATCH_HALVED_ON_413)
          NitroGeoLog.w("position upload refused 413 for ${batch.size} position(s); halving the batch to $batchCap")
          continue
        }

        attempt.status in 400..499 &&
          attempt.status !in RETRIED_4XX -> {
          // Permanent refusal (including 413 for a single row): the batch is dead-lettered
          // rather than retried forever, and the loss is counted.
          val removed = store.deleteLocations(sentIds)
          doomed.addAll(sentIds)
          counters.add(NitroTrackingCounters.Counter.DEAD_LETTERED, removed)
          NitroGeoLog.e(
            "position upload refused ${attempt.status}: dead-lettered $removed position(s); a body " +
              "rt cannot read will not become readable",
          )
          continue
        }

        else -> Unit // 404, 408, 429 and non-4xx failures: back off below
      }

      // Status answers record "HTTP <status>"; transport errors keep the exception message set
      // above.
      if (attempt != null) lastError = "HTTP ${attempt.status}"
      // Post-increment, so the first failure after a success passes 0.
      val attemptsSoFar = failures++ // 0-based since the last success
      val delayMs = backoffDelayMs(attemptsSoFar, attempt?.retryAfterMs)

      // Never sleep past the window.
      val remainingMs = window.remainingMs()
      // A delay equal to the time left also stops the drain. This return does not call
      // onWindowClosed.
      if (delayMs >= remainingMs) {
        NitroGeoLog.w("position upload back-off of $delayMs ms would outlast the confirmation window; not retrying")
        return DrainResult(Stop.WINDOW_CLOSED, delivered, doomed, lastStatus, lastError)
      }
      sleeper(delayMs)
    }
  }

  /**
   * Capped exponential back-off plus up to a second of random jitter, or the server's
   * `Retry-After` when it asks for longer.
   */
  internal fun backoffDelayMs(failures: Int, retryAfterMs: Long?): Long {
    val exponential = backoffBaseDelayMs(failures, BASE_BACKOFF_MS, MAX_BACKOFF_MS)
    // Jitter: uniform in [0, 1000) ms on top of the exponential term.
    val jittered = exponential + random.nextLong(1000L)
    // Retry-After wins only when longer. With an exponential term of 4000 and jitter of 350, the
    // delay is 4350; a Retry-After of 10000 gives 10000, and one of 2000 is ignored.
    return if (retryAfterMs != null && retryAfterMs > jittered) retryAfterMs else jittered
  }

  companion object {
    /** First retry delay; doubled per consecutive failed attempt. */
    const val BASE_BACKOFF_MS = 1_000L

    /** Cap for the exponential term (jitter and `Retry-After` may exceed it). */
    const val MAX_BACKOFF_MS = 30_000L

    /** Transport timeout for one attempt. */
    const val ATTEMPT_TIMEOUT_MS = 15_000

    /** The only 4xx responses that are retried with back-off instead of dead-lettered. */
    val RETRIED_4XX: Set<Int> = setOf(404, 408, 429)

    /** Headroom on top of the attempt timeout for the wake lock, so it cannot expire mid-post. */
    const val WAKE_LOCK_MARGIN_MS = 5_000L
  }
}

/**
 * Builds the JSON upload body: one element per row under `positions`. Out-of-range headings and
 * speeds travel as null, and `stationary` always travels false.
 */
internal fun positionBatchBody(
  rows: List<PositionRow>,
  nowElapsedNanos: Long,
  nowWallMs: Long,
  currentBoot: Int?,
): String {
  val array = JSONArray()
  rows.forEach { row ->
    array.put(
      JSONObject()
        .put("lat", row.latitude)
        .put("lon", row.longitude)
        .put("acc_m", row.accuracy)
        .put("heading_deg", row.heading?.takeIf { it >= 0.0 && it < 360.0 } ?: JSONObject.NULL)
        .put("speed_mps", row.speed?.takeIf { it.isFinite() && it >= 0.0 } ?: JSONObject.NULL)
        .put("age_ms", ageMsOf(row, nowElapsedNanos, nowWallMs, currentBoot))
        .put("uuid", row.id)
        .put("stationary", false)
        .put("mock", row.mocked),
    )
  }
  // Empty rows give {"positions":[]}.
  return JSONObject().put("positions", array).toString()
}

/**
 * Age of a fix in ms (never negative). The monotonic clock is used when the row is from the
 * current boot; otherwise the age falls back to the wall clock.
 */
internal fun ageMsOf(
  row: PositionRow,
  nowElapsedNanos: Long,
  nowWallMs: Long,
  currentBoot: Int?,
): Long {
  val fix = row.elapsedRealtimeNanos
  // Known boot counts decide on their own. Without them, a fix later than the current monotonic
  // clock is treated as coming from an earlier boot.
  val sameBoot = when {
    fix == null -> false
    row.bootCount != null && currentBoot != null -> row.bootCount == currentBoot
    // Boot unknown: a reading from this boot cannot be later than the current monotonic clock.
    else -> fix <= nowElapsedNanos
  }
  return if (sameBoot && fix != null) {
    ((nowElapsedNanos - fix) / 1_000_000L).coerceAtLeast(0)
  } else {
    (nowWallMs - row.fixWallMs.toLong()).coerceAtLeast(0)
  }
}

/** The device boot counter, or null when it cannot be read. */
internal fun readBootCount(context: Context): Int? = runCatching {
  // getInt without a default throws when the setting is absent; runCatching turns that, or any
  // other failure, into null.
  Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
}.getOrNull()
