/*
 * Callback that receives the provider type when messages are reported deleted.
 */
package ru.rustore.sdk.universalpush.listener

fun interface OnDeletedMessagesListener {
    fun onDeletedMessages(providerType: String)
}
