/*
 * Static wrappers around typed Android framework calls, each returning the framework result
 * unchanged. They cover package and resolve flag objects, a cast to the accessibility-services
 * listener type, a new EditorBoundsInfo builder, and class-checked reads of Serializable and
 * Parcelable extras from Intents and Bundles.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.accessibility.AccessibilityManager$AccessibilityServicesStateChangeListener;
import android.view.inputmethod.EditorBoundsInfo;

import expo.modules.video.records.FullscreenOptions;

import java.io.Serializable;

public abstract class CompatUtils {
    public static PackageManager.PackageInfoFlags getPackageInfoFlags() {
        PackageManager.PackageInfoFlags cmp = PackageManager.PackageInfoFlags.of(4096);
        return cmp;
    }

    public static PackageManager.ResolveInfoFlags getResolveInfoFlags() {
        // A value of 0 sets no resolve flags.
        PackageManager.ResolveInfoFlags ex = PackageManager.ResolveInfoFlags.of(0);
        return ex;
    }

    public static AccessibilityManager$AccessibilityServicesStateChangeListener toAccessibilityListener(Object listener) {
        // Throws ClassCastException when listener is not that listener type.
        AccessibilityManager$AccessibilityServicesStateChangeListener castResult = (AccessibilityManager$AccessibilityServicesStateChangeListener) listener;
        return castResult;
    }

    public static EditorBoundsInfo.Builder newEditorBoundsInfoBuilder() {
        EditorBoundsInfo.Builder builder = new EditorBoundsInfo.Builder();
        return builder;
    }

    public static Serializable getFullscreenOptions(Intent intent) {
        // Reads the extra under the key fullscreen_options as FullscreenOptions; the result is
        // null when the intent has no such extra.
        Serializable result = intent.getSerializableExtra("fullscreen_options", FullscreenOptions.class);

        return result;
    }

    public static Serializable getRandomSerializable(Bundle bundle) {
        Serializable ser = bundle.getSerializable("random", Serializable.class);
        return ser;
    }

    public static Serializable getSerializableFromBundle(String key, Bundle bundle) {
        Serializable ser2 = bundle.getSerializable(key, Serializable.class);
        return ser2;
    }

    public static Object getIntentExtra(Intent intent) {
        // Reads Intent.EXTRA_INTENT as a nested Intent, returned typed as Object.
        Object o = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return o;
    }
}
