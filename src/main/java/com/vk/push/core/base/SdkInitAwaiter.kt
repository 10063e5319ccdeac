/*
 * Lets callers wait for the SDK to report that it is initialized, up to a timeout that defaults to
 * five seconds. A one-count latch opens the first time any call finds isInitialized true, which
 * releases the calls already waiting.
 */
package com.vk.push.core.base

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds

internal class SdkInitAwaiter(private val isInitialized: () -> Boolean) {

    private val latch = CountDownLatch(1)

    fun awaitInitialization(timeoutMillis: Long = awaitTimeoutMillis): Boolean {
        // An SDK already initialized opens the latch, so the call does not wait.
        if (isInitialized.invoke()) latch.countDown()
        return if (latch.count == 0L) {
            isInitialized.invoke()
        } else {
            try {
                // Timing out logs a warning and returns false; being released returns a fresh
                // isInitialized result.
                when (latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    true -> isInitialized.invoke()
                    false -> {
                        Log.w(TAG, "Sdk was not initialized in $timeoutMillis ms")
                        false
                    }
                }
            } catch (e: InterruptedException) {
                Log.w(
                    TAG,
                    "The $timeoutMillis-ms waiting of sdk initialization was interrupted"
                )
                // Restores the interrupt flag that await cleared, so callers up the stack still
                // see the interruption.
                Thread.currentThread().interrupt()
                isInitialized.invoke()
            }
        }
    }

    companion object {
        private const val TAG = "VkpnsClientSdk"
        private val awaitTimeoutMillis = 5.seconds.inWholeMilliseconds
    }
}
