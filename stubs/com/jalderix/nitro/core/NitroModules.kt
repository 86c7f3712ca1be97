// Stand-in for the Nitro core's NitroModules holder: the host (the React Native package, here the
// example or a test) hands it the ReactApplicationContext that the hybrid objects read.
package com.jalderix.nitro.core

import com.facebook.react.bridge.ReactApplicationContext

object NitroModules {
  @Volatile
  var applicationContext: ReactApplicationContext? = null
}
