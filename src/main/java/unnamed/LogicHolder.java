/*
 * Keeps one shared Holder in a volatile field. getLogic is synchronized and throws
 * IllegalStateException while that holder or its b is null; otherwise it returns the Logic held in
 * the AtomicReference a.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class LogicHolder {
    public static final LogicHolder INSTANCE = new LogicHolder();
    public volatile Holder logicState;

    public LogicHolder() {
    }

    public final synchronized Logic getLogic() {
        if (this.logicState == null) {
            throw new IllegalStateException("Trying to access latest data before method 'init' called");
        }
        Holder state = this.logicState;
        if (state.b == null) {
            throw new IllegalStateException("init() must be called before any access to logic");
        }
        return (Logic) ((AtomicReference) state.a).get();
    }
}
