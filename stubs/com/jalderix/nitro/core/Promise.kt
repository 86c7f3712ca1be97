// Stand-in for the Nitro core's Promise: a hybrid method's asynchronous result. The implementation
// resolves or rejects it once; the host (JS bridge, here the example or a test) waits for either.
package com.jalderix.nitro.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class Promise<T> {
  private val latch = CountDownLatch(1)
  private val listeners = mutableListOf<() -> Unit>()
  private var settled = false
  private var value: T? = null
  private var error: Throwable? = null

  fun resolve(result: T) = settle(result, null)

  fun reject(error: Throwable) = settle(null, error)

  private fun settle(result: T?, failure: Throwable?) {
    val toRun = synchronized(this) {
      if (settled) return
      settled = true
      value = result
      error = failure
      listeners.toList().also { listeners.clear() }
    }
    latch.countDown()
    toRun.forEach { it() }
  }

  /** Runs [listener] once the promise settles (at once if it already has). */
  fun onSettled(listener: () -> Unit) {
    val now = synchronized(this) { if (!settled) listeners.add(listener); settled }
    if (now) listener()
  }

  val isSettled: Boolean get() = synchronized(this) { settled }

  /** The value, or the rejection thrown; waits at most [timeoutMs]. */
  @Suppress("UNCHECKED_CAST")
  fun await(timeoutMs: Long = 10_000): T {
    if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) throw TimeoutException("promise not settled")
    error?.let { throw it }
    return value as T
  }

  companion object {
    fun <T> resolved(result: T): Promise<T> = Promise<T>().apply { resolve(result) }

    fun <T> rejected(error: Throwable): Promise<T> = Promise<T>().apply { reject(error) }

    /** Runs [block] now and settles with what it returns or throws. */
    fun <T> from(block: () -> T): Promise<T> =
      try {
        resolved(block())
      } catch (error: Throwable) {
        rejected(error)
      }
  }
}
