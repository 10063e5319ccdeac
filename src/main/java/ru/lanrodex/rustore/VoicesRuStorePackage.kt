/*
 * Registers one application lifecycle listener for this package, built from the fixed argument 1.
 */
package ru.lanrodex.rustore

import android.content.Context
import unnamed.LifecyclePackage
import unnamed.PackageLifecycleListener

class VoicesRuStorePackage : LifecyclePackage {
  override fun createApplicationLifecycleListeners(context: Context): List<Any?> =
    listOf(PackageLifecycleListener(1))
}
