// Stand-in for Google Play services' LocationRequest and its Builder: the shape of a fused request,
// read by the fused client stand-in when it registers with the platform LocationManager.
package com.google.android.gms.location

class LocationRequest private constructor(
  val priority: Int,
  val intervalMillis: Long,
  val minUpdateIntervalMillis: Long,
  val granularity: Int,
  val isWaitForAccurateLocation: Boolean,
  val maxUpdateDelayMillis: Long,
  val minUpdateDistanceMeters: Float,
  val maxUpdateAgeMillis: Long,
  val maxUpdates: Int,
) {
  /**
   * Any priority value is accepted here, unlike Play services, whose builder throws
   * IllegalArgumentException for a value that is not a Priority constant.
   */
  class Builder(private var priority: Int, private var intervalMillis: Long) {
    private var minUpdateIntervalMillis = -1L
    private var granularity = Granularity.GRANULARITY_PERMISSION_LEVEL
    private var waitForAccurateLocation = false
    private var maxUpdateDelayMillis = 0L
    private var minUpdateDistanceMeters = 0f
    private var maxUpdateAgeMillis = -1L
    private var maxUpdates = Int.MAX_VALUE

    init {
      require(intervalMillis >= 0) { "intervalMillis must be greater than or equal to 0" }
    }

    fun setMinUpdateIntervalMillis(millis: Long) = apply {
      require(millis >= 0) { "minUpdateIntervalMillis must be greater than or equal to 0" }
      minUpdateIntervalMillis = millis
    }

    /**
     * Any value is stored unchecked, unlike Play services, which throws for a value that is not a
     * Granularity constant.
     */
    fun setGranularity(granularity: Int) = apply { this.granularity = granularity }

    fun setWaitForAccurateLocation(wait: Boolean) = apply { waitForAccurateLocation = wait }

    fun setMaxUpdateDelayMillis(millis: Long) = apply { maxUpdateDelayMillis = millis }

    fun setMinUpdateDistanceMeters(meters: Float) = apply {
      require(meters >= 0f) { "minUpdateDistanceMeters must be greater than or equal to 0" }
      minUpdateDistanceMeters = meters
    }

    fun setMaxUpdateAgeMillis(millis: Long) = apply { maxUpdateAgeMillis = millis }

    fun setMaxUpdates(count: Int) = apply {
      require(count > 0) { "maxUpdates must be greater than 0" }
      maxUpdates = count
    }

    /** An unset minimum update interval equals the interval; an unset max age equals it too. */
    fun build() = LocationRequest(
      priority,
      intervalMillis,
      if (minUpdateIntervalMillis < 0) intervalMillis else minOf(minUpdateIntervalMillis, intervalMillis),
      granularity,
      waitForAccurateLocation,
      maxOf(maxUpdateDelayMillis, intervalMillis),
      minUpdateDistanceMeters,
      if (maxUpdateAgeMillis < 0) intervalMillis else maxUpdateAgeMillis,
      maxUpdates,
    )
  }
}
