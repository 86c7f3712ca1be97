/*
 * The class's static initializer loads the nitrogeolocation native library; getModule returns null
 * for every name and the info provider map is empty, so no React modules are registered here.
 */
package com.jalderix.nitro.nitrogeolocation

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

class NitroGeolocationPackage : TurboReactPackage() {
  companion object {
    init {
      System.loadLibrary("nitrogeolocation")
    }
  }

  override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    return null
  }

  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider { HashMap() }
  }

}
