/*
 * Registers one application lifecycle listener and one React activity lifecycle listener for this
 * package, each built from a fixed numeric argument.
 */
package ru.lanrodex.layer

import android.content.Context
import unnamed.LifecyclePackage
import unnamed.PackageLifecycleListener
import unnamed.ReactLifecycleHandler

class VoicesLayerPackage : LifecyclePackage {
  override fun createApplicationLifecycleListeners(context: Context): List<Any?> =
    listOf(PackageLifecycleListener(0))

  override fun createReactActivityLifecycleListeners(
    context: Context,
  ): List<Any?> = listOf(ReactLifecycleHandler(3))
}
