package ru.lanrodex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Кнопка «Отклонить» в уведомлении о входящем звонке.
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != IncomingCalls.ACTION_DECLINE) return
        val channelId = intent.getStringExtra(IncomingCalls.EXTRA_CHANNEL) ?: return
        // goAsync() keeps the broadcast alive until the decline callback calls finish().
        val pending = goAsync()
        IncomingCalls.decline(context.applicationContext, channelId) { pending.finish() }
    }
}
