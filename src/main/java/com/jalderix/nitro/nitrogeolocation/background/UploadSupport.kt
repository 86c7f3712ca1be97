package com.jalderix.nitro.nitrogeolocation.background

import android.annotation.SuppressLint
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock

/** Keeps the CPU awake while an upload attempt runs. */
interface UploadWakeLock {
  /** Runs [block] holding the lock, for at most [timeoutMs]; released when [block] ends. */
  fun <T> holding(timeoutMs: Long, block: () -> T): T
}

/** A partial wake lock of the platform's [PowerManager]. */
internal class AndroidUploadWakeLock(context: Context) : UploadWakeLock {
  private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

  @SuppressLint("WakelockTimeout")
  override fun <T> holding(timeoutMs: Long, block: () -> T): T {
    val lock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NitroGeolocation:upload")
    lock.acquire(timeoutMs)
    try {
      return block()
    } finally {
      if (lock.isHeld) lock.release()
    }
  }
}

/** The clocks an upload reads to date its rows. */
interface UploadClock {
  fun elapsedRealtimeNanos(): Long

  fun currentTimeMillis(): Long

  fun bootCount(): Int?
}

internal class AndroidUploadClock(private val context: Context) : UploadClock {
  override fun elapsedRealtimeNanos(): Long = SystemClock.elapsedRealtimeNanos()

  override fun currentTimeMillis(): Long = System.currentTimeMillis()

  override fun bootCount(): Int? = readBootCount(context)
}

/** [base] doubled per earlier failure ([failures] from 0), never above [max]. */
internal fun backoffBaseDelayMs(failures: Int, base: Long, max: Long): Long =
  minOf(max, base * (1L shl failures.coerceIn(0, 30)))
