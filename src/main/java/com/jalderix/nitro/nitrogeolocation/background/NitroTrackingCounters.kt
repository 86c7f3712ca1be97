package com.jalderix.nitro.nitrogeolocation.background

import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Persistent counters for the silent-failure paths of background tracking, kept in
 * [SharedPreferences]. They never carry coordinates, a uuid, or a credential.
 */
class NitroTrackingCounters(private val prefs: SharedPreferences) {

  /**
   * The keys are the stored preference names, so changing one orphans its count. Renaming a
   * constant changes the names in toJson.
   */
  enum class Counter(val key: String) {
    /** Unsynced rows dropped at the storage bound. */
    UNSYNCED_DROPPED_AT_BOUND("m115dUnsyncedDroppedAtBound"),

    /** Rows a 4xx refused permanently; dead-lettered rather than retried forever. */
    DEAD_LETTERED("m115dDeadLettered"),

    /** 413 responses answered by halving the upload batch. */
    BATCH_HALVED_ON_413("m115dBatchHalvedOn413"),

    /** 401/403 upload refusals: the window was revoked and recording stopped. */
    UPLOAD_REFUSED("m115dUploadRefused"),

    /** Rows removed because they belonged to another subject. */
    OTHER_SUBJECT_DELETED("m115dOtherSubjectDeleted"),

    /** An event was emitted with no live listener. */
    EVENT_WITHOUT_LISTENER("m115dEventWithoutListener"),

    /** A fix arrived with no window open. */
    FIX_OUTSIDE_WINDOW("m115dFixOutsideWindow"),
  }

  /**
   * Adds [amount] to [counter]; non-positive amounts are ignored. The lock makes the
   * read-modify-write atomic across threads.
   */
  fun add(counter: Counter, amount: Int = 1) {
    // A dead-letter that removed nothing leaves the counter unchanged.
    if (amount <= 0) return
    synchronized(this) {
      // apply() writes to disk asynchronously but updates memory at once, so the next read inside
      // the lock sees the new value. The lock only covers callers that share this instance.
      prefs.edit().putLong(counter.key, prefs.getLong(counter.key, 0) + amount).apply()
    }
  }

  /**
   * A counter never written reads 0.
   */
  fun get(counter: Counter): Long = prefs.getLong(counter.key, 0)

  /** Every counter's value, keyed by the counter's enum name. */
  fun toJson(): JSONObject =
    JSONObject().apply { Counter.values().forEach { put(it.name, get(it)) } }
}
