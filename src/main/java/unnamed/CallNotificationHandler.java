/*
 * Decides whether a push data map is a call push and, if so, handles it here. The "tag" must be
 * "call:" followed by at least one character, which becomes the chat id; for example "call:42"
 * gives "42", while "call:" alone is rejected. A "call_end" push ends the call through
 * CallNotifier and cancels active notifications carrying that tag. A "call" push schedules an
 * incoming-call notification through CallNotifier.scheduleTimeout, but only after the lifecycle,
 * URL, preference, ring-mode and notification checks pass. The method returns true when it took
 * the push and false when it left it alone.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public abstract class CallNotificationHandler {
    public static boolean handleCallPush(Context context, Map data) {
        String kind = (String) data.get("kind");
        if (kind == null) {
            return false;
        }
        String tag = (String) data.get("tag");
        if (tag == null || !StringChecks.startsWith(tag, "call:", false) || tag.length() <= 5) {
            return false;
        }
        String chatId = tag.substring(5);
        Context applicationContext = context.getApplicationContext();
        boolean isCallEnd = kind.equals("call_end");
        String candidate = null;
        // When a non-blank callId is given, only a call with that id is ended; otherwise the
        // chat's call is ended whatever its id.
        if (isCallEnd) {
            String callId = (String) data.get("callId");
            if (callId != null && !StringUtils.isBlank(callId)) {
                candidate = callId;
            }
            Handler handler = CallNotifier.mainHandler;
            if (candidate != null) {
                CallNotifier.endCallIfMatches(applicationContext, chatId, candidate);
            } else {
                CallNotifier.endCall(applicationContext, chatId);
            }
            NotificationHelper notificationHelper = new NotificationHelper(applicationContext);
            // Any failure while listing or cancelling notifications is swallowed, so a "call_end"
            // push still returns true.
            try {
                // Cancel every active notification posted under this call's tag
                NotificationManager notificationManager = applicationContext.getSystemService(NotificationManager.class);
                StatusBarNotification[] activeNotifications = notificationManager != null ? notificationManager.getActiveNotifications() : null;
                if (activeNotifications != null) {
                    ArrayList matching = new ArrayList();
                    for (StatusBarNotification notification : activeNotifications) {
                        // Notifications are matched by tag alone, so every id posted under this
                        // call's tag is cancelled.
                        if (ComposeInternals.areObjectsEqual(notification.getTag(), tag)) {
                            matching.add(notification);
                        }
                    }
                    Iterator iterator = matching.iterator();
                    while (iterator.hasNext()) {
                        StatusBarNotification notification = (StatusBarNotification) iterator.next();
                        notificationHelper.cancel(notification.getId(), tag);
                    }
                }
            } catch (Throwable ignored) {
            }
            return true;
        }
        // Any kind other than "call" or "call_end" is not a call push and returns false.
        if (!kind.equals("call")) {
            return false;
        }
        boolean resumed;
        try {
            // States at or past RESUMED mean the app is in the foreground; if reading the state
            // throws, the app is treated as not resumed and the checks go on.
            resumed = AppLifecycleOwner.INSTANCE.registry.state.compareTo(LifecycleState.RESUMED) >= 0;
        } catch (Throwable e) {
            resumed = false;
        }
        if (resumed) {
            return false;
        }
        String url = (String) data.get("url");
        // A missing URL is checked as "" so that it never matches.
        if (StringUtils.contains(url == null ? "" : url, "/me/secret/", false)) {
            return false;
        }
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("voices.calls", Context.MODE_PRIVATE);
        // A missing "signedIn" key counts as signed in.
        if (sharedPreferences.getBoolean("signedIn", true)) {
            // Nothing is shown unless the ring mode is exactly "screen" and the app may post
            // notifications.
            if (!CallNotifier.getRingMode(applicationContext).equals("screen") || !new NotificationHelper(applicationContext).manager.areNotificationsEnabled()) {
                return false;
            }
            String callId = (String) data.get("callId");
            // Blank optional values become null and a missing title or body becomes "", so
            // CallInfo never gets a blank id, token or API URL.
            if (callId != null && StringUtils.isBlank(callId)) {
                callId = null;
            }
            String title = (String) data.get("title");
            if (title == null) {
                title = "";
            }
            String body = (String) data.get("body");
            if (body == null) {
                body = "";
            }
            String declineToken = (String) data.get("declineToken");
            if (declineToken != null && StringUtils.isBlank(declineToken)) {
                declineToken = null;
            }
            String apiUrl = sharedPreferences.getString("apiUrl", null);
            if (apiUrl != null && StringUtils.isBlank(apiUrl)) {
                apiUrl = null;
            }
            CallInfo callInfo = new CallInfo(chatId, callId, title, body, declineToken, apiUrl, null);
            // candidate is still null on this path because it is set only in the "call_end"
            // branch, so it ends up holding the icon or null.
            String icon = (String) data.get("icon");
            if (icon != null && !StringUtils.isBlank(icon)) {
                candidate = icon;
            }
            CallNotifier.scheduleTimeout(applicationContext, callInfo, candidate);
            return true;
        }
        // When the prefs say signed out, the push is logged and still returns true, so it is
        // consumed without showing anything.
        Log.i("VoicesCall", "вызов без сессии — не показываем");
        return true;
    }

    /**
     * Returns true whenever the config has an entry under NodeKeys.FLAG, whatever that entry's
     * value is.
     */
    public static final boolean hasBoolFlag(NodeHolder holder) {
        return holder.getConfig().entries.containsKey(NodeKeys.FLAG);
    }
}
