/*
 * Callback that receives a provider type and the errors its push client reported.
 */
package ru.rustore.sdk.universalpush.listener

fun interface OnPushClientErrorListener {
    fun onPushClientError(providerType: String, errors: List<Throwable>)
}
