/*
 * Groups stored locations to upload with their HTTP sync options, tagged with a run generation and
 * config revision.
 */
package com.jalderix.nitro.nitrogeolocation.background

import com.jalderix.nitro.nitrogeolocation.BackgroundHttpSyncOptions
import com.jalderix.nitro.nitrogeolocation.StoredBackgroundLocation

internal data class NitroBackgroundSyncBatch(
  val runGeneration: Long,
  val configRevision: Long,
  val sync: BackgroundHttpSyncOptions,
  val locations: Array<StoredBackgroundLocation>,
)
