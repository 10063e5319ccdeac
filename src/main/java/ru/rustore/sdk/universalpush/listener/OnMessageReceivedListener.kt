/*
 * Callback that receives each universal push message.
 */
package ru.rustore.sdk.universalpush.listener

import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage

fun interface OnMessageReceivedListener {
    fun onMessageReceived(message: UniversalRemoteMessage)
}
