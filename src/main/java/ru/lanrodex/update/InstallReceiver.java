/*
 * Reacts to the PackageInstaller status broadcast for an app update and reports the outcome to
 * ApkInstaller.statusCallback. A pending-user-action status launches the system confirmation
 * intent and reports "pending". Success reports nothing. Every other status is reduced to
 * "aborted", "rejected" or "failed". A failure that is not an abort, when the broadcast set
 * WITH_DM and the saved APK still exists as a file, is handed to a background DeferredTask instead
 * of being reported.
 */
package ru.lanrodex.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Objects;

import unnamed.ApkInstaller;
import unnamed.CompatUtils;
import unnamed.DeferredTask;
import unnamed.StatusCallback;
import unnamed.Threads;

/** Получатель callback'а [PackageInstaller] о результате установки обновления. */
public final class InstallReceiver extends BroadcastReceiver {
    public static final int DEFAULT = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Objects.equals(intent.getAction(), "ru.lanrodex.update.INSTALL_STATUS")) return;
        // A missing status extra counts as STATUS_FAILURE, which later maps to "failed".
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        // Системе нужно подтверждение пользователя: открываем её штатный диалог
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                confirm = (Intent) CompatUtils.getIntentExtra(intent);
            } else {
                confirm = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            if (confirm != null) {
                // NEW_TASK is needed because the receiver's context is not an Activity.
                confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(confirm);
                } catch (Throwable ignored) {
                }
                // The callback is read into a local once, so the null check and the call see the
                // same object. "pending" is reported even if startActivity threw.
                StatusCallback sink = ApkInstaller.statusCallback;
                if (sink != null) sink.invoke("pending", null);
            }
            return;
        }
        // при успешной установке ничего не делаем
        if (status == PackageInstaller.STATUS_SUCCESS) return;
        // For example, STATUS_FAILURE_CONFLICT gives "rejected", while STATUS_FAILURE_STORAGE
        // falls to the default and gives "failed".
        String disposition = switch (status) {
            case PackageInstaller.STATUS_FAILURE_ABORTED -> "aborted";
            case PackageInstaller.STATUS_FAILURE_BLOCKED, PackageInstaller.STATUS_FAILURE_INVALID,
                    PackageInstaller.STATUS_FAILURE_CONFLICT, PackageInstaller.STATUS_FAILURE_INCOMPATIBLE -> "rejected";
            default -> "failed";
        };
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
        Log.w("Voices", "установка обновления не прошла (" + status + "): " + message);
        // повторная попытка установить сохранённый APK в фоновом потоке, если пользователь не отменил установку
        String apk = intent.getStringExtra("ru.lanrodex.update.APK");
        File apkFile = apk != null ? new File(apk) : null;
        boolean userCancelled = status == PackageInstaller.STATUS_FAILURE_ABORTED;
        if (!userCancelled && intent.getBooleanExtra("ru.lanrodex.update.WITH_DM", false)
                && apkFile != null && apkFile.isFile()) {
            ApkInstaller.retryPending = true;
            // goAsync keeps the broadcast open after onReceive returns, until finish() is called
            // on the PendingResult passed to DeferredTask. No status is reported here on this
            // path.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            Threads.startThread("voices-install-retry",
                    new DeferredTask(context, apkFile, 6, message, pendingResult), 23);
            return;
        }
        StatusCallback sink = ApkInstaller.statusCallback;
        if (sink != null) sink.invoke(disposition, message);
    }
}
