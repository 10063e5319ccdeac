/*
 * Writes a downloaded APK into a full-install PackageInstaller session for this app's own package
 * and commits it. The result goes to InstallReceiver through a broadcast PendingIntent. allowed
 * and openSourcesSettings let the caller check the install-from-unknown-sources permission and
 * send the user to grant it before install is called.
 */
package ru.lanrodex.app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.io.File
import java.io.FileInputStream

/**
 * Ставит обновление обычной сессией PackageInstaller.
 */
object Installer {

    /** Разрешена ли приложению установка пакетов. */
    fun allowed(context: Context): Boolean {
        return context.packageManager.canRequestPackageInstalls()
    }

    /** Открывает настройку установки из неизвестных источников для этого приложения. */
    fun openSourcesSettings(context: Context) {
        val intent =
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    /**
     * Передаёт скачанный APK системе. Возвращает false при любой ошибке;
     * итог установки приходит в InstallReceiver.
     */
    fun install(context: Context, apk: File): Boolean {
        // Stays -1 until createSession succeeds, so the catch abandons a session only when one
        // exists.
        var sessionId = -1
        return try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            params.setAppPackageName(context.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later, this leaves it to the system whether the user must
                // confirm.
                params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_UNSPECIFIED)
            }
            sessionId = installer.createSession(params)
            installer.openSession(sessionId).use { session ->
                session.openWrite("voices.apk", 0, apk.length()).use { out ->
                    FileInputStream(apk).use { input -> input.copyTo(out, 256 * 1024) }
                    // Flushes the written bytes to storage before the session is committed.
                    session.fsync(out)
                }
                val report =
                    Intent(context, InstallReceiver::class.java).setAction(InstallReceiver.ACTION_STATUS)
                // Using the session id as the request code keeps each session's PendingIntent
                // separate under FLAG_UPDATE_CURRENT. The intent must be mutable so the system can
                // add the status extras the receiver reads.
                val pending =
                    PendingIntent.getBroadcast(
                        context,
                        sessionId,
                        report,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                session.commit(pending.intentSender)
            }
            // True only means the session was committed; the outcome of the install arrives later
            // in InstallReceiver.
            true
        } catch (_: Throwable) {
            // A session that failed before its commit is abandoned, so failed sessions don't pile up.
            if (sessionId != -1) runCatching { context.packageManager.packageInstaller.abandonSession(sessionId) }
            false
        }
    }
}
