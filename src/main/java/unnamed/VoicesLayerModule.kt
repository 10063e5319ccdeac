package unnamed

import ru.lanrodex.layer.LayerView

/**
 * Expo module "VoicesLayer": window helpers, startup snapshot hooks and the [LayerView] view.
 */
class VoicesLayerModule : Module() {
  internal var moduleScope: ModuleScope? = null

  @Volatile internal var ready: Boolean = false

  override fun definition() =
    ModuleDefinition {
      Name("VoicesLayer")

      Function("setFastBack") { value: Boolean ->
        // Without an activity window there is nothing to apply the value to.
        appContext.currentActivity?.window ?: return@Function false
        // Set only when a window exists; otherwise the call returns false and ready keeps its
        // value.
        ready = value
        true
      }

      // Integer division to MB: a totalPss of 204800 kB gives 200.
      Function<Any?>("totalMemoryMb") {
        val memInfo = android.os.Debug.MemoryInfo()
        android.os.Debug.getMemoryInfo(memInfo)
        // totalPss is reported in kB.
        memInfo.totalPss / 1024L
      }

      Function<Any?>("clearWindowBackground") {
        val activity = appContext.currentActivity ?: return@Function null
        // Window changes run on the UI thread; null is returned before this has run.
        activity.runOnUiThread {
          activity.window?.setBackgroundDrawable(null)
        }
        null
      }

      Function<Any?>("captureStartupSnapshot") {
        null
      }

      Function<Any?>("clearStartupSnapshot") {
        moduleScope = null
        null
      }

      View(LayerView::class) {
        Prop("hidden") { view: LayerView, value: Boolean? ->
          view.applyHidden(value ?: false)
        }
      }
    }
}
