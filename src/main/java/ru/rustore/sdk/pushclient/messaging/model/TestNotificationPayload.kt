/*
 * Holds test notification fields, each defaulting to an empty value.
 */
package ru.rustore.sdk.pushclient.messaging.model

class TestNotificationPayload(
    val title: String = "",
    val body: String = "",
    val imgUrl: String = "",
    val data: Map<String, String> = mapOf()
)
