/*
 * Registers a module named VoicesTextMenu that lets callers set text selection menu items per view
 * id and installs a TextMenuActionModeCallback on the matching EditText. The item lists live in
 * the shared TextMenuState.views map, which is cleared when the module is created and destroyed.
 * setTextMenu stores or removes a list and then calls attachTextMenu, which retries on the main
 * thread until the view can be resolved.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.widget.EditText
import ru.lanrodex.textmenu.TextMenuItemRecord

class TextMenuModule : Module() {
    val mainHandler = Handler(Looper.getMainLooper())

    override fun definition() = ModuleDefinition {
        Name("VoicesTextMenu")

        Events("onTextMenu")

        OnCreate {
            TextMenuState.views.clear()
        }

        OnDestroy {
            // Dropping pending posts keeps scheduled retries from running after destroy.
            mainHandler.removeCallbacksAndMessages(null)
            TextMenuState.views.clear()
        }

        Function("setTextMenu") { viewId: Int, items: List<TextMenuItemRecord>? ->
            if (items != null) {
                TextMenuState.views[viewId] = items
            } else {
                // Once the key is gone, attachTextMenu returns at once and leaves any installed
                // callback in place.
                TextMenuState.views.remove(viewId)
            }

            attachTextMenu(viewId, 0)
        }
    }

    fun attachTextMenu(viewId: Int, attempt: Int) {
        if (TextMenuState.views.containsKey(viewId)) {
            val editText = appContext.reactContext?.let { r ->
                runCatching {
                    r.uiManager?.resolveView(viewId) as? EditText
                }.getOrNull()
            }

            if (editText != null) {
                val from = editText.customSelectionActionModeCallback
                // Reusing the existing callback keeps it from being wrapped a second time.
                if (from is TextMenuActionModeCallback) {
                    from.viewId = viewId
                } else {
                    editText.customSelectionActionModeCallback = TextMenuActionModeCallback(editText, viewId, from)
                }
            } else if (attempt < 10) {
                // The view may not be mounted yet, so try again shortly.
                mainHandler.postDelayed(
                    {
                        // Attempts 0 through 9 each reschedule 100 ms later, so there are up to 11
                        // lookups over about one second, and they stop early if the id is
                        // unregistered.
                        attachTextMenu(viewId, attempt + 1)
                    },
                    100
                )
            }
        }
    }
}
