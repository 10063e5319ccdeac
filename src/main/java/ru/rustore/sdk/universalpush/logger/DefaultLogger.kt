/*
 * Logs through Android LogCat, mapping each level to the matching Log call with this instance's
 * tag on every message.
 */
package ru.rustore.sdk.universalpush.logger

import android.util.Log

/**
 * Default Logger is based on LogCat
 */
@PublishedApi
internal class DefaultLogger(
    private val tag: String? = null
) : Logger {

    /**
     * Child tags nest: a logger tagged "Push" asked for "Images" gives "Push:Images", while an
     * untagged one just uses "Images".
     */
    override fun createLogger(tag: String): Logger =
        DefaultLogger(
            if (this.tag == null) tag else "${this.tag}:$tag"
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
