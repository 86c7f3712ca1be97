/*
 * Tracks whether a current-position request is still live and holds the action that cancels it.
 * Flags change only under one lock, but the action runs after the lock is released. The first
 * finish or cancel turns the state inactive, and any later call to either does nothing.
 */
package com.jalderix.nitro.nitrogeolocation

class CurrentPositionCancellationState {
  private val lock = Any()
  private var active = true
  private var cancellationAction: (() -> Unit)? = null

  fun isActive(): Boolean =
    synchronized(lock) {
      active
    }

  fun setCancellationAction(action: () -> Unit) {
    val shouldRunImmediately =
      synchronized(lock) {
        // Once the state is inactive, a newly registered action runs right away on this caller's
        // thread.
        if (!active) {
          true
        } else {
          cancellationAction = action
          false
        }
      }

    if (shouldRunImmediately) {
      action()
    }
  }

  fun finish(): Boolean =
    synchronized(lock) {
      if (!active) {
        false
      } else {
        active = false
        cancellationAction = null
        true
      }
    }

  fun cancel() {
    val action =
      synchronized(lock) {
        if (!active) {
          null
        } else {
          active = false
          val currentAction = cancellationAction
          cancellationAction = null
          currentAction
        }
      }

    action?.invoke()
  }
}
