/*
 * Handles the broadcast that the install session reports its status through. A success needs
 * nothing, and a pending user action opens the confirmation screen the system supplies. Any other
 * status is logged and passed to Updater.onInstallFailed with the system's message.
 */
package ru.lanrodex.app.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

/** Получает итог установки обновления. */
class InstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_STATUS) return
        // A missing status extra defaults to failure, so it falls into the error branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                // Успех: делать ничего не нужно.
            }

            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Системе нужно подтверждение пользователя — показываем её диалог.
                val ask = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: return
                // An activity started from a receiver's context needs a new task.
                ask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // If the activity cannot start, the failure is dropped and nothing else is
                // reported.
                runCatching { context.startActivity(ask) }
            }

            else -> {
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                Log.w("Voices", "установка обновления не прошла: $message")
                Updater.onInstallFailed(message)
            }
        }
    }

    companion object {
        const val ACTION_STATUS = "ru.lanrodex.app.INSTALL_STATUS"
    }
}
