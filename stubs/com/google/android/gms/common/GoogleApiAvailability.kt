// Stand-in for Google Play services' GoogleApiAvailability: Play services count as available when
// their app (package com.google.android.gms) is installed on the device.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

object ConnectionResult {
  const val SUCCESS = 0
  const val SERVICE_MISSING = 1
}

class GoogleApiAvailability private constructor() {
  fun isGooglePlayServicesAvailable(context: Context): Int =
    try {
      context.packageManager.getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0)
      ConnectionResult.SUCCESS
    } catch (_: PackageManager.NameNotFoundException) {
      ConnectionResult.SERVICE_MISSING
    }

  companion object {
    const val GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms"
    private val instance = GoogleApiAvailability()

    @JvmStatic
    fun getInstance() = instance
  }
}
