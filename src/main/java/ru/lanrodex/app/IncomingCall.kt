package ru.lanrodex.app

import android.graphics.Bitmap

/**
 * Данные входящего звонка, полученные из push.
 */
data class IncomingCall(
    val channelId: String,
    val callId: String?,
    val title: String,
    val name: String,
    /** Токен для отклонения звонка. */
    val declineToken: String?,
    val icon: Bitmap?,
) {
    /**
     * Derived only from channelId, which merge() never changes, so a merged call keeps its tag.
     */
    val tag: String get() = IncomingCalls.tagOf(channelId)

    /** Дополняет пустые поля значениями из [other]. */
    fun merge(other: IncomingCall) = copy(
        callId = callId ?: other.callId,
        title = title.ifBlank { other.title },
        name = name.ifBlank { other.name },
        declineToken = declineToken ?: other.declineToken,
        icon = icon ?: other.icon,
    )
}
