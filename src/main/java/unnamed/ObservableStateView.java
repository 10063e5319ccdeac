/*
 * Keeps the latest UiState and calls onStateChanged only when a new state is not equal to the held
 * one; onStateChanged must be set before that happens.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class ObservableStateView extends StateNode implements StateListener {

    public UiState state;
    public Function1 onStateChanged;

    @Override
    public final void setState(UiState state) {
        if(!Equality.areEqual(this.state, state)) {
            this.state = state;
            onStateChanged.invoke(state);
        }
    }

}
