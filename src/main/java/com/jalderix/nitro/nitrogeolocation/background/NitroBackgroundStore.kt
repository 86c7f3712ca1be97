package com.jalderix.nitro.nitrogeolocation.background

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundEventType
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundLocation
import org.json.JSONObject

/**
 * What background tracking keeps on the device (SQLite): captured locations with their delivery
 * and sync state and their [RowProvenance], events, and registered geofences. Rows are kept in
 * insertion order (rowid); a bound drops the oldest. It is the platform [PositionQueue] the
 * uploader drains.
 */
internal class NitroBackgroundStore(context: Context) :
  SQLiteOpenHelper(context.applicationContext, "nitro_background_location.db", null, 1),
  PositionQueue {

  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(
      "CREATE TABLE $LOCATIONS (id TEXT PRIMARY KEY, created_at INTEGER NOT NULL, fix_wall_ms REAL NOT NULL, " +
        "latitude REAL NOT NULL, longitude REAL NOT NULL, accuracy REAL NOT NULL, heading REAL, speed REAL, " +
        "mocked INTEGER NOT NULL, body TEXT NOT NULL, delivered INTEGER NOT NULL DEFAULT 0, " +
        "synced INTEGER NOT NULL DEFAULT 0, subject TEXT NOT NULL, elapsed_realtime_nanos INTEGER NOT NULL, " +
        "boot_count INTEGER)",
    )
    db.execSQL(
      "CREATE TABLE $EVENTS (id TEXT PRIMARY KEY, created_at INTEGER NOT NULL, type TEXT NOT NULL, " +
        "timestamp REAL NOT NULL, body TEXT NOT NULL, delivered INTEGER NOT NULL DEFAULT 0)",
    )
    db.execSQL("CREATE TABLE $GEOFENCES (identifier TEXT PRIMARY KEY, body TEXT NOT NULL, expires_at INTEGER)")
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

  /**
   * Stores [location] (its id is the row id), then drops the oldest rows beyond [maxStored].
   * Returns how many of the dropped rows were not synced yet.
   */
  fun insertLocation(location: BackgroundLocation, provenance: RowProvenance, maxStored: Int?): Int {
    val coords = location.coords
    val values =
      ContentValues().apply {
        put("id", location.id)
        put("created_at", System.currentTimeMillis())
        put("fix_wall_ms", location.timestamp)
        put("latitude", coords.latitude)
        put("longitude", coords.longitude)
        put("accuracy", coords.accuracy)
        put("heading", coords.heading?.asSecondOrNull())
        put("speed", coords.speed?.asSecondOrNull())
        put("mocked", if (location.mocked == true) 1 else 0)
        put("body", NitroBackgroundJson.encodeLocation(location).toString())
        put("subject", provenance.subject)
        put("elapsed_realtime_nanos", provenance.elapsedRealtimeNanos)
        put("boot_count", provenance.bootCount)
      }
    return inTransaction {
      insertOrThrow(LOCATIONS, null, values)
      trim(this, LOCATIONS, maxStored)
    }
  }

  /** Stores [envelope], then drops the oldest events beyond [maxStored]. */
  fun insertEvent(envelope: BackgroundEventEnvelope, maxStored: Int?) {
    val values =
      ContentValues().apply {
        put("id", envelope.id)
        put("created_at", System.currentTimeMillis())
        put("type", envelope.type.name)
        put("timestamp", envelope.timestamp)
        put("body", NitroBackgroundJson.encodeEnvelope(envelope).toString())
      }
    inTransaction {
      insertOrThrow(EVENTS, null, values)
      trim(this, EVENTS, maxStored)
    }
  }

  /**
   * Stored locations as JS reads them, oldest first: at most [limit] (all when null), of fixes taken
   * at or after [since] (ms) when given, of [subject] when given, leaving out delivered and synced
   * rows unless asked for.
   */
  fun storedLocations(
    limit: Double?,
    since: Double?,
    includeDelivered: Boolean,
    includeSynced: Boolean,
    subject: String? = null,
  ): List<StoredBackgroundLocation> {
    val filters =
      listOfNotNull(
        "delivered = 0".takeUnless { includeDelivered },
        "synced = 0".takeUnless { includeSynced },
        subject?.let { "subject = ?" },
      )
    return select("SELECT id, delivered, synced, created_at, body FROM $LOCATIONS", "fix_wall_ms", since, filters, listOfNotNull(subject), limit) { c ->
      val l = NitroBackgroundJson.decodeLocation(JSONObject(c.getString(4)))
      StoredBackgroundLocation(
        c.getString(0), c.getInt(1) != 0, c.getInt(2) != 0, c.getLong(3).toDouble(), l.source, l.isFromBackground,
        l.provider, l.mocked, l.recordedAt, l.activity, l.battery, l.coords, l.timestamp,
      )
    }
  }

  /** Stored events as JS reads them, oldest first: of [types] (all when empty), otherwise as [storedLocations]. */
  fun storedEvents(types: List<BackgroundEventType>, limit: Double?, since: Double?, includeDelivered: Boolean): List<StoredBackgroundEventEnvelope> {
    val filters =
      listOfNotNull(
        "delivered = 0".takeUnless { includeDelivered },
        types.takeIf { it.isNotEmpty() }?.let { t -> "type IN (${t.joinToString(",") { "?" }})" },
      )
    return select("SELECT id, delivered, created_at, body FROM $EVENTS", "timestamp", since, filters, types.map { it.name }, limit) { c ->
      val delivered = c.getInt(1) != 0
      val event = NitroBackgroundJson.decodeEnvelope(JSONObject(c.getString(3))).copy(deliveredToJS = delivered)
      StoredBackgroundEventEnvelope(event, c.getLong(2).toDouble(), c.getString(0), event.type, event.timestamp, delivered)
    }
  }

  fun markLocationsDelivered(ids: List<String>) = markDelivered(LOCATIONS, ids)

  fun markEventsDelivered(ids: List<String>) = markDelivered(EVENTS, ids)

  /** Deletes the stored locations [ids], or all of them when null. */
  fun clearLocations(ids: List<String>?) {
    if (ids == null) writableDatabase.delete(LOCATIONS, null, null) else deleteLocations(ids)
  }

  /** Deletes the stored events [ids], or all of them when null. */
  fun clearEvents(ids: List<String>?) {
    if (ids == null) writableDatabase.delete(EVENTS, null, null) else forChunks(ids) { chunk, marks -> delete(EVENTS, "id IN ($marks)", chunk) }
  }

  /** Empties every table: locations, events and geofences. */
  fun clearAll() {
    inTransaction { listOf(LOCATIONS, EVENTS, GEOFENCES).forEach { delete(it, null, null) } }
  }

  private fun markDelivered(table: String, ids: List<String>) {
    forChunks(ids) { chunk, marks -> update(table, ContentValues().apply { put("delivered", 1) }, "id IN ($marks)", chunk) }
  }

  /** [sql] with the [filters] (their values in [args]) and [since] on [timeColumn], in rowid order, up to [limit]. */
  private fun <T> select(
    sql: String,
    timeColumn: String,
    since: Double?,
    filters: List<String>,
    args: List<String>,
    limit: Double?,
    row: (Cursor) -> T,
  ): List<T> {
    val all = filters + listOfNotNull(since?.let { "$timeColumn >= ?" })
    val where = if (all.isEmpty()) "" else all.joinToString(" AND ", " WHERE ")
    val values = args + listOfNotNull(since?.toString()) + (limit?.toLong() ?: -1L).toString()
    return readableDatabase.rawQuery("$sql$where ORDER BY rowid LIMIT ?", values.toTypedArray()).use { c ->
      buildList { while (c.moveToNext()) add(row(c)) }
    }
  }

  fun snapshot(): NitroBackgroundStoreSnapshot {
    val db = readableDatabase
    fun last(table: String): Double? =
      db.rawQuery("SELECT MAX(created_at) FROM $table", null).use {
        if (it.moveToFirst() && !it.isNull(0)) it.getLong(0).toDouble() else null
      }
    return NitroBackgroundStoreSnapshot(
      storedLocationCount = DatabaseUtils.queryNumEntries(db, LOCATIONS).toDouble(),
      storedEventCount = DatabaseUtils.queryNumEntries(db, EVENTS).toDouble(),
      lastLocationAt = last(LOCATIONS),
      lastEventAt = last(EVENTS),
      geofenceCount = DatabaseUtils.queryNumEntries(db, GEOFENCES, LIVE_GEOFENCE, now()).toDouble(),
    )
  }

  /**
   * Keeps [regions], each in place of one with its identifier; a region with an
   * `expirationDuration` is kept that long from now.
   */
  fun putGeofences(regions: List<GeofenceRegion>) {
    val now = System.currentTimeMillis()
    inTransaction {
      regions.forEach {
        val values =
          ContentValues().apply {
            put("identifier", it.identifier)
            put("body", NitroBackgroundJson.encodeGeofence(it).toString())
            put("expires_at", it.expirationDuration?.let { ms -> now + ms.toLong() })
          }
        insertWithOnConflict(GEOFENCES, null, values, SQLiteDatabase.CONFLICT_REPLACE)
      }
    }
  }

  /** The geofences kept and not expired, in the order they were added. */
  fun geofences(): List<GeofenceRegion> =
    readableDatabase.rawQuery("SELECT body FROM $GEOFENCES WHERE $LIVE_GEOFENCE ORDER BY rowid", now()).use { c ->
      buildList { while (c.moveToNext()) add(NitroBackgroundJson.decodeGeofence(JSONObject(c.getString(0)))) }
    }

  /** Drops the geofences of [identifiers]; null drops all. */
  fun deleteGeofences(identifiers: List<String>?) {
    if (identifiers == null) {
      writableDatabase.delete(GEOFENCES, null, null)
    } else {
      forChunks(identifiers) { chunk, marks -> delete(GEOFENCES, "identifier IN ($marks)", chunk) }
    }
  }

  private fun now() = arrayOf(System.currentTimeMillis().toString())

  override fun unsyncedPositionsFor(subject: String, limit: Int): List<PositionRow> =
    readableDatabase.rawQuery(
      "SELECT id, latitude, longitude, accuracy, heading, speed, mocked, fix_wall_ms, elapsed_realtime_nanos, " +
        "boot_count, subject FROM $LOCATIONS WHERE synced = 0 AND subject = ? ORDER BY rowid LIMIT ?",
      arrayOf(subject, limit.toString()),
    ).use { c ->
      buildList {
        while (c.moveToNext()) {
          add(
            PositionRow(
              id = c.getString(0),
              latitude = c.getDouble(1),
              longitude = c.getDouble(2),
              accuracy = c.getDouble(3),
              heading = if (c.isNull(4)) null else c.getDouble(4),
              speed = if (c.isNull(5)) null else c.getDouble(5),
              mocked = c.getInt(6) != 0,
              fixWallMs = c.getDouble(7),
              elapsedRealtimeNanos = c.getLong(8),
              bootCount = if (c.isNull(9)) null else c.getInt(9),
              subject = c.getString(10),
            ),
          )
        }
      }
    }

  override fun markSynced(ids: Array<String>) {
    forChunks(ids.toList()) { chunk, marks ->
      val values = ContentValues().apply { put("synced", 1) }
      update(LOCATIONS, values, "id IN ($marks)", chunk)
    }
  }

  override fun deleteLocations(ids: List<String>): Int =
    forChunks(ids) { chunk, marks -> delete(LOCATIONS, "id IN ($marks)", chunk) }

  /** Runs [block] on [ids] in chunks under SQLite's parameter limit, in one transaction; sums the counts. */
  private fun forChunks(ids: List<String>, block: SQLiteDatabase.(Array<String>, String) -> Int): Int =
    inTransaction {
      ids.chunked(500).sumOf { chunk -> block(chunk.toTypedArray(), chunk.joinToString(",") { "?" }) }
    }

  private fun <T> inTransaction(block: SQLiteDatabase.() -> T): T {
    val db = writableDatabase
    db.beginTransaction()
    try {
      return db.block().also { db.setTransactionSuccessful() }
    } finally {
      db.endTransaction()
    }
  }

  /** Drops the oldest rows of [table] beyond [max]; returns how many dropped location rows were unsynced. */
  private fun trim(db: SQLiteDatabase, table: String, max: Int?): Int {
    if (max == null) return 0
    val excess = DatabaseUtils.queryNumEntries(db, table) - max
    if (excess <= 0) return 0
    val oldest = "SELECT rowid FROM $table ORDER BY rowid LIMIT ?"
    val args = arrayOf(excess.toString())
    val unsynced =
      if (table == LOCATIONS) {
        DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM $LOCATIONS WHERE synced = 0 AND rowid IN ($oldest)", args)
      } else {
        0L
      }
    db.execSQL("DELETE FROM $table WHERE rowid IN ($oldest)", args)
    return unsynced.toInt()
  }

  companion object {
    const val LOCATIONS = "locations"
    const val EVENTS = "events"
    const val GEOFENCES = "geofences"
    private const val LIVE_GEOFENCE = "expires_at IS NULL OR expires_at > ?"
  }
}
