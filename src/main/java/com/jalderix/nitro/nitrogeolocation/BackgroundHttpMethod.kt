/*
 * HTTP verbs for background sync, each with an explicit integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundHttpMethod(val value: Int) {
  POST(0),
  PUT(1),
  PATCH(2);

  companion object
}
