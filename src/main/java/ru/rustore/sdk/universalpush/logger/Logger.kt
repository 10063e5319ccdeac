/*
 * Logging interface with five severity methods, each taking an optional throwable, plus
 * createLogger, which returns a logger for a given tag.
 */
package ru.rustore.sdk.universalpush.logger

interface Logger {
    fun createLogger(tag: String): Logger

    fun debug(message: String, throwable: Throwable? = null)

    fun error(message: String, throwable: Throwable? = null)

    fun info(message: String, throwable: Throwable? = null)

    fun verbose(message: String, throwable: Throwable? = null)

    fun warn(message: String, throwable: Throwable? = null)
}
