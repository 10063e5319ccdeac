package unnamed;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanrodex.call.AnswerCallActivity;
import ru.lanrodex.call.CallActionReceiver;
import ru.lanrodex.call.IncomingCallActivity;

public abstract class CallNotifier {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet();
    public static final Object lock = new Object();
    public static volatile CallInfo currentCall;
    public static final ConcurrentHashMap recentCallTimes = new ConcurrentHashMap();

    public static void answerCall(Context context, String channelId, boolean openedOverLock) {
        Object result;
        endCall(context, channelId);
        storeAction(context, "answer", channelId);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (openedOverLock) {
            launch.putExtra("ru.lanrodex.call.overLock", true);
        }
        try {
            context.startActivity(launch);
            result = Unit.INSTANCE;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Throwable exceptionOrNull = ResultChecks.exceptionOf(result);
        if (exceptionOrNull != null) {
            Log.w("VoicesCall", "приложение не открылось", exceptionOrNull);
        }
    }

    public static Notification buildNotification(Context context, CallInfo call) {
        String str;
        String channelId = call.channelId;
        String callerName = call.name;
        Bitmap avatar = call.avatar;
        if (StringUtils.isEmpty(callerName)) {
            str = context.getString(R.string.call_incoming_title);
        } else {
            str = callerName;
        }
        IconCompat iconCompatCreateWithBitmap = avatar != null ? IconCompat.d(avatar) : null;
        CallPerson person = new CallPerson();
        person.name = str;
        person.icon = iconCompatCreateWithBitmap;
        person.uri = null;
        person.key = null;
        person.bot = false;
        person.important = true;
        int hashCode = "call:".concat(channelId).hashCode();
        int incomingFlags = IncomingCallActivity.noFlags;
        Intent fullScreenIntent = new Intent(context, IncomingCallActivity.class).putExtra("ru.lanrodex.call.channelId", channelId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PendingIntent fullScreenPending = PendingIntent.getActivity(context, hashCode, fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent answerIntent = PendingIntent.getActivity(context, "call:".concat(channelId).hashCode() + 1, new Intent(context, AnswerCallActivity.class).putExtra("ru.lanrodex.call.channelId", channelId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent declineIntent = PendingIntent.getBroadcast(context, "call:".concat(channelId).hashCode() + 2, new Intent(context, CallActionReceiver.class).setAction("ru.lanrodex.call.DECLINE").putExtra("ru.lanrodex.call.channelId", channelId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String ringChannel = !context.getSharedPreferences("voices.notifications", Context.MODE_PRIVATE).getBoolean("hideOnLockscreen", false) ? "ring" : "ring_locked";
        boolean locked = "ring_locked".equals(ringChannel);
        NotificationBuilder builder = new NotificationBuilder(context, ringChannel);
        builder.notification.icon = SmallIconResolver.resolve(context);
        builder.color = Color.parseColor("#5865F2");
        builder.contentTitle = NotificationBuilder.text(callerName);
        builder.contentText = NotificationBuilder.text(call.title);
        builder.setLargeIcon(avatar);
        Objects.requireNonNull(declineIntent, "declineIntent is required");
        Objects.requireNonNull(answerIntent, "answerIntent is required");
        IncomingCallStyle style = new IncomingCallStyle();
        if (!TextUtils.isEmpty(str)) {
            style.callType = 1;
            style.caller = person;
            style.answerIntent = answerIntent;
            style.declineIntent = declineIntent;
            style.hangUpIntent = null;
            builder.setStyle(style);
            builder.persons.add(person);
            builder.category = "call";
            builder.priority = 2;
            builder.visibility = !locked ? 1 : 0;
            if (locked) {
                // Public version shown on the lock screen without caller details
                NotificationBuilder publicBuilder = new NotificationBuilder(context, ringChannel);
                publicBuilder.notification.icon = SmallIconResolver.resolve(context);
                publicBuilder.color = Color.parseColor("#5865F2");
                publicBuilder.contentTitle = NotificationBuilder.text(context.getApplicationInfo().loadLabel(context.getPackageManager()));
                publicBuilder.contentText = NotificationBuilder.text(context.getString(R.string.call_incoming_title));
                publicBuilder.category = "call";
                builder.publicVersion = publicBuilder.build();
            }
            builder.contentIntent = fullScreenPending;
            builder.fullScreenIntent = fullScreenPending;
            builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
            builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
            builder.timeout = 60000L;
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_INSISTENT;
            return notification;
        }
        Logger2.logError("person must have a non-empty a name");
        return null;
    }

    public static CallInfo loadCurrentCall(Context context) {
        Object parsed;
        CallInfo callInfo = currentCall;
        if (callInfo != null) {
            return callInfo;
        }
        String string = context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).getString("current", null);
        if (string != null) {
            try {
                parsed = new JSONObject(string);
            } catch (Throwable th) {
                parsed = new Failure(th);
            }
            JSONObject jSONObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
            if (jSONObject != null) {
                if (System.currentTimeMillis() - jSONObject.optLong("at") > 60000) {
                    context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit().remove("current").apply();
                    return null;
                }
                String strOptString = jSONObject.optString("channelId");
                if (strOptString.length() == 0) {
                    return null;
                }
                String strOptString2 = jSONObject.optString("callId");
                String str = strOptString2.length() == 0 ? null : strOptString2;
                String strOptString3 = jSONObject.optString("title");
                String strOptString4 = jSONObject.optString("name");
                String strOptString5 = jSONObject.optString("declineToken");
                String str2 = strOptString5.length() == 0 ? null : strOptString5;
                String strOptString6 = jSONObject.optString("apiUrl");
                CallInfo callInfo2 = new CallInfo(strOptString, str, strOptString3, strOptString4, str2, strOptString6.length() == 0 ? null : strOptString6, null);
                currentCall = callInfo2;
                return callInfo2;
            }
        }
        return null;
    }

    public static void declineCall(Context context, String channelId, DeclineCallback fallback) {
        CallInfo call = loadCurrentCall(context);
        if (call == null || !ValueChecks.areEqual(call.channelId, channelId)) {
            call = null;
        }
        endCall(context, channelId);
        String token = call != null ? call.declineToken : null;
        String callId = call != null ? call.callId : null;
        String apiUrl = call != null ? call.apiUrl : null;
        if (token == null || callId == null || apiUrl == null) {
            storeAction(context, "decline", channelId);
            fallback.invoke();
        } else {
            new Thread(new DeclineRequestTask(fallback, apiUrl, channelId, callId, token, context, 1)).start();
        }
    }

    public static void sendDeclineRequest(String apiUrl, String channelId, String callId, String token) throws JSONException, IOException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("channelId", channelId);
        jSONObject.put("callId", callId);
        jSONObject.put("token", token);
        String string = jSONObject.toString();
        byte[] bytes = string.getBytes(DefaultCharsets.utf8);
        URLConnection uRLConnectionOpenConnection = new URL(apiUrl.concat("/push/call/decline")).openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) uRLConnectionOpenConnection;
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setConnectTimeout(4000);
        httpURLConnection.setReadTimeout(4000);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setRequestProperty("content-type", "application/json");
        try {
            OutputStream outputStream = httpURLConnection.getOutputStream();
            try {
                outputStream.write(bytes);
            } catch (Throwable th) {
                StreamClosing.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
            int responseCode = httpURLConnection.getResponseCode();
            if (200 > responseCode || responseCode >= 300) {
                Log.w("VoicesCall", "отказ: сервер ответил ".concat(String.valueOf(responseCode)));
            }
            // Server errors and rate limiting are reported so the caller can retry
            if (responseCode >= 500 || responseCode == 429) {
                throw new IOException("отказ не принят: ".concat(String.valueOf(responseCode)));
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    public static void endCall(Context context, String channelId) {
        recentCallTimes.put(channelId, SystemClock.uptimeMillis());
        new NotificationCanceller(context).cancel(1, "call:".concat(channelId));
        CallInfo infoCurrentCall = loadCurrentCall(context);
        if (ValueChecks.areEqual(infoCurrentCall != null ? infoCurrentCall.channelId : null, channelId)) {
            currentCall = null;
            context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit().remove("current").apply();
            mainHandler.removeCallbacksAndMessages(lock);
            mainHandler.post(new CallUpdateTask(5, currentCall));
        }
    }

    public static void endCallIfMatches(Context context, String channelId, String callId) {
        CallInfo infoCurrentCall = loadCurrentCall(context);
        if (infoCurrentCall != null && ValueChecks.areEqual(infoCurrentCall.channelId, channelId)) {
            String str = infoCurrentCall.callId;
            if (str != null && !str.equals(callId)) {
                return;
            }
        }
        endCall(context, channelId);
    }

    public static void createChannels(Context context) {
        NotificationManager notificationManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (notificationManager = context.getSystemService(NotificationManager.class)) == null) {
            return;
        }
        createChannel(context, notificationManager, "ring", R.string.call_ring_channel, 1);
        createChannel(context, notificationManager, "ring_locked", R.string.call_ring_channel_locked, 0);
    }

    public static void createChannel(Context context, NotificationManager notificationManager, String channelId, int nameResId, int lockscreenVisibility) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || notificationManager.getNotificationChannel(channelId) != null) {
            return;
        }
        ChannelFactory.prepare();
        NotificationChannel notificationChannel = ChannelFactory.create(channelId, context.getString(nameResId));
        notificationChannel.setSound(RingtoneManager.getDefaultUri(1), new AudioAttributes.Builder().setUsage(6).setContentType(4).build());
        ChannelConfigurer.configure(notificationChannel);
        notificationChannel.setVibrationPattern(new long[]{0, 1000, 1000});
        notificationChannel.setLockscreenVisibility(lockscreenVisibility);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    public static boolean isXiaomiDevice() {
        return StringChecks.equalsIgnoreCase(Build.MANUFACTURER, "Xiaomi") || ArrayUtils.toSet(new String[]{"xiaomi", "redmi", "poco"}).contains(Build.BRAND.toLowerCase(Locale.ROOT));
    }

    public static Boolean checkAppOpAllowed(Context context, int op) {
        Object result;
        if (!isXiaomiDevice()) {
            return null;
        }
        try {
            AppOpsManager appOpsManager = context.getSystemService(AppOpsManager.class);
            if (appOpsManager == null) {
                return null;
            }
            // Hidden API, called by reflection
            result = Boolean.valueOf(((Integer) AppOpsManager.class.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class).invoke(appOpsManager, Integer.valueOf(op), Integer.valueOf(context.getApplicationInfo().uid), context.getPackageName())).intValue() == 0);
        } catch (Throwable th) {
            result = new Failure(th);
        }
        if (result instanceof Failure) {
            return null;
        }
        return (Boolean) result;
    }

    public static String getRingMode(Context context) {
        String string;
        String string2;
        SharedPreferences sharedPreferences = context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE);
        if ((string2 = sharedPreferences.getString("ringMode", null)) != null) {
            if (string2.equals("screen") || string2.equals("notification")) {
                string = string2;
            } else {
                string = null;
            }
            if (string != null) {
                return string;
            }
        }
        return "screen";
    }

    public static void storeAction(Context context, String action, String channelId) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("action", action);
            jSONObject.put("channelId", channelId);
            jSONObject.put("at", System.currentTimeMillis());
            context.getSharedPreferences("voices.calls", Context.MODE_PRIVATE).edit().putString("action", jSONObject.toString()).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void scheduleTimeout(Context context, CallInfo call, String channelId) {
        long jUptimeMillis = SystemClock.uptimeMillis();
        ResultHolder pendingAnswers = new ResultHolder();
        MultiTaskLambda missedCallEvent = new MultiTaskLambda(call, jUptimeMillis, pendingAnswers, context);
        TaskDispatcher timeout = new TaskDispatcher(18, pendingAnswers, missedCallEvent);
        mainHandler.postDelayed(timeout, 3000L);
        new Thread(new TaskDispatcher(19, channelId, missedCallEvent)).start();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
