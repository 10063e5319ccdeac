package ru.lanrodex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Кнопка «Отклонить» в уведомлении о входящем звонке.
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "ru.lanrodex.app.DECLINE_CALL") return
        val channelId = intent.getStringExtra("ru.lanrodex.app.channelId") ?: return
        // goAsync() keeps the broadcast alive until the decline callback calls finish().
        val pending = goAsync()
        IncomingCalls.decline(context.applicationContext, channelId) { pending.finish() }
    }
}
