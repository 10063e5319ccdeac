/*
 * Keeps an ongoing call running as a foreground service. onStartCommand reads the video, title and
 * text extras, promotes the service with startForegroundWithFallback, whose notification comes
 * from buildNotification, and then takes a partial wake lock and Wi-Fi locks that onDestroy
 * releases. Callers coordinate through static volatile flags: startPending is cleared on each
 * start command, stopRequested turns the next start command into a stop, screenSharing changes the
 * notification, and runningService points at the instance that reached the foreground until it is
 * destroyed.
 */
package ru.lanrodex.call;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.Iterator;

import kotlin.Unit;

import unnamed.ChannelFactory;
import unnamed.ForegroundCompat;
import unnamed.NotificationChannels;
import unnamed.NotificationChecks;
import unnamed.SmallIconResolver;
import unnamed.StringConcat;
import unnamed.cp1;
import unnamed.q77;
import unnamed.u77;
import unnamed.uv8;

public final class CallService extends Service {
    public static volatile boolean startPending;

    public static volatile boolean stopRequested;

    public static volatile boolean screenSharing;

    public static volatile CallService runningService;

    /**
     * Last title from onStartCommand; the constructor's default holds until the first start
     * command.
     */
    public String notificationTitle;

    public String notificationText;

    /**
     * True once a start command reaches the foreground; it decides whether a failed update stops
     * the service and whether the stop path must first enter the foreground.
     */
    public boolean inForeground;

    /**
     * Acquired with an 8-hour timeout and without reference counting, so the single release in
     * onDestroy frees it.
     */
    public PowerManager.WakeLock wakeLock;

    /**
     * High-performance Wi-Fi lock; lowLatencyWifiLock is added only on API 29+.
     */
    public WifiManager.WifiLock wifiLock;

    public WifiManager.WifiLock lowLatencyWifiLock;

