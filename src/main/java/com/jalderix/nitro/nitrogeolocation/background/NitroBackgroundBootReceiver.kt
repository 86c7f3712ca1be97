package com.jalderix.nitro.nitrogeolocation.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** After a reboot: resumes the run that was going if its options say `startOnBoot`. */
class NitroBackgroundBootReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
    val controller = NitroBackgroundLocationController.getInstance(context)
    runCatching { controller.onBoot() }
      .onFailure { controller.recordError("tracking could not resume after the reboot", it, null) }
  }
}
