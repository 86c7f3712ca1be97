// Stand-in for the Nitro core's HybridObject (com.jalderix.nitro.core), written from its callers in
// this module: the generated specs extend it, nest their CxxPart in it and create one on demand.
package com.jalderix.nitro.core

import com.facebook.jni.HybridData

abstract class HybridObject {
  /** The native peer of a hybrid object; each spec's CxxPart implements [initHybrid] in C++. */
  abstract class CxxPart(val javaPart: HybridObject) {
    abstract fun initHybrid(): HybridData
  }

  protected abstract fun createCxxPart(): CxxPart
}
