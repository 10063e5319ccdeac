/*
 * Routes incoming push data maps. A filter may consume a map; otherwise it goes to a listening
 * event emitter as an onMessage event, else to a started background service as string extras, and
 * if that start throws, to a notification built here. init runs once per process: it reads a
 * project id from manifest meta-data, creates and starts the push client, publishes it and
 * registers message, token and error callbacks in the shared registry. getToken asks the published
 * client for a token. The client, emitter and application are shared through volatile static
 * fields.
 */
package unnamed;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Unit;

import ru.lanrodex.rustore.RuStorePushTaskService;

public final class PushManager {
    /**
     * Null, or not listening, sends pushes on to the service path instead of to events.
     */
    public static volatile PushEventEmitter emitter;
    /**
     * Set only after the client has started, so getToken returns null until then.
     */
    public static volatile RuStoreClient client;
    /**
     * Set at the start of init, even if the later steps fail, so any later init call returns at
     * once.
     */
    public static volatile Application application;
    public static final PushManager INSTANCE = new PushManager();
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * A true result from PushFilter.intercept ends handling here. Keys and values are cast to
     * String while filling the bundle, outside any try, so a non-String entry throws to the
     * caller.
     */
    public static void dispatchPush(Context context, LinkedHashMap map) {
        if (!PushFilter.intercept(context, map)) {
            PushEventEmitter emitter = PushManager.emitter;
            if (emitter != null && emitter.listening) {
                emitter.sendEvent("onMessage", map);
                return;
            }
            Bundle bundle = new Bundle();
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                bundle.putString((String) entry.getKey(), (String) entry.getValue());
            }
            Intent intent = new Intent(context, RuStorePushTaskService.class).putExtras(bundle);
            Object started;
            // Anything thrown by starting the service or acquiring the wake lock is caught as a
            // FailedResult instead of escaping.
            try {
                context.startService(intent);
                PowerManager.WakeLock wakeLock = WakeLockHolder.wakeLock;
                WakeLocks.acquire(context);
                started = Unit.INSTANCE;
            } catch (Throwable e) {
                started = new FailedResult(e);
            }
            Throwable error = Results.exceptionOf(started);
            if (error != null) {
                // JS task could not be started, so the notification is shown natively
                Log.w("VoicesRuStore",
                        "JS-\u0437\u0430\u0434\u0430\u0447\u0430 push \u043d\u0435 \u0437\u0430\u043f\u0443\u0449\u0435\u043d\u0430 \u2014 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u043c \u0441\u0430\u043c\u0438",
                        error);
                Object shown;
                try {
                    showNotification(context, map);
                    shown = Unit.INSTANCE;
                } catch (Throwable e) {
                    shown = new FailedResult(e);
                }
                Throwable showError = Results.exceptionOf(shown);
                if (showError != null) {
                    Log.w("VoicesRuStore", "push \u043d\u0435 \u043f\u043e\u043a\u0430\u0437\u0430\u043d", showError);
                }
            }
        }
    }

    /**
     * Returns null when the application info lookup throws, when there is no meta-data, when the
     * key is missing, or when the trimmed value is blank; otherwise the trimmed string. Flag 128
     * is PackageManager.GET_META_DATA; API 33 and up passes flags from PackageFlags instead.
     */
    public static String getProjectId(Application application) {
        PackageManager packageManager = application.getPackageManager();
        Object applicationInfo;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                applicationInfo = packageManager.getApplicationInfo(application.getPackageName(),
                        PackageFlags.metaData());
            } else {
                applicationInfo = packageManager.getApplicationInfo(application.getPackageName(), 128);
            }
        } catch (Throwable e) {
            applicationInfo = new FailedResult(e);
        }
        String projectId = null;
        ApplicationInfo info = (ApplicationInfo) (applicationInfo instanceof FailedResult ? null : applicationInfo);
        if (info != null) {
            BaseBundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get("ru.lanrodex.rustore.PROJECT_ID");
                if (value != null) {
                    String trimmed = TextUtil.trim(value.toString()).toString();
                    if (!TextUtil.isBlank(trimmed)) {
                        projectId = trimmed;
                    }
                }
            }
        }
        return projectId;
    }

    /**
     * Shows nothing unless the tag is non-blank, kind is exactly message or call, and
     * notifications are enabled for the app.
     */
    public static void showNotification(Context context, LinkedHashMap map) {
        String kind = (String) map.get("kind");
        String tag = (String) map.get("tag");
        if (tag == null || TextUtil.isBlank(tag)) {
            return;
        }
        if (!Equality.areEqual(kind, "message") && !Equality.areEqual(kind, "call")) {
            return;
        }
        NotificationManagerWrapper manager = new NotificationManagerWrapper(context);
        if (!manager.manager.areNotificationsEnabled()) {
            return;
        }
        String channelBase;
        // Calls use calls; messages use servers when serverId is non-blank, else direct.
        if (Equality.areEqual(kind, "call")) {
            channelBase = "calls";
        } else {
            CharSequence serverId = (CharSequence) map.get("serverId");
            if (serverId != null && !TextUtil.isBlank(serverId)) {
                channelBase = "servers";
            } else {
                channelBase = "direct";
            }
        }
        boolean hideOnLockscreen = context.getSharedPreferences("voices.notifications", Context.MODE_PRIVATE)
                .getBoolean("hideOnLockscreen", false);
        // With hideOnLockscreen on and base servers the candidates are servers_locked, servers,
        // other; with it off the base appears twice, which only repeats one check. Below API 26
        // the first candidate is taken without checking that the channel exists; if none exists,
        // nothing is shown.
        Iterator iterator = ((Iterable) Lists.of(new String[]{
                hideOnLockscreen ? channelBase.concat("_locked") : channelBase, channelBase, "other"}))
                .iterator();
        // first candidate channel that exists (channels only matter from API 26)
        String channelId = null;
        while (iterator.hasNext()) {
            String candidate = (String) iterator.next();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || manager.channel(candidate) != null) {
                channelId = candidate;
                break;
            }
        }
        if (channelId == null) {
            return;
        }
        String author = (String) map.get("author");
        if (author == null) {
            author = "";
        }
        String place = (String) map.get("place");
        if (place == null) {
            place = "";
        }
        String title;
        // Both author and place non-blank gives author · place; otherwise the title field, and
        // Voices when that is missing or blank.
        if (!TextUtil.isBlank(author) && !TextUtil.isBlank(place)) {
            title = TextJoin.join(author, " \u00b7 ", place);
        } else {
            title = (String) map.get("title");
            if (title == null || TextUtil.isBlank(title)) {
                title = "Voices";
            }
        }
        String body = (String) map.get("body");
        if (body == null) {
            body = "";
        }
        String packageName = context.getPackageName();
        // Packages whose name ends in .dev open the voices-dev scheme, all others voices.
        String scheme = TextMatch.endsWith(packageName, ".dev", false) ? "voices-dev" : "voices";
        String url = (String) map.get("url");
        if (url == null) {
            url = "/";
        }
        // For http or https urls, the scheme and host (everything up to the first slash after ://)
        // are removed, so only the path is kept; a relative url such as /chat/42 is unchanged
        // before '/' is trimmed, and a missing url starts as / and trims to an empty path.
        Pattern pattern = Pattern.compile("^https?://[^/]*", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        String path = TextUtil.trimChars(pattern.matcher(url).replaceAll(""), '/');
        // Without a launch intent an empty one is used; setting the package keeps the deep link
        // inside this app.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            launchIntent = new Intent();
        }
        launchIntent.setAction(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(scheme + "://" + path));
        launchIntent.setPackage(context.getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the tag, so one tag reuses and updates one PendingIntent
        // while different tags usually get separate ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag.hashCode(), launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // getIdentifier returns 0 for a missing resource, so the lookup falls back to
        // ic_voices_notify and then to the application icon.
        int icon = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
        if (icon == 0) {
            icon = context.getResources().getIdentifier("ic_voices_notify", "drawable", context.getPackageName());
            if (icon == 0) {
                icon = context.getApplicationInfo().icon;
            }
        }
        NotificationBuilder builder = new NotificationBuilder(context, channelId);
        builder.notification.icon = icon;
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(body);
        ExpandedTextStyle style = new ExpandedTextStyle(0);
        style.text = NotificationBuilder.limitLength(body);
        builder.setStyle(style);
        builder.contentIntent = pendingIntent;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.category = Equality.areEqual(kind, "call") ? "call" : "msg";
        builder.visibility = 0;
        Notification notification = builder.build();
        try {
            manager.post(tag, 1, notification);
        } catch (Throwable e) {
            // failures to post are ignored
        }
    }

    /**
     * Blocks the calling thread in await; returns null with no client, on any failure (logged) or
     * for a blank token.
     */
    public static String getToken() {
        RuStoreClient client = PushManager.client;
        if (client == null) {
            return null;
        }
        Object token;
        try {
            token = (String) RuStoreClient.requestToken().await(10L);
        } catch (Throwable e) {
            token = new FailedResult(e);
        }
        Throwable error = Results.exceptionOf(token);
        if (error != null) {
            Log.w("VoicesRuStore",
                    "\u0442\u043e\u043a\u0435\u043d \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d", error);
        }
        String value = (String) (token instanceof FailedResult ? null : token);
        return value != null && !TextUtil.isBlank(value) ? value : null;
    }

    /**
     * Synchronized on the singleton. A missing project id or a client that fails to construct
     * leaves push off; any exception is logged, never thrown.
     */
    public final synchronized void init(Application application) {
        if (PushManager.application != null) {
            return;
        }
        PushManager.application = application;
        String projectId = getProjectId(application);
        if (projectId == null) {
            return;
        }
        Object created;
        try {
            created = new RuStoreClient(application, projectId, new TagLogger("VoicesRuStore", 0));
        } catch (Throwable e) {
            created = new FailedResult(e);
        }
        Throwable error = Results.exceptionOf(created);
        if (error != null) {
            Log.w("VoicesRuStore", "RuStore Push не запустился", error);
        }
        RuStoreClient sdk = (RuStoreClient) (created instanceof FailedResult ? null : created);
        if (sdk == null) {
            return;
        }
        Object ok;
        try {
            // The registry flag is set only after sdk.init() returns, so a failed start leaves it
            // false, while a second start attempt in the process fails here.
            if (UniversalPushRegistry.initialized) {
                throw new IllegalStateException("RuStoreUniversalPushClient already initialized");
            }
            UniversalPushContext.application = application;
            sdk.init();
            UniversalPushRegistry.initialized = true;
            ok = Unit.INSTANCE;
        } catch (Throwable e) {
            ok = new FailedResult(e);
        }
        if (ok instanceof FailedResult) {
            Log.w("VoicesRuStore", "push RuStore выключен: клиент не запустился", Results.exceptionOf(ok));
            return;
        }
        // The client is published only after a successful start; each callback is stored under the
        // registry lock.
        client = sdk;
        UniversalPushRegistry registry = UniversalPushRegistry.INSTANCE;
        ContextCallback messageHandler = new ContextCallback(5, application);
        synchronized (registry) {
            UniversalPushRegistry.messageHandler = messageHandler;
        }
        IndexedCallback tokenCallback = new IndexedCallback(19);
        synchronized (registry) {
            UniversalPushRegistry.tokenCallback = tokenCallback;
        }
        IndexedCallback errorCallback = new IndexedCallback(20);
        synchronized (registry) {
            UniversalPushRegistry.errorCallback = errorCallback;
        }
    }
}
