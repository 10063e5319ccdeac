/*
 * Supplies the host's activity lifecycle listeners: one new CallActivityListener on each request.
 */
package ru.lanrodex.call

import android.content.Context

import unnamed.ActivityListenerProvider
import unnamed.CallActivityListener

class VoicesCallPackage : ActivityListenerProvider {
    override fun createReactActivityLifecycleListeners(context: Context) =
        listOf(CallActivityListener())
}
