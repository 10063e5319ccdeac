/*
 * Extends the VK push logger contract with a verbose level and narrows createLogger to return this
 * Logger type.
 */
package ru.rustore.sdk.pushclient.common.logger

import com.vk.push.common.Logger as VkPushLogger

interface Logger : VkPushLogger {

    override fun createLogger(tag: String): Logger

    override fun debug(message: String, throwable: Throwable?)

    override fun error(message: String, throwable: Throwable?)

    override fun info(message: String, throwable: Throwable?)

    fun verbose(message: String, throwable: Throwable?)

    override fun warn(message: String, throwable: Throwable?)

    /**
     * Derives the tag from the simple name of the object's runtime class.
     */
    override fun createLogger(any: Any): VkPushLogger =
        createLogger(tag = any.javaClass.simpleName)

}
