package ru.rustore.sdk.universalpush.domain.model

/** Канал, которым доставлен push. */
enum class Transport { FCM, VKCM, UNKNOWN }
