package com.jalderix.nitro.nitrogeolocation

/** A position request waits at most this long when its options set no timeout. */
internal const val DEFAULT_TIMEOUT_MS = 10 * 60 * 1000L
internal const val DEFAULT_INTERVAL_MS = 5_000L
internal val DEFAULT_ANDROID_ACCURACY = AndroidAccuracyMode.BALANCED

/** An explicit Android preset gives the mode of the same name; without one, [fallback]. */
internal fun resolveAndroidAccuracy(
  accuracy: LocationAccuracyOptions?,
  fallback: AndroidAccuracyMode = DEFAULT_ANDROID_ACCURACY,
): AndroidAccuracyResolution {
  val preset = accuracy?.android
  return AndroidAccuracyResolution(preset?.let { AndroidAccuracyMode.valueOf(it.name) } ?: fallback, preset)
}

/**
 * [options] with every unset field defaulted. [accuracy] is resolved from the options' own
 * accuracy unless the caller resolves it otherwise.
 */
internal fun parseLocationOptions(
  options: LocationRequestOptions?,
  accuracy: AndroidAccuracyResolution = resolveAndroidAccuracy(options?.accuracy),
): ParsedOptions {
  val interval = millisOf(options?.interval) ?: DEFAULT_INTERVAL_MS
  return ParsedOptions(
    timeout = millisOf(options?.timeout) ?: DEFAULT_TIMEOUT_MS,
    maximumAge = millisOf(options?.maximumAge) ?: 0L,
    androidAccuracy = accuracy.mode,
    interval = interval,
    fastestInterval = millisOf(options?.fastestInterval) ?: interval,
    distanceFilter = options?.distanceFilter?.takeIf { it > 0.0 && it.isFinite() } ?: 0.0,
    granularity = options?.granularity ?: AndroidGranularity.PERMISSION,
    waitForAccurateLocation = options?.waitForAccurateLocation ?: false,
    maxUpdateAge = millisOf(options?.maxUpdateAge),
    maxUpdateDelay = millisOf(options?.maxUpdateDelay) ?: 0L,
    maxUpdates = options?.maxUpdates?.toInt()?.takeIf { it > 0 },
  )
}

/**
 * React Native's options, parsed as [parseLocationOptions] does: enableHighAccuracy asks for HIGH
 * unless an explicit Android preset is given.
 */
internal fun parseCompatOptions(options: CompatGeolocationOptions): ParsedOptions =
  parseLocationOptions(
    LocationRequestOptions(
      options.timeout, options.maximumAge, options.accuracy, options.interval, options.fastestInterval,
      options.distanceFilter, null, null, null, null, null, options.useSignificantChanges, options.activityType,
      options.pausesLocationUpdatesAutomatically, options.showsBackgroundLocationIndicator,
    ),
    resolveAndroidAccuracy(
      options.accuracy,
      if (options.enableHighAccuracy == true) AndroidAccuracyMode.HIGH else DEFAULT_ANDROID_ACCURACY,
    ),
  )

/** JS milliseconds as a Long: null when unset or NaN, Infinity as Long.MAX_VALUE. */
internal fun millisOf(value: Double?): Long? = value?.takeUnless { it.isNaN() }?.toLong()
