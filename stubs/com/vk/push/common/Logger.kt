// Stand-in for the VK push common SDK's logger interface.
package com.vk.push.common

interface Logger {
    fun createLogger(tag: String): Logger

    fun createLogger(any: Any): Logger

    fun debug(message: String, throwable: Throwable?)

    fun error(message: String, throwable: Throwable?)

    fun info(message: String, throwable: Throwable?)

    fun warn(message: String, throwable: Throwable?)
}
