// Stand-in for React Native's TurboReactPackage: what NitroGeolocationPackage overrides.
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfoProvider

/**
 * Unlike React Native's TurboReactPackage, this stub implements no ReactPackage.
 */
abstract class TurboReactPackage {
  abstract fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule?

  abstract fun getReactModuleInfoProvider(): ReactModuleInfoProvider
}
