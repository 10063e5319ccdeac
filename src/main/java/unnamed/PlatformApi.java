/*
 * Thin static wrappers over Android platform calls, each forwarding its arguments unchanged except
 * for two converters between the app's Caller and android.app.Person. All the wrapped methods come
 * from API level 28, so a call on an older device fails at run time. Icon arguments are typed
 * Object and cast, so a value that is not an Icon throws ClassCastException.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.Person;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormatSymbols;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.graphics.drawable.IconCompat;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class PlatformApi {
    public static void addPerson(Notification.Builder builder, Person person) {
        builder.addPerson(person);
    }

    /**
     * Handler.createAsync makes a handler whose messages are not held back by synchronization
     * barriers. createAsyncHandlerForLooper below returns the same kind of handler.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static Handler createAsyncHandlerForLooper(Looper looper) {
        return Handler.createAsync(looper);
    }

    /**
     * Copies every Caller field into a Person. A null Caller icon gives a Person with no icon, and
     * a non-null one is converted with IconCompat.toIcon(null).
     */
    public static Person toPerson(Caller caller) {
        return new Person.Builder()
                .setName(caller.name)
                .setIcon(caller.icon != null ? caller.icon.toIcon(null) : null)
                .setUri(caller.uri)
                .setKey(caller.key)
                .setBot(caller.isBot)
                .setImportant(caller.isImportant)
                .build();
    }

    public static Bitmap toBitmap(Picture picture) {
        return Bitmap.createBitmap(picture);
    }

    public static Caller fromPerson(Person person) {
        CharSequence name = person.getName();
        // A present platform Icon is turned back into IconCompat through IconCompat.b. The fields
        // are then set one by one on a new Caller.
        IconCompat icon = person.getIcon() != null ? IconCompat.b(person.getIcon()) : null;
        String uri = person.getUri();
        String key = person.getKey();
        boolean bot = person.isBot();
        boolean important = person.isImportant();
        Caller caller = new Caller();
        caller.name = name;
        caller.icon = icon;
        caller.uri = uri;
        caller.key = key;
        caller.isBot = bot;
        caller.isImportant = important;
        return caller;
    }

    public static List getBoundingRects(DisplayCutout cutout) {
        return cutout.getBoundingRects();
    }

    /**
     * getDigitStrings returns the ten digit strings, zero to nine, for the locale of the symbols.
     */
    public static String[] getDigitStrings(DecimalFormatSymbols symbols) {
        return symbols.getDigitStrings();
    }

    /**
     * getLongVersionCode holds versionCodeMajor in the high 32 bits and versionCode in the low 32
     * bits.
     */
    public static long getLongVersionCode(PackageInfo info) {
        return info.getLongVersionCode();
    }

    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }

    public static NotificationChannelGroup getNotificationChannelGroup(NotificationManager manager, String groupId) {
        return manager.getNotificationChannelGroup(groupId);
    }

    /**
     * getResId, like getResPackage, is only for resource icons: the platform throws
     * IllegalStateException for other types, so check getIconType first.
     */
    public static int getIconResId(Object object) {
        return ((Icon) object).getResId();
    }

    public static String getIconResPackage(Object object) {
        return ((Icon) object).getResPackage();
    }

    public static int getResultsSource(Intent intent) {
        return RemoteInput.getResultsSource(intent);
    }

    public static int getSafeInsetBottom(DisplayCutout cutout) {
        return cutout.getSafeInsetBottom();
    }

    public static int getScaledHoverSlop(ViewConfiguration viewConfiguration) {
        return viewConfiguration.getScaledHoverSlop();
    }

    public static PrecomputedText.Params getTextMetricsParams(CompatTextView textView) {
        return textView.getTextMetricsParams();
    }

    public static int getSafeInsetLeft(DisplayCutout cutout) {
        return cutout.getSafeInsetLeft();
    }

    public static int getSafeInsetRight(DisplayCutout cutout) {
        return cutout.getSafeInsetRight();
    }

    public static int getSafeInsetTop(DisplayCutout cutout) {
        return cutout.getSafeInsetTop();
    }

    public static int getIconType(Object object) {
        return ((Icon) object).getType();
    }

    /**
     * getUri throws for icons whose type is not a URI type.
     */
    public static Uri getIconUri(Object object) {
        return ((Icon) object).getUri();
    }

    /**
     * The token lets the queued task be removed later with removeCallbacksAndMessages. The Handler
     * compares tokens by identity, and the same string literal elsewhere is the same interned
     * object. Returns false when the message could not be queued, such as while the looper is
     * quitting.
     */
    public static boolean postDelayedWithToken(Handler handler, RetryTask task, long delayMillis) {
        return handler.postDelayed(task, "retry_token", delayMillis);
    }

    public static void setFirstBaselineToTopHeight(TextView textView, int height) {
        textView.setFirstBaselineToTopHeight(height);
    }

    public static void setResultsSource(Intent intent, int resultsSource) {
        RemoteInput.setResultsSource(intent, resultsSource);
    }

    public static void setSemanticAction(Notification.Action.Builder builder, int semanticAction) {
        builder.setSemanticAction(semanticAction);
    }

    public static boolean shouldShowMenuShortcutsWhenKeyboardPresent(ViewConfiguration viewConfiguration) {
        return viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