    public final Notification buildNotification(String title, String text) {
        String channelId;
        PackageManager mgr;
        PendingIntent launchPendingIntent;
        PendingIntent stopPendingIntent;

        // The notification channel is created only when NotificationChannels.find reports none;
        // notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager nm = this.getSystemService(NotificationManager.class);
            if (nm != null && NotificationChannels.find(nm) == null){
                ChannelFactory.prepare();
                NotificationChannel channel = NotificationChannels.create();
                NotificationChecks.requireValid(channel);
                nm.createNotificationChannel(channel);
            }
        }
        channelId = "call_service";
        mgr = this.getPackageManager();
        // getLaunchIntentForPackage can return null, and the notification then has no content
        // intent.
        Intent launch = mgr.getLaunchIntentForPackage(this.getPackageName());
        if (launch != null)
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchPendingIntent = launch != null ? PendingIntent.getActivity(this, 0, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
        u77 builder = new u77(this, channelId);
        int iconRes = SmallIconResolver.resolve(this);
        builder.C.icon = iconRes;
        builder.u = Color.parseColor("#5865F2");

        builder.e = u77.d(title);

        // While screen sharing, the passed text is replaced by a fixed screen-sharing message.
        String displayText = screenSharing ? "Вы показываете экран" : text;
        builder.f = u77.d(displayText);

        builder.g = launchPendingIntent;
        builder.g(2, true);
        builder.D = true;

        builder.s = "call";
        if (screenSharing) {

            // The action is the package name plus ".SCREEN_STOP", limited to this package by
            // setPackage; request code 1 keeps it apart from the launch intent's 0.
            Intent stopScreenIntent = new Intent(StringConcat.concat(this.getPackageName(), ".SCREEN_STOP"));
            stopScreenIntent.setPackage(this.getPackageName());
            stopPendingIntent = PendingIntent.getBroadcast(this, 1, stopScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.b.add(new q77(0, "Остановить показ", stopPendingIntent));
        }
        return builder.c();
    }

    /**
     * Each service type is tried in order and true is returned for the first one that does not
     * throw. With video it tries camera and microphone, then microphone; without video it tries only
     * microphone. Below API 29 the
     * type is ignored and plain startForeground with id 2 is used.
     */
    public final boolean startForegroundWithFallback(String title, String text, boolean video,
                                                     boolean startForegroundService) {
        byte notificationId = 2;
        Notification builtNotification = this.buildNotification(title, text);
        // Microphone alone is tried as a second attempt.
        int microphone = ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        // With video the list is CAMERA|MICROPHONE, tried first, then MICROPHONE alone; without
        // video it holds only MICROPHONE.
        int baseType = video ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | microphone : microphone;

        Iterator iterator = (baseType != microphone ? cp1.i(new Integer[]{baseType, microphone}) : cp1.h(baseType)).iterator();
        while (iterator.hasNext()) {
            int type = ((Number) iterator.next()).intValue();
            Object result;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    ForegroundCompat.startWithType(this, builtNotification, type);
                else
                    this.startForeground(notificationId, builtNotification);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                // A failed attempt is wrapped rather than thrown, so the loop moves on to the next
                // type; only an unwrapped result returns true.
                result = new uv8(th);
            }
            if (!(result instanceof uv8))
                return true;
        }
        // Fallback service type: short service on API 34+, none on API 29-33
        Integer fallbackType = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            fallbackType = ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE;
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            fallbackType = 0;

        // The last attempt happens only when startForegroundService is true; its errors are
        // ignored and the method still returns false. Below API 29 there is no fallback type, so
        // nothing more is tried.
        if (startForegroundService && fallbackType != null) {
            try {
                ForegroundCompat.startWithType(this, builtNotification, fallbackType);
            } catch (Throwable _throw) {
            }
        }

        return false;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public final void onDestroy() {
        this.inForeground = false;
        // Cleared only while it still points here, so a newer instance is not dropped.
        if(runningService == this)
        runningService = null;

        // Each lock is released only while it is held, then nulled so a later check finds nothing.
        PowerManager.WakeLock heldWake = this.wakeLock;
        if(heldWake != null && heldWake.isHeld())
        heldWake.release();
        this.wakeLock = null;

        WifiManager.WifiLock firstWifi = this.wifiLock;
        if(firstWifi != null && firstWifi.isHeld())
        firstWifi.release();
        this.wifiLock = null;

        WifiManager.WifiLock secondWifi = this.lowLatencyWifiLock;
        if(secondWifi != null && secondWifi.isHeld())
        secondWifi.release();
        this.lowLatencyWifiLock = null;
        super.onDestroy();
    }


    public CallService() {
        this.notificationTitle = "Идёт разговор";
        this.notificationText = "";
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Cleared on every start command, before any early return.
        startPending = false;
        boolean isVideo = false;
        if (intent != null)
        isVideo = intent.getBooleanExtra("video", false);

        // Missing extras fall back to the constructor's default title and an empty text.
        String title = intent == null ? null : intent.getStringExtra("title");

        if (title == null)
        title = "Идёт разговор";

        String contentText = intent == null ? null : intent.getStringExtra("text");

        if(contentText == null)
        contentText = "";

        boolean success;
        this.notificationTitle = title;
        this.notificationText = contentText;
        // START_NOT_STICKY on every path: if the process is killed, the system does not recreate
        // the service.
        int retFlag = START_NOT_STICKY;
        if (stopRequested) {
            stopRequested = false;
            // Enter the foreground briefly so a pending start request is satisfied before stopping
            if (!this.inForeground) this.startForegroundWithFallback(title, contentText, isVideo, true);
            try {
                // STOP_FOREGROUND_REMOVE also removes the notification; errors are ignored so
                // stopSelf still runs.
                this.stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Throwable ignored) {
            }

            this.stopSelf();
            return retFlag;
        }
        // The last-resort attempt is allowed only while the service is not yet in the foreground.
        success = this.startForegroundWithFallback(title, contentText, isVideo, !this.inForeground);
        // Not in the foreground and failed: stop. Succeeded: mark the foreground and take the
        // locks. Already in the foreground and failed: nothing changes and the earlier foreground
        // state stays.
        if (!this.inForeground || success) {
            if (!success) {

                try{this.stopForeground(STOP_FOREGROUND_REMOVE);} catch (Throwable ignored) { }
                this.stopSelf();
                return retFlag;
            }

            this.inForeground = true;
            runningService = this;
            PowerManager.WakeLock heldWake = this.wakeLock;
            // A lock that is still held is kept rather than acquired again, so repeated start
            // commands do not stack locks.
            if (heldWake == null || !heldWake.isHeld()) {
                PowerManager powerManager = this.getSystemService(PowerManager.class);
                if (powerManager != null) {
                    PowerManager.WakeLock newWake = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "voices:call");
                    newWake.setReferenceCounted(false);
                    // 480 * 60 * 1000 = 28,800,000 ms, an 8-hour cap after which the lock lapses
                    // even if onDestroy never runs.
                    newWake.acquire((long) 480 * 60 * 1000);
                    this.wakeLock = newWake;
                }
            }

            Context appContext = this.getApplicationContext();
            WifiManager wifiManager = appContext.getSystemService(WifiManager.class);
            if (wifiManager != null) {
                WifiManager.WifiLock lock = this.wifiLock;
                if (lock == null || !lock.isHeld()) {
                    // WIFI_MODE_FULL_HIGH_PERF keeps Wi-Fi at full performance while the screen is
                    // off.
                    lock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "voices:call");
                    lock.setReferenceCounted(false);
                    lock.acquire();
                    this.wifiLock = lock;
                }

                // WIFI_MODE_FULL_LOW_LATENCY exists only from API 29, so this second lock is taken
                // only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    lock = this.lowLatencyWifiLock;
                    if (lock == null || !lock.isHeld()) {
                        WifiManager.WifiLock lowLatency = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "voices:call-ll");
                        lowLatency.setReferenceCounted(false);
                        lowLatency.acquire();
                        this.lowLatencyWifiLock = lowLatency;
                    }
                }
            }
        }

        return retFlag;
    }
}
