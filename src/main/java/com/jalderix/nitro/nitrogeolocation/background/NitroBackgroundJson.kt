/*
 * Converts the background engine's options, stored records and event envelopes to org.json objects
 * and back, in encode/decode pairs that must use the same key names. Each encoder builds a
 * JSONObject by chained put calls and relies on org.json dropping a key whose value is null. Each
 * decoder reads the same keys through the helpers at the end (str, dbl, bool, enum, obj,
 * nullable), which turn a missing or JSON-null key into a Kotlin null. Nested parts reuse the same
 * pairs: options embed the activity recognition, Android and sync encoders, and an envelope embeds
 * locations, geofences, activities, sync results and provider status. Fields read with getString,
 * getDouble, getBoolean or getJSONObject are required, so a missing one makes decoding throw
 * JSONException; a stored enum name with no matching constant makes enumValueOf throw
 * IllegalArgumentException.
 */
package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.core.NullType
import com.jalderix.nitro.nitrogeolocation.ActivityRecognitionOptions
import com.jalderix.nitro.nitrogeolocation.AndroidAccuracyPreset
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.AndroidBackgroundProvider
import com.jalderix.nitro.nitrogeolocation.AndroidForegroundServiceOptions
import com.jalderix.nitro.nitrogeolocation.AndroidGranularity
import com.jalderix.nitro.nitrogeolocation.AndroidNotificationAction
import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpMethod
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncResult
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.BackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.BackgroundTrackingMode
import com.jalderix.nitro.nitrogeolocation.BatterySnapshot
import com.jalderix.nitro.nitrogeolocation.DetectedActivity
import com.jalderix.nitro.nitrogeolocation.GeofenceEvent
import com.jalderix.nitro.nitrogeolocation.GeofenceRegion
import com.jalderix.nitro.nitrogeolocation.GeofencingOptions
import com.jalderix.nitro.nitrogeolocation.GeolocationCoordinates
import com.jalderix.nitro.nitrogeolocation.IOSAccuracyPreset
import com.jalderix.nitro.nitrogeolocation.IOSBackgroundActivityType
import com.jalderix.nitro.nitrogeolocation.IOSBackgroundLocationOptions
import com.jalderix.nitro.nitrogeolocation.LocationAccuracyOptions
import com.jalderix.nitro.nitrogeolocation.LocationAuthorizationStatus
import com.jalderix.nitro.nitrogeolocation.LocationError
import com.jalderix.nitro.nitrogeolocation.LocationLifecycleEvent
import com.jalderix.nitro.nitrogeolocation.LocationProviderStatus
import com.jalderix.nitro.nitrogeolocation.LocationProviderUsed
import com.jalderix.nitro.nitrogeolocation.NotificationActionEvent
import com.jalderix.nitro.nitrogeolocation.NullableDouble
import com.jalderix.nitro.nitrogeolocation.Variant_NullType_Boolean_String_Double
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON form of what the engine keeps: the configuration and the activity recognition options
 * (SharedPreferences) and the stored locations, events and geofences (the store's `body` columns).
 * Enums travel by name; absent fields are left out.
 */
internal object NitroBackgroundJson {
  /**
   * A put with a null value leaves its key out. For example, interval = 5000.0 with granularity
   * unset writes an interval key and no granularity key, and decodeOptions then reads granularity
   * back as null.
   */
  fun encodeOptions(o: BackgroundLocationOptions): JSONObject =
    JSONObject()
      .put("trackingMode", o.trackingMode?.name)
      .put("accuracy", o.accuracy?.let { JSONObject().put("android", it.android?.name).put("ios", it.ios?.name) })
      .put("granularity", o.granularity?.name)
      .put("interval", o.interval)
      .put("fastestInterval", o.fastestInterval)
      .put("distanceFilter", o.distanceFilter)
      .put("maxUpdateDelay", o.maxUpdateDelay)
      .put("waitForAccurateLocation", o.waitForAccurateLocation)
      .put("persist", o.persist)
      .put("maxStoredLocations", o.maxStoredLocations)
      .put("maxStoredEvents", o.maxStoredEvents)
      .put("stopOnTerminate", o.stopOnTerminate)
      .put("startOnBoot", o.startOnBoot)
      .put("android", o.android?.let { encodeAndroid(it) })
      .put("ios", o.ios?.let {
        // The iOS settings are written key by key as well, so decodeOptions can rebuild the same
        // IOSBackgroundLocationOptions.
        JSONObject()
          .put("activityType", it.activityType?.name)
          .put("pausesLocationUpdatesAutomatically", it.pausesLocationUpdatesAutomatically)
          .put("showsBackgroundLocationIndicator", it.showsBackgroundLocationIndicator)
          .put("useSignificantChanges", it.useSignificantChanges)
          .put("deferredUpdatesDistance", it.deferredUpdatesDistance)
          .put("deferredUpdatesInterval", it.deferredUpdatesInterval)
      })
      .put("geofencing", o.geofencing?.let {
        // initialTrigger is written as a JSON array of enum names. A null list leaves the key out,
        // while an empty list is stored as [] and decodes back to an empty array.
        JSONObject()
          .put("initialTrigger", it.initialTrigger?.let { t -> JSONArray(t.map { e -> e.name }) })
          .put("notificationResponsiveness", it.notificationResponsiveness)
      })
      .put("activityRecognition", o.activityRecognition?.let { encodeActivityOptions(it) })
      .put("sync", o.sync?.let { encodeSync(it) })

  /**
   * Every top-level key is read through the null-tolerant helpers, so a missing or JSON-null key
   * gives a null field. The key names must match encodeOptions exactly, or a field comes back null
   * without any error. Only the nested android object has required inner fields (see
   * decodeAndroid).
   */
  fun decodeOptions(j: JSONObject): BackgroundLocationOptions =
    BackgroundLocationOptions(
      trackingMode = j.enum<BackgroundTrackingMode>("trackingMode"),
      accuracy = j.obj("accuracy")?.let { LocationAccuracyOptions(it.enum<AndroidAccuracyPreset>("android"), it.enum<IOSAccuracyPreset>("ios")) },
      granularity = j.enum<AndroidGranularity>("granularity"),
      interval = j.dbl("interval"),
      fastestInterval = j.dbl("fastestInterval"),
      distanceFilter = j.dbl("distanceFilter"),
      maxUpdateDelay = j.dbl("maxUpdateDelay"),
      waitForAccurateLocation = j.bool("waitForAccurateLocation"),
      persist = j.bool("persist"),
      maxStoredLocations = j.dbl("maxStoredLocations"),
      maxStoredEvents = j.dbl("maxStoredEvents"),
      stopOnTerminate = j.bool("stopOnTerminate"),
      startOnBoot = j.bool("startOnBoot"),
      android = j.obj("android")?.let { decodeAndroid(it) },
      ios = j.obj("ios")?.let {
        // The arguments are positional, so their order must follow IOSBackgroundLocationOptions'
        // constructor.
        IOSBackgroundLocationOptions(
          it.enum<IOSBackgroundActivityType>("activityType"),
          it.bool("pausesLocationUpdatesAutomatically"),
          it.bool("showsBackgroundLocationIndicator"),
          it.bool("useSignificantChanges"),
          it.dbl("deferredUpdatesDistance"),
          it.dbl("deferredUpdatesInterval"),
        )
      },
      geofencing = j.obj("geofencing")?.let {
        // Each stored name goes back through enumValueOf, which takes its enum type from
        // GeofencingOptions' parameter. An unknown name throws and fails the whole decode.
        GeofencingOptions(
          it.optJSONArray("initialTrigger")?.let { t -> Array(t.length()) { i -> enumValueOf(t.getString(i)) } },
          it.dbl("notificationResponsiveness"),
        )
      },
      activityRecognition = j.obj("activityRecognition")?.let { decodeActivityOptions(it) },
      sync = j.obj("sync")?.let { decodeSync(it) },
    )

  /**
   * Used both inside encodeOptions and by NitroActivityRecognition, which stores the result as a
   * string in SharedPreferences.
   */
  fun encodeActivityOptions(a: ActivityRecognitionOptions): JSONObject =
    JSONObject()
      .put("enabled", a.enabled)
      .put("interval", a.interval)
      .put("stopOnStill", a.stopOnStill)
      .put("minimumConfidence", a.minimumConfidence)

  /**
   * All four fields are optional and positional, so an empty object {} decodes to options whose
   * fields are all null.
   */
  fun decodeActivityOptions(j: JSONObject) =
    ActivityRecognitionOptions(j.bool("enabled"), j.dbl("interval"), j.bool("stopOnStill"), j.dbl("minimumConfidence"))

  /**
   * Metadata goes through encodeVariants, so a JS null value is stored as JSON null rather than
   * dropped.
   */
  fun encodeGeofence(r: GeofenceRegion): JSONObject =
    JSONObject()
      .put("identifier", r.identifier)
      .put("latitude", r.latitude)
      .put("longitude", r.longitude)
      .put("radius", r.radius)
      .put("notifyOnEntry", r.notifyOnEntry)
      .put("notifyOnExit", r.notifyOnExit)
      .put("notifyOnDwell", r.notifyOnDwell)
      .put("loiteringDelay", r.loiteringDelay)
      .put("expirationDuration", r.expirationDuration)
      .put("metadata", r.metadata?.let { encodeVariants(it) })

  /**
   * identifier, latitude, longitude and radius are required and throw JSONException when missing;
   * the other fields may be absent. The arguments follow GeofenceRegion's constructor order.
   */
  fun decodeGeofence(j: JSONObject) =
    GeofenceRegion(
      j.getString("identifier"), j.getDouble("latitude"), j.getDouble("longitude"), j.getDouble("radius"),
      j.bool("notifyOnEntry"), j.bool("notifyOnExit"), j.bool("notifyOnDwell"), j.dbl("loiteringDelay"),
      j.dbl("expirationDuration"), j.obj("metadata")?.let { decodeVariants(it) },
    )

  /**
   * foregroundService is read without a null check, so its object is always written. Its actions
   * become an array of objects, each with an id and a title.
   */
  private fun encodeAndroid(a: AndroidBackgroundLocationOptions): JSONObject {
    val f = a.foregroundService
    val service =
      JSONObject()
        .put("notificationId", f.notificationId)
        .put("notificationTitle", f.notificationTitle)
        .put("notificationText", f.notificationText)
        .put("notificationChannelId", f.notificationChannelId)
        .put("notificationChannelName", f.notificationChannelName)
        .put("notificationChannelDescription", f.notificationChannelDescription)
        .put("notificationIcon", f.notificationIcon)
        .put("notificationColor", f.notificationColor)
        .put("stopActionTitle", f.stopActionTitle)
        .put("actions", f.actions?.let { JSONArray(it.map { x -> JSONObject().put("id", x.id).put("title", x.title) }) })
    return JSONObject()
      .put("locationProvider", a.locationProvider?.name)
      .put("foregroundService", service)
      .put("requestNotificationPermission", a.requestNotificationPermission)
      .put("requestIgnoreBatteryOptimizations", a.requestIgnoreBatteryOptimizations)
  }

  private fun decodeAndroid(j: JSONObject): AndroidBackgroundLocationOptions {
    // getJSONObject throws when foregroundService is missing, which matches encodeAndroid always
    // writing it.
    val f = j.getJSONObject("foregroundService")
    // notificationTitle and notificationText are required strings. Every action element must be an
    // object with string id and title, or decoding throws. A missing actions array gives null, and
    // an empty one gives an empty array.
    val service =
      AndroidForegroundServiceOptions(
        f.dbl("notificationId"),
        f.getString("notificationTitle"),
        f.getString("notificationText"),
        f.str("notificationChannelId"),
        f.str("notificationChannelName"),
        f.str("notificationChannelDescription"),
        f.str("notificationIcon"),
        f.str("notificationColor"),
        f.str("stopActionTitle"),
        f.optJSONArray("actions")?.let { a ->
          Array(a.length()) { AndroidNotificationAction(a.getJSONObject(it).getString("id"), a.getJSONObject(it).getString("title")) }
        },
      )
    // The arguments are positional in AndroidBackgroundLocationOptions' constructor order:
    // provider, service, then the two request flags.
    return AndroidBackgroundLocationOptions(
      j.enum<AndroidBackgroundProvider>("locationProvider"),
      service,
      j.bool("requestNotificationPermission"),
      j.bool("requestIgnoreBatteryOptimizations"),
    )
  }

  /**
   * The headers map becomes a JSON object. bodyTemplate goes through encodeVariants, so its null
   * values are kept as JSON null.
   */
  private fun encodeSync(s: BackgroundHttpSyncOptions): JSONObject =
    JSONObject()
      .put("url", s.url)
      .put("method", s.method?.name)
      .put("headers", s.headers?.let { JSONObject(it) })
      .put("batch", s.batch)
      .put("batchSize", s.batchSize)
      .put("syncThreshold", s.syncThreshold)
      .put("syncInterval", s.syncInterval)
      .put("retry", s.retry)
      .put("maxRetries", s.maxRetries)
      .put("bodyTemplate", s.bodyTemplate?.let { encodeVariants(it) })
      .put("autoClear", s.autoClear)

  /**
   * url is the only required key. Headers are rebuilt key by key with getString, and the batch,
   * retry and timing fields fall back to null when absent.
   */
  private fun decodeSync(j: JSONObject): BackgroundHttpSyncOptions =
    BackgroundHttpSyncOptions(
      url = j.getString("url"),
      method = j.enum<BackgroundHttpMethod>("method"),
      headers = j.obj("headers")?.let { h -> h.keys().asSequence().associateWith { h.getString(it) } },
      batch = j.bool("batch"),
      batchSize = j.dbl("batchSize"),
      syncThreshold = j.dbl("syncThreshold"),
      syncInterval = j.dbl("syncInterval"),
      retry = j.bool("retry"),
      maxRetries = j.dbl("maxRetries"),
      bodyTemplate = j.obj("bodyTemplate")?.let { decodeVariants(it) },
      autoClear = j.bool("autoClear"),
    )

  /**
   * Both id lists are always written, as JSON arrays of strings; a list with no ids is written as
   * [].
   */
  private fun encodeSyncResult(r: BackgroundHttpSyncResult): JSONObject =
    JSONObject()
      .put("success", r.success)
      .put("statusCode", r.statusCode)
      .put("syncedLocationIds", JSONArray(r.syncedLocationIds.toList()))
      .put("failedLocationIds", JSONArray(r.failedLocationIds.toList()))
      .put("error", r.error)

  private fun decodeSyncResult(j: JSONObject): BackgroundHttpSyncResult {
    // Reads a required array of strings, so a missing key throws JSONException. That matches
    // encodeSyncResult always writing both lists.
    fun ids(key: String) = j.getJSONArray(key).let { a -> Array(a.length()) { a.getString(it) } }
    return BackgroundHttpSyncResult(j.getBoolean("success"), j.dbl("statusCode"), ids("syncedLocationIds"), ids("failedLocationIds"), j.str("error"))
  }

  /**
   * Optional coordinates go through toJson, so a JS null is written as JSON null and an unset
   * value leaves its key out. latitude, longitude and accuracy are always written.
   */
  fun encodeLocation(l: BackgroundLocation): JSONObject {
    val c = l.coords
    val coords =
      JSONObject()
        .put("latitude", c.latitude)
        .put("longitude", c.longitude)
        .put("altitude", c.altitude?.toJson())
        .put("accuracy", c.accuracy)
        .put("altitudeAccuracy", c.altitudeAccuracy?.toJson())
        .put("heading", c.heading?.toJson())
        .put("speed", c.speed?.toJson())
    // source is stored by name, coords as a nested object, and activity and battery only when
    // present.
    return JSONObject()
      .put("id", l.id)
      .put("source", l.source.name)
      .put("isFromBackground", l.isFromBackground)
      .put("provider", l.provider?.name)
      .put("mocked", l.mocked)
      .put("recordedAt", l.recordedAt)
      .put("activity", l.activity?.let { encodeActivity(it) })
      .put("battery", l.battery?.let { JSONObject().put("level", it.level).put("isCharging", it.isCharging) })
      .put("coords", coords)
      .put("timestamp", l.timestamp)
  }

  /**
   * source, isFromBackground, recordedAt, timestamp and coords are required, and so are coords'
   * latitude, longitude and accuracy; a stored location missing any of them throws JSONException.
   * id, provider, mocked, activity and battery may be absent.
   */
  fun decodeLocation(j: JSONObject): BackgroundLocation {
    val c = j.getJSONObject("coords")
    return BackgroundLocation(
      id = j.str("id"),
      source = enumValueOf(j.getString("source")),
      isFromBackground = j.getBoolean("isFromBackground"),
      provider = j.enum<LocationProviderUsed>("provider"),
      mocked = j.bool("mocked"),
      recordedAt = j.getDouble("recordedAt"),
      activity = j.obj("activity")?.let { decodeActivity(it) },
      battery = j.obj("battery")?.let { BatterySnapshot(it.dbl("level"), it.bool("isCharging")) },
      coords = GeolocationCoordinates(
        c.getDouble("latitude"),
        c.getDouble("longitude"),
        c.nullable("altitude"),
        c.getDouble("accuracy"),
        c.nullable("altitudeAccuracy"),
        c.nullable("heading"),
        c.nullable("speed"),
      ),
      timestamp = j.getDouble("timestamp"),
    )
  }

  /**
   * Each optional part of the envelope is nested through its own encoder. error keeps its code by
   * name together with its message, and lifecycle keeps its state by name together with its
   * timestamp.
   */
  fun encodeEnvelope(e: BackgroundEventEnvelope): JSONObject =
    JSONObject()
      .put("notificationAction", e.notificationAction?.let { JSONObject().put("actionId", it.actionId) })
      .put("location", e.location?.let { encodeLocation(it) })
      .put("geofence", e.geofence?.let {
        JSONObject()
          .put("region", encodeGeofence(it.region))
          .put("transition", it.transition.name)
          .put("location", it.location?.let { l -> encodeLocation(l) })
          .put("timestamp", it.timestamp)
      })
      .put("activity", e.activity?.let { encodeActivity(it) })
      .put("result", e.result?.let { encodeSyncResult(it) })
      .put("error", e.error?.let { JSONObject().put("code", it.code.name).put("message", it.message) })
      .put("providerStatus", e.providerStatus?.let { encodeProviderStatus(it) })
      .put("lifecycle", e.lifecycle?.let { JSONObject().put("state", it.state.name).put("timestamp", it.timestamp) })
      .put("id", e.id)
      .put("type", e.type.name)
      .put("timestamp", e.timestamp)
      .put("deliveredToJS", e.deliveredToJS)

  /**
   * id, type, timestamp and deliveredToJS are required. Every other part is decoded only when its
   * key holds an object, because obj returns null otherwise.
   */
  fun decodeEnvelope(j: JSONObject): BackgroundEventEnvelope =
    BackgroundEventEnvelope(
      notificationAction = j.obj("notificationAction")?.let { NotificationActionEvent(it.getString("actionId")) },
      location = j.obj("location")?.let { decodeLocation(it) },
      geofence = j.obj("geofence")?.let {
        GeofenceEvent(
          decodeGeofence(it.getJSONObject("region")),
          enumValueOf(it.getString("transition")),
          it.obj("location")?.let { l -> decodeLocation(l) },
          it.getDouble("timestamp"),
        )
      },
      activity = j.obj("activity")?.let { decodeActivity(it) },
      providerStatus = j.obj("providerStatus")?.let { decodeProviderStatus(it) },
      lifecycle = j.obj("lifecycle")?.let { LocationLifecycleEvent(enumValueOf(it.getString("state")), it.getDouble("timestamp")) },
      result = j.obj("result")?.let { decodeSyncResult(it) },
      error = j.obj("error")?.let { LocationError(enumValueOf(it.getString("code")), it.getString("message")) },
      id = j.getString("id"),
      type = enumValueOf(j.getString("type")),
      timestamp = j.getDouble("timestamp"),
      deliveredToJS = j.getBoolean("deliveredToJS"),
    )

  /**
   * authorizationStatus, locationServicesEnabled and backgroundModeEnabled are always written; the
   * availability flags are left out when null.
   */
  private fun encodeProviderStatus(p: LocationProviderStatus): JSONObject =
    JSONObject()
      .put("authorizationStatus", p.authorizationStatus.name)
      .put("locationServicesEnabled", p.locationServicesEnabled)
      .put("backgroundModeEnabled", p.backgroundModeEnabled)
      .put("gpsAvailable", p.gpsAvailable)
      .put("networkAvailable", p.networkAvailable)
      .put("passiveAvailable", p.passiveAvailable)
      .put("googlePlayServicesAvailable", p.googlePlayServicesAvailable)
      .put("googleLocationAccuracyEnabled", p.googleLocationAccuracyEnabled)

  /**
   * The first three fields are required, and the availability flags are optional, mirroring
   * encodeProviderStatus.
   */
  private fun decodeProviderStatus(j: JSONObject): LocationProviderStatus =
    LocationProviderStatus(
      authorizationStatus = enumValueOf<LocationAuthorizationStatus>(j.getString("authorizationStatus")),
      locationServicesEnabled = j.getBoolean("locationServicesEnabled"),
      backgroundModeEnabled = j.getBoolean("backgroundModeEnabled"),
      gpsAvailable = j.bool("gpsAvailable"),
      networkAvailable = j.bool("networkAvailable"),
      passiveAvailable = j.bool("passiveAvailable"),
      googlePlayServicesAvailable = j.bool("googlePlayServicesAvailable"),
      googleLocationAccuracyEnabled = j.bool("googleLocationAccuracyEnabled"),
    )

  /**
   * match takes one lambda per variant arm. The null arm becomes JSONObject.NULL so the key is
   * kept, and boolean, string and double values are put as they are. Example: a map with floor =
   * 3.0 and note = null puts 3.0 under floor and JSONObject.NULL under note.
   */
  private fun encodeVariants(m: Map<String, Variant_NullType_Boolean_String_Double>): JSONObject =
    JSONObject().apply { m.forEach { (k, v) -> put(k, v.match({ JSONObject.NULL }, { it }, { it }, { it })) } }

  /**
   * Reverses encodeVariants for every key of the stored object.
   */
  private fun decodeVariants(t: JSONObject): Map<String, Variant_NullType_Boolean_String_Double> =
    t.keys().asSequence().associateWith {
      // Each value is mapped back by its JSON type. Any Number becomes a Double, so a stored 3
      // returns as 3.0. JSONObject.NULL, nested objects and arrays all fall to the null arm.
      when (val v = t.get(it)) {
        is Boolean -> Variant_NullType_Boolean_String_Double.create(v)
        is String -> Variant_NullType_Boolean_String_Double.create(v)
        is Number -> Variant_NullType_Boolean_String_Double.create(v.toDouble())
        else -> Variant_NullType_Boolean_String_Double.create(NullType)
      }
    }

  /**
   * All three keys are always written, because decodeActivity reads each of them as required.
   */
  private fun encodeActivity(a: DetectedActivity): JSONObject =
    JSONObject().put("type", a.type.name).put("confidence", a.confidence).put("timestamp", a.timestamp)

  /**
   * The type is read by name with enumValueOf, so a name that is not a DetectedActivityType
   * constant throws IllegalArgumentException.
   */
  private fun decodeActivity(j: JSONObject) =
    DetectedActivity(enumValueOf(j.getString("type")), j.getDouble("confidence"), j.getDouble("timestamp"))

  /**
   * Returns JSONObject.NULL rather than a Kotlin null for the null arm. A put with null would drop
   * the key and lose the difference between a JS null and an unset value.
   */
  private fun NullableDouble.toJson(): Any = match({ JSONObject.NULL }, { it })

  /** A JS null is kept as JSON null, an absent value as no key. */
  private fun JSONObject.nullable(key: String): NullableDouble? =
    when {
      // has must be checked before isNull, because isNull is also true for a missing key. Without
      // this step an absent value would come back as a JS null.
      !has(key) -> null
      isNull(key) -> NullableDouble.create(NullType)
      else -> NullableDouble.create(getDouble(key))
    }

  /**
   * optJSONObject gives null both for a missing key and for a value that is not a JSON object.
   */
  private fun JSONObject.obj(key: String): JSONObject? = optJSONObject(key)

  /**
   * isNull is true for both a missing key and JSON null, so both give null; any other value is
   * read with getString.
   */
  private fun JSONObject.str(key: String): String? = if (isNull(key)) null else getString(key)

  /**
   * Works like str for numbers: a missing or null key gives null, and a value getDouble cannot
   * read throws JSONException.
   */
  private fun JSONObject.dbl(key: String): Double? = if (isNull(key)) null else getDouble(key)

  /**
   * Works like str for booleans: a missing or null key gives null.
   */
  private fun JSONObject.bool(key: String): Boolean? = if (isNull(key)) null else getBoolean(key)

  /**
   * The name is read through str, so a missing or null key gives null, while a name with no
   * matching constant makes enumValueOf throw IllegalArgumentException.
   */
  private inline fun <reified E : Enum<E>> JSONObject.enum(key: String): E? = str(key)?.let { enumValueOf<E>(it) }
}
