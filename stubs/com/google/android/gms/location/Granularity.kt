// Stand-in for Google Play services' location Granularity constants.
package com.google.android.gms.location

object Granularity {
  const val GRANULARITY_PERMISSION_LEVEL = 0
  const val GRANULARITY_COARSE = 1
  const val GRANULARITY_FINE = 2
}
