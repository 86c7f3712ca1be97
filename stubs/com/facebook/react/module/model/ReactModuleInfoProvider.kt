// Stand-in for React Native's ReactModuleInfoProvider: a package's map of module infos by name.
package com.facebook.react.module.model

fun interface ReactModuleInfoProvider {
  fun getReactModuleInfos(): Map<String, ReactModuleInfo>
}

/** Stand-in for React Native's ReactModuleInfo; nothing here reads its fields. */
class ReactModuleInfo
