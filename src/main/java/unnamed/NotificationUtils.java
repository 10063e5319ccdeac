/*
 * Builds, posts, reads and cancels message notifications. createNotification assembles a u77
 * builder with an open-app intent, an optional lock-screen substitute, and, when actions are
 * requested, either one snowball action or reply and read actions. Those actions are broadcasts to
 * NotifyActionReceiver built by createActionIntent. A posted message notification is found by its
 * tag and id 1. The message ids and times it carries are written to extras by putMessages and read
 * back by getNotification. Cancel and update work is queued on a single-thread executor with the
 * application context.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.Objects;

import kotlin.Pair;
import kotlin.Unit;

import ru.lanrodex.notify.NotifyActionReceiver;

public abstract class NotificationUtils {
    public static final int[] COLORS = {
            -10983950, -12868259, -350694, -1228219, -1358434, -16733956, -6596170, -15024996
    };
    /**
     * With a single worker thread, queued cancel and update tasks run one at a time in the order
     * they were submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static PendingIntent createActionIntent(Context context, String intentName, String tag, String channelId, int flags) {
        Intent intent = new Intent(context, NotifyActionReceiver.class);
        intent.setAction(intentName);
        intent.putExtra("tag", tag);
        intent.putExtra("channelId", channelId);
        String format = intentName;
        String action = tag;
        // The request code is the hash of the action name plus the tag, so each action of each
        // message gets its own PendingIntent. Pairs with equal hashes share one, and channelId
        // plays no part in the code.
        String str = format.concat(action);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, str.hashCode(), intent, 0x8000000 | flags);
        Objects.requireNonNull(broadcast);
        return broadcast;
    }

    public static List getActiveNotifications(Context context) {
        List notificationsList = null;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            Object result;
            try {
                StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
                Objects.requireNonNull(notifications);
                result = ey.U(notifications);
            } catch (Throwable e) {
                result = new uv8(e);
            }

            // A failed query, a null array and a missing manager all end with fa3.x as the
            // returned list.
            if (!(result instanceof uv8)) {
                notificationsList = (List) result;
            }
        }
        if (notificationsList == null) {
            notificationsList = fa3.x;
        }
        return notificationsList;
    }

    public static u77 createNotification(Context context, String channel, String channelId, String linkId, boolean showActions, String messageId) {
        // The request code comes from the message id's hash, so different messages keep separate
        // open-app intents.
        int requestCode = messageId.hashCode();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent();
        }
        // Unless e4a.A(linkId) holds, the launch intent becomes ACTION_VIEW on the parsed link.
        if (!e4a.A(linkId)) {
            intent.setAction(Intent.ACTION_VIEW);
            Uri parse = Uri.parse(linkId);
            intent.setData(parse);
        }
        String packageName2 = context.getPackageName();
        // The package is set on link intents too, so resolution stays within this app.
        intent.setPackage(packageName2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        u77 notificationBuilder = new u77(context, channel);
        int icon = NotificationIcons.getSmallIcon(context);
        notificationBuilder.C.icon = icon;
        notificationBuilder.u = context.getColor(2131100638);
        notificationBuilder.g = openAppPendingIntent;
        notificationBuilder.g(16, true);
        notificationBuilder.s = "msg";
        notificationBuilder.v = 0;
        SharedPreferences preferences = context.getSharedPreferences("voices.notifications", Context.MODE_PRIVATE);
        boolean hideOnLockscreen = preferences.getBoolean("hideOnLockscreen", false);
        // When hideOnLockscreen is set in the voices.notifications preferences, a second
        // notification is built that shows only the app label and a fixed string. It is stored as
        // w on the main builder.
        if (hideOnLockscreen) {
            u77 privacyNotificationBuilder = new u77(context, channel);
            int privacyIcon = NotificationIcons.getSmallIcon(context);
            privacyNotificationBuilder.C.icon = privacyIcon;
            privacyNotificationBuilder.u = context.getColor(2131100638);

            CharSequence privacyTitle = context.getApplicationInfo().loadLabel(pm);
            CharSequence limitedTitle = u77.d(privacyTitle);
            privacyNotificationBuilder.e = limitedTitle;
            privacyNotificationBuilder.f = u77.d(context.getString(2131952113));
            privacyNotificationBuilder.s = "msg";
            Notification privacyNotification = privacyNotificationBuilder.c();
            Objects.requireNonNull(privacyNotification);
            notificationBuilder.w = privacyNotification;
        }
        // Channel, link and the actions flag are kept in the notification's extras under
        // ru.lanrodex.notify keys.
        Bundle extras = new Bundle();
        extras.putString("ru.lanrodex.notify.channelId", channelId);
        extras.putString("ru.lanrodex.notify.link", linkId);
        extras.putBoolean("ru.lanrodex.notify.actions", showActions);
        notificationBuilder.b(extras);
        if (showActions) {
            // A message id that starts with "snowball:" gets a single action on the SNOWBALL
            // broadcast and returns early. Any other id gets a reply action and a read action.
            boolean snowballRequest = l4a.o(messageId, "snowball:", false);
            if (snowballRequest) {
                String skipText = context.getString(2131952115);
                PendingIntent snowballPendingIntent = createActionIntent(context, "ru.lanrodex.notify.SNOWBALL", messageId, channelId, 67108864);
                p77 skipAction = new p77(2131231055, snowballPendingIntent, skipText);
                skipAction.b = false;
                q77 actionCompat = skipAction.a();
                notificationBuilder.a(actionCompat);

                return notificationBuilder;
            } else {
                HashSet allowedDataTypes = new HashSet<>();
                Bundle remoteInputExtras = new Bundle();
                String replyLabel = context.getString(2131952116);
                // The remote input under the voices_reply key carries the typed reply with the
                // REPLY broadcast. That broadcast is built with different flags from the READ and
                // SNOWBALL ones.
                ir8 remoteInput = new ir8("voices_reply", replyLabel, remoteInputExtras, allowedDataTypes);
                String actionTitle = context.getString(2131952115);
                PendingIntent replyPendingIntent = createActionIntent(context, "ru.lanrodex.notify.REPLY", messageId, channelId, 33554432);
                p77 replyActionBuilder = new p77(2131231055, replyPendingIntent, actionTitle);
                replyActionBuilder.h = new ArrayList<>();
                ((ArrayList) replyActionBuilder.h).add(remoteInput);
                replyActionBuilder.c = 1;
                replyActionBuilder.b = false;
                q77 replyActionCompat = replyActionBuilder.a();
                String readText = context.getString(2131952114);
                PendingIntent readPendingIntent = createActionIntent(context, "ru.lanrodex.notify.READ", messageId, channelId, 67108864);
                p77 readActionBuilder = new p77(2131231055, readPendingIntent, readText);
                readActionBuilder.c = 2;
                readActionBuilder.b = false;
                q77 readActionCompat = readActionBuilder.a();
                notificationBuilder.a(replyActionCompat);
                notificationBuilder.a(readActionCompat);

            }
        }
        return notificationBuilder;
    }

    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                Objects.requireNonNull(bitmap);
                return bitmap;
            }
        }

        // Any other drawable, or a BitmapDrawable with no bitmap, is drawn into a new 128 by 128
        // ARGB_8888 bitmap. setBounds must come first so the drawable fills the whole canvas.
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Objects.requireNonNull(bitmap);
        drawable.setBounds(0, 0, 128, 128);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void cancelNotification(Context context, String tag) {
        Objects.requireNonNull(context);
        Context applicationContext = context.getApplicationContext();
        // The task captures the application context rather than the caller's and runs later on the
        // executor thread.
        runOnExecutor(new NotificationTask(1, applicationContext, tag));
    }

    // The message notification is the one posted with this tag and id 1.
    public static StatusBarNotification findNotification(Context context, String tag) {
        Iterator iterator = ((Iterable) getActiveNotifications(context)).iterator();
        while (iterator.hasNext()) {
            StatusBarNotification notification = (StatusBarNotification) iterator.next();
            if (nb5.f(notification.getTag(), tag) && notification.getId() == 1) {
                return notification;
            }
        }
        return null;
    }

    public static Map getNotification(Notification notification) {
        String[] messageIds = notification.extras.getStringArray("ru.lanrodex.notify.messageIds");
        if (messageIds != null) {
            long[] messageTimes = notification.extras.getLongArray("ru.lanrodex.notify.messageTimes");
            if (messageTimes != null) {
                // Only indexes present in both arrays are used, and extra entries in the longer
                // one are dropped. For example, 3 ids and 2 times give 2 pairs.
                int count = Math.min(messageTimes.length, messageIds.length);
                ArrayList pairs = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    long time = messageTimes[i];
                    String id = messageIds[i];
                    Long boxedTime = time;
                    pairs.add(new Pair(boxedTime, id));
                }
                // ab6.l turns the time-to-id pairs into the returned map; a missing array under
                // either key gives ha3.x instead.
                return ab6.l(pairs);
            }
        }
        return ha3.x;
    }

    public static boolean showNotification(Context context, String tag, Notification notification) {
        Object result;
        try {
            // Posts under the given tag with id 1, the id findNotification looks for. Any
            // exception is caught and reported as false.
            new v87(context).e(tag, 1, notification);
            result = Unit.INSTANCE;
        } catch (Throwable e) {
            result = new uv8(e);
        }
        return !(result instanceof uv8);
    }

    public static void putMessages(u77 builder, Map messages) {
        Bundle extras = new Bundle();
        // Times come from the map's keys and ids from its values, and getNotification reads them
        // back pairwise by index.
        extras.putLongArray("ru.lanrodex.notify.messageTimes", bp1.n0((Collection) messages.keySet()));
        extras.putStringArray("ru.lanrodex.notify.messageIds", (String[]) messages.values().toArray(new String[0]));
        builder.b(extras);
    }

    public static void runOnExecutor(qa4 task) {
        ExecutorService executorService = EXECUTOR;
        TaskRunnable runnable = new TaskRunnable(5, task);
        executorService.execute(runnable);
    }

    public static void updateNotification(Context context, String tag, String text, boolean flag) {
        Objects.requireNonNull(context);
        Context applicationContext = context.getApplicationContext();
        runOnExecutor(new NotificationUpdateTask(applicationContext, tag, text, flag));
    }

}
