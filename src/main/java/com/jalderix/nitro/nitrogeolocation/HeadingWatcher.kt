package com.jalderix.nitro.nitrogeolocation

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * The device's heading from its sensors: the rotation vector, or else the accelerometer with the
 * magnetic field. Magnetic heading in degrees 0–360; true heading adds the declination at [position]
 * (null without one); accuracy is the sensor's accuracy status. A heading reaches [onHeading] when
 * it differs from the last one delivered by at least [filterDegrees].
 */
internal class HeadingWatcher(
  context: Context,
  private val filterDegrees: Double,
  position: GeolocationResponse?,
  private val onHeading: (Heading) -> Unit,
) : SensorEventListener {
  private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
  private val declination =
    position?.let {
      val altitude = it.coords.altitude?.asSecondOrNull() ?: 0.0
      GeomagneticField(it.coords.latitude.toFloat(), it.coords.longitude.toFloat(), altitude.toFloat(), it.timestamp.toLong()).declination
    }
  private var gravity: FloatArray? = null
  private var geomagnetic: FloatArray? = null
  private var magneticAccuracy: Int? = null
  private var last: Double? = null

  /** Starts listening; false when the device has no sensor that gives a heading. */
  fun start(): Boolean {
    val manager = sensorManager ?: return false
    val sensors =
      manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { listOf(it) }
        ?: listOfNotNull(manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), manager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD))
          .takeIf { it.size == 2 }
        ?: return false
    sensors.forEach { manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
    return true
  }

  fun stop() {
    sensorManager?.unregisterListener(this)
  }

  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    if (sensor.type != Sensor.TYPE_ACCELEROMETER) magneticAccuracy = accuracy
  }

  override fun onSensorChanged(event: SensorEvent) {
    val rotation = FloatArray(9)
    when (event.sensor.type) {
      Sensor.TYPE_ROTATION_VECTOR -> SensorManager.getRotationMatrixFromVector(rotation, event.values)
      Sensor.TYPE_ACCELEROMETER -> gravity = event.values.clone()
      Sensor.TYPE_MAGNETIC_FIELD -> geomagnetic = event.values.clone()
    }
    if (event.sensor.type != Sensor.TYPE_ACCELEROMETER) magneticAccuracy = event.accuracy
    if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) {
      val g = gravity ?: return
      val m = geomagnetic ?: return
      if (!SensorManager.getRotationMatrix(rotation, null, g, m)) return
    }
    val azimuth = SensorManager.getOrientation(rotation, FloatArray(3))[0]
    val magnetic = normalize(Math.toDegrees(azimuth.toDouble()))
    last?.let { if (angleBetween(it, magnetic) < filterDegrees) return }
    last = magnetic
    onHeading(
      Heading(
        magneticHeading = magnetic,
        trueHeading = declination?.let { normalize(magnetic + it) },
        accuracy = magneticAccuracy?.toDouble(),
        timestamp = System.currentTimeMillis().toDouble(),
      ),
    )
  }

  private fun normalize(degrees: Double): Double = ((degrees % 360.0) + 360.0) % 360.0

  private fun angleBetween(a: Double, b: Double): Double = abs(a - b).let { minOf(it, 360.0 - it) }
}
