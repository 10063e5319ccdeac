/*
 * Display fields parsed from a push notification payload; each is optional and defaults to null.
 */
package ru.rustore.sdk.universalpush.domain.model

class UniversalNotification(
    val title: String? = null,
    val body: String? = null,
    val image: String? = null,
    val icon: String? = null,
    val color: String? = null,
    val clickAction: String? = null,
    val channelId: String? = null,
)
