/*
 * Forwards each log level to android.util.Log under a fixed tag, and builds child loggers whose
 * tags nest under the parent's.
 */
package ru.rustore.sdk.pushclient.common.logger

import android.util.Log

class DefaultLogger(
    private val tag: String? = null
) : Logger {

    /**
     * A parent tag "Push" with child "Client" yields "Push:Client"; with no parent tag, the child
     * tag is used alone.
     */
    override fun createLogger(tag: String): Logger =
        DefaultLogger(
            tag = this.tag?.let { "$it:$tag" } ?: tag
        )

    override fun debug(message: String, throwable: Throwable?) {
        Log.d(tag, message, throwable)
    }

    override fun error(message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }

    override fun info(message: String, throwable: Throwable?) {
        Log.i(tag, message, throwable)
    }

    override fun verbose(message: String, throwable: Throwable?) {
        Log.v(tag, message, throwable)
    }

    override fun warn(message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

}
