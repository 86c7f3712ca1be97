/*
 * Tests of uploading stored fixes over HTTP. An in-process HttpServer on a loopback port records
 * each request's headers and JSON body and answers with queued statuses. Uploads depend on a
 * tracking window opened by confirmTracking with a JWT-shaped token whose subject owns the rows.
 * The tests cover the batch threshold, the Authorization header, replies of 401, 413, 422 and 503,
 * and the diagnostics counters. Sync outcomes reach the test as event results collected in syncs,
 * and nextSync waits up to ten seconds for one.
 */
package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.nitrogeolocation.*
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BackgroundUploadTest : BackgroundTestBase() {
  /**
   * Blocking queues are used because the server's handler runs on the server's own thread, not the
   * test thread.
   */
  private val syncs = LinkedBlockingQueue<BackgroundHttpSyncResult>()

  /** The server's answers in turn (status, Retry-After); 200 once none is left. */
  private val answers = LinkedBlockingQueue<Pair<Int, String?>>()
  private val requests = LinkedBlockingQueue<Pair<Headers, JSONObject>>()
  /**
   * Port 0 lets the system choose a free port, which is read back through server.address.port.
   */
  private val server =
    HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
      createContext("/positions") { exchange ->
        requests += exchange.requestHeaders to JSONObject(exchange.requestBody.readBytes().decodeToString())
        val (status, retryAfter) = answers.poll() ?: (200 to null)
        retryAfter?.let { exchange.responseHeaders.add("Retry-After", it) }
        // A length of -1 sends no response body.
        exchange.sendResponseHeaders(status, -1)
        exchange.close()
      }
      start()
    }

  /**
   * Stops the server at once after each test, which frees the port.
   */
  @After
  fun stopServer() = server.stop(0)

  /**
   * Besides the zero fourth field, only the last argument is set: sync options pointing at this
   * server's /positions path, with optional headers and batch threshold.
   */
  private fun syncOptions(threshold: Double? = null, headers: Map<String, String>? = null) =
    BackgroundLocationOptions(
      null, null, null, 0.0, null, null, null, null, null, null, null, null, null, null, null, null, null,
      BackgroundHttpSyncOptions(
        "http://127.0.0.1:${server.address.port}/positions", null, headers, null, null, threshold, null, null, null, null, null,
      ),
    )

  /**
   * The added listener keeps only events that carry a sync result. start then adds its own
   * listeners as well.
   */
  private fun track(options: BackgroundLocationOptions = syncOptions()) {
    hybrid.addBackgroundEventListener { event -> event.result?.let { syncs += it } }
    start(options)
  }


  /** A made-up JWT-shaped token whose payload names [subject] (none when null). */
  private fun token(subject: String?) =
    listOf("""{"alg":"none"}""", JSONObject().put("sub", subject).toString(), "signature")
      .joinToString(".") { Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray()) }

  private fun confirm(subject: String, onTripMs: Double = 0.0) = hybrid.confirmTracking("on_trip", token(subject), onTripMs, 0.0).await()

  private fun nextSync() = checkNotNull(syncs.poll(10, TimeUnit.SECONDS)) { "no HTTPSYNC event" }

  private fun diagnostics() = JSONObject(hybrid.getTrackingDiagnostics().await())

  /**
   * getLong throws if the diagnostics lack a counter with that name.
   */
  private fun counter(name: String) = diagnostics().getJSONObject("counters").getLong(name)

  private fun ids(result: BackgroundHttpSyncResult) = result.syncedLocationIds.toList()

  /**
   * For each recorded request, lists the uuid of every entry in its positions array, in send
   * order.
   */
  private fun sentIds() = requests.map { (_, body) -> body.getJSONArray("positions").let { p -> List(p.length()) { p.getJSONObject(it).getString("uuid") } } }

  @Test
  fun confirmedRunUploadsItsFixesWithTheTokenOnceTheThresholdIsReached() {
    // With threshold 2, the first fix sends nothing. The second triggers one request holding both
    // fixes, oldest first.
    track(syncOptions(threshold = 2.0, headers = mapOf("X-Fleet" to "7")))
    confirm("driver-1")
    fix(52.5)
    assertTrue(requests.isEmpty())
    fix(52.6)
    val result = nextSync()
    val (headers, body) = requests.single()
    // The token is sent as a bearer token, and the custom header passes through unchanged.
    assertEquals("Bearer ${token("driver-1")}", headers.getFirst("Authorization"))
    assertEquals("7", headers.getFirst("X-Fleet"))
    assertEquals(listOf(got.map { it.id }), sentIds())
    assertEquals(52.6, body.getJSONArray("positions").getJSONObject(1).getDouble("lat"), 0.0)
    assertEquals(BackgroundHttpSyncResult(true, 200.0, got.mapNotNull { it.id }.toTypedArray(), emptyArray(), null), result)
    // A manual sync afterwards finds nothing left, so no second request is made.
    assertEquals(emptyList<String>(), ids(hybrid.syncStoredLocations().await()!!))
    assertEquals(1, requests.size)
  }

  @Test
  fun confirmationOpensTheWindowUntilRevokedAndRefusesUnknownModesAndSubjectlessTokens() {
    // Before any confirmation a manual sync returns null. An unknown mode or a token without sub
    // is refused.
    assertNull(hybrid.syncStoredLocations().await())
    assertThrows(IllegalArgumentException::class.java) { hybrid.confirmTracking("driving", token("d"), 0.0, 0.0).await() }
    assertThrows(IllegalArgumentException::class.java) { hybrid.confirmTracking("on_trip", token(null), 0.0, 0.0).await() }
    // An available window given -1 as its last argument reports the default off-trip length as its
    // remaining time.
    hybrid.confirmTracking("available", token("d"), 0.0, -1.0).await()
    val text = hybrid.getTrackingDiagnostics().await()
    // The raw token must never appear in the diagnostics text.
    assertFalse(text.contains(token("d")))
    val window = JSONObject(text).getJSONObject("window")
    assertTrue(window.getBoolean("open"))
    assertEquals(NitroTrackingWindow.DEFAULT_OFF_TRIP_WINDOW_MS, window.getLong("remainingMs"))
    hybrid.revokeTracking().await()
    assertEquals(0L, diagnostics().getJSONObject("window").getLong("remainingMs"))
  }

  @Test
  fun nothingIsUploadedWithoutAWindowOrAfterRevoke() {
    track()
    fix(1.0)
    confirm("d")
    hybrid.revokeTracking().await()
    // One fix before confirming and one after revoking both fall outside a window, so the counter
    // reads 2.
    fix(2.0)
    assertEquals(2L, counter("FIX_OUTSIDE_WINDOW"))
    // A manual sync then fails with that reason and sends nothing.
    val result = hybrid.syncStoredLocations().await()!!
    assertEquals(BackgroundHttpSyncResult(false, null, emptyArray(), emptyArray(), "no tracking window is open"), result)
    assertTrue(requests.isEmpty())
  }

  @Test
  fun aNewSubjectRemovesTheRowsOfOthersAndRowsOfNoSubjectAreNeverSent() {
    track(syncOptions(threshold = 2.0))
    // Fix 1.0 belongs to a, and fix 2.0 arrives with no window and so has no subject. Confirming b
    // deletes a's row, and fix 3.0 belongs to b.
    confirm("a")
    fix(1.0)
    hybrid.revokeTracking().await()
    fix(2.0)
    confirm("b")
    assertEquals(1L, counter("OTHER_SUBJECT_DELETED"))
    fix(3.0)
    // Only b's row is sent. The subjectless row and b's row stay stored, which makes the count 2.
    assertEquals(listOf(got[2].id), ids(hybrid.syncStoredLocations().await()!!))
    assertEquals(listOf(listOf(got[2].id)), sentIds())
    assertEquals(2.0, hybrid.getBackgroundLocationStatus().await().storedLocationCount, 0.0)
  }

  @Test
  fun refusalRevokesTheWindowAndStopsTheRun() {
    track()
    confirm("d")
    // A 401 reply gives a failed result with that status. It closes the window, counts
    // UPLOAD_REFUSED and moves the run to STOPPING.
    answers += 401 to null
    fix(1.0)
    val result = nextSync()
    assertEquals(401.0, result.statusCode)
    assertFalse(result.success)
    assertEquals(BackgroundLocationState.STOPPING, hybrid.getBackgroundLocationStatus().await().state)
    assertFalse(diagnostics().getJSONObject("window").getBoolean("open"))
    assertEquals(1L, counter("UPLOAD_REFUSED"))
  }

  @Test
  fun tooLargeHalvesTheBatchAndAnotherClientErrorDeadLetters() {
    track(syncOptions(threshold = 3.0))
    confirm("d")
    // With threshold 3, the first batch of three gets a 413. The tests expect it to be resent as
    // single rows, with request sizes 3, 1, 1, 1, and all three reported synced.
    answers += 413 to null
    repeat(3) { fix(it.toDouble()) }
    assertEquals(got.map { it.id }, ids(nextSync()))
    assertEquals(listOf(3, 1, 1, 1), sentIds().map { it.size })
    assertEquals(1L, counter("BATCH_HALVED_ON_413"))
    // A 422 on the next batch marks all three of its rows failed and dead-lettered, and the store
    // still counts three rows.
    answers += 422 to null
    repeat(3) { fix(it.toDouble()) }
    val doomed = nextSync()
    assertEquals(got.drop(3).map { it.id }, doomed.failedLocationIds.toList())
    assertFalse(doomed.success)
    assertEquals(3L, counter("DEAD_LETTERED"))
    assertEquals(3.0, hybrid.getBackgroundLocationStatus().await().storedLocationCount, 0.0)
  }

  @Test
  fun serverErrorsAreRetriedOnlyWhileTheWindowLasts() {
    track()
    // The window lasts three seconds. A 503 without Retry-After is retried, and the second request
    // succeeds.
    confirm("d", onTripMs = 3_000.0)
    answers += 503 to null
    fix(1.0)
    assertEquals(listOf(got[0].id), ids(nextSync()))
    assertEquals(2, requests.size)
    // After the window is renewed, a 503 asking to wait 60 seconds, longer than the window, gives
    // up after one request with an "HTTP 503" result.
    confirm("d", onTripMs = 3_000.0)
    answers += 503 to "60"
    fix(2.0)
    val gaveUp = nextSync()
    assertEquals(BackgroundHttpSyncResult(false, 503.0, emptyArray(), emptyArray(), "HTTP 503"), gaveUp)
    assertEquals(3, requests.size)
  }
}
