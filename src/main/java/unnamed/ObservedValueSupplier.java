/*
 * Supplies the current value of an ObservableState on each invoke. Kinds 0 and 1 return a Float,
 * and any other kind returns a String.
 */
package unnamed;

import expo.modules.ui.state.ObservableState;

public final class ObservedValueSupplier implements qa4 {
    public final int kind;
    public final ObservableState state;

    public ObservedValueSupplier(ObservableState observableState, int i) {
        this.kind = i;
        this.state = observableState;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        ObservableState observableState = this.state;
        float f = 0.0f;
        switch (i) {
            case 0: {
                Object value = observableState.Y.getValue();
                // A non-Number value, including null, leaves f at 0.0f, so an Integer 3 yields
                // 3.0f and a String yields 0.0f.
                Number number = value instanceof Number ? (Number) value : null;
                if (number != null) {
                    f = number.floatValue();
                }
                return Float.valueOf(f);
            }
            case 1: {
                Object value = observableState.Y.getValue();
                Number number = value instanceof Number ? (Number) value : null;
                if (number != null) {
                    f = number.floatValue();
                }
                return Float.valueOf(f);
            }
            default: {
                Object value = observableState.Y.getValue();
                // A non-String value, for example a Number, yields the empty string instead of
                // null.
                String text = value instanceof String ? (String) value : null;
                return text == null ? "" : text;
            }
        }
    }
}
