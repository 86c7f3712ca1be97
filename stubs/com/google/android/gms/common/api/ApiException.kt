// Stand-in for Google Play services' Status and ApiException: a failed call's status code.
package com.google.android.gms.common.api

open class Status(val statusCode: Int, val statusMessage: String? = null)

open class ApiException(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}") {
  val statusCode: Int get() = status.statusCode
}
