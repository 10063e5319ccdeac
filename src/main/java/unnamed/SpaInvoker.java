/*
 * Implements a two-argument function that runs one of two layout renderers with a stored modifier,
 * state holder and scroll state. caseIndex 0 selects the secondary renderer and any other value
 * the primary one. The first argument must be the composer scope, and the second is ignored.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SpaInvoker implements Function2 {
  public final int caseIndex;
  public final LayoutModifier modifier;
  public final StateHolder stateHolder;
  public final ScrollState scrollState;
  public final int flags;

  public SpaInvoker(LayoutModifier modifier, StateHolder stateHolder, ScrollState scrollState, int flags, int caseIndex) {
    this.caseIndex = caseIndex;
    this.modifier = modifier;
    this.stateHolder = stateHolder;
    this.scrollState = scrollState;
    this.flags = flags;
  }


  @Override
  public final Object invoke(Object p1, Object p2) {
    switch (this.caseIndex) {
      case 0:
        return this.invokeSecondary((ComposerScope)p1);
      default:
        return this.invokePrimary((ComposerScope)p1);
    }
  }

  private Object invokeSecondary(ComposerScope scope) {
    // Sets bit 0 of the stored flags before passing them through markChanged, and the result goes
    // to the renderer as its last argument.
    int changed = FlagUtils2.markChanged(this.flags | 1);
    LayoutRenderer.renderSecondary(modifier, stateHolder, scrollState, scope, changed);
    return Unit.INSTANCE;

  }

  private Object invokePrimary(ComposerScope composer) {
    int i = FlagUtils2.markChanged(this.flags | 1);
    LayoutRenderer.renderPrimary(modifier, stateHolder, scrollState, composer, i);
    return Unit.INSTANCE;
  }
}
