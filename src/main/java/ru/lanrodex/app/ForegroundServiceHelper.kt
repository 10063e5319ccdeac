package ru.lanrodex.app

import android.app.Notification
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.annotation.RequiresApi

/** startForeground() with a foreground-service type (API 29+). */
object ForegroundServiceHelper {
    @RequiresApi(Build.VERSION_CODES.Q)
    fun startForeground(service: CallService, notification: Notification, serviceType: Int) {
        // Must stay equal to CallService.NOTIFICATION_ID, which is used below API 29.
        service.startForeground(2, notification, serviceType)
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun startForeground(service: MediaService, notification: Notification) {
        // Id 3 is separate from the call notification, so both can be shown together.
        service.startForeground(3, notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
        )
    }
}
