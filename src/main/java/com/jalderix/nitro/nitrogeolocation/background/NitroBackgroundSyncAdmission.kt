package com.jalderix.nitro.nitrogeolocation.background

internal class NitroBackgroundSyncAdmission {
  /**
   * Null means either no batch was available or the gate refused.
   */
  fun <T> reserve(snapshot: () -> T?, reserveGate: () -> Boolean): T? {
    // Snapshot before reserving; the gate is only consulted when there is a batch.
    val batch = snapshot() ?: return null
    if (!reserveGate()) return null
    return batch
  }
}
