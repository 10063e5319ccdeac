/*
 * Static display helpers that round a float up to an int and detect night mode.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.os.Build;

public abstract class DisplayUtils {
    public static DisplayState state;

    public static final int ceilToInt(float f) {
        // Rounds toward positive infinity, so 2.1 gives 3 and -2.5 gives -2.
        return Math.round((float) Math.ceil(f));
    }

    public static final boolean isNightMode(Context context) {
        UiModeManager uiModeManager;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        Object systemService = context.getSystemService("uimode");
        if (systemService instanceof UiModeManager) {
            uiModeManager = (UiModeManager) systemService;
        } else {
            uiModeManager = null;
        }
        // Only MODE_NIGHT_YES (2) counts. Auto or custom modes report false, and so does any
        // device below API 29.
        return uiModeManager != null && uiModeManager.getNightMode() == 2;
    }
}
