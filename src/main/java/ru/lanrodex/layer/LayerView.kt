package ru.lanrodex.layer

import android.content.Context
import unnamed.AppContext
import unnamed.BaseView
import unnamed.PointerEvents
import unnamed.PointerEventsProvider

class LayerView(
  context: Context,
  appContext: AppContext,
) : BaseView(context, appContext), PointerEventsProvider {
  private var hidden = false

  /**
   * While hidden, this view takes no touches.
   */
  override val pointerEvents: PointerEvents
    get() = if (hidden) PointerEvents.NONE else PointerEvents.AUTO

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    // Intentionally empty: this view does no layout of its own.
  }

  fun setHidden(value: Boolean) {
    if (hidden == value) return
    hidden = value
    // Calls super to skip the override; unhiding always sets VISIBLE, not any visibility requested
    // while hidden.
    super.setVisibility(if (value) INVISIBLE else VISIBLE)
  }

  // While hidden, any requested visibility is forced to INVISIBLE.
  override fun setVisibility(visibility: Int) {
    super.setVisibility(if (hidden) INVISIBLE else visibility)
  }
}
