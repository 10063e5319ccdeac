/*
 * Callback that receives a new push token together with its provider type.
 */
package ru.rustore.sdk.universalpush.listener

fun interface OnNewTokenListener {
    fun onNewToken(providerType: String, token: String)
}
