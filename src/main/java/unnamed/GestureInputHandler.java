/*
 * Compose pointer-input handler whose kind picks the gesture detector used for the shared
 * GestureTarget. Kind 0 runs drag detection with start, end, cancel and drag callbacks. Any other
 * kind runs tap detection with a press handler and a tap callback.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import kotlin.Unit;

public final class GestureInputHandler implements PointerInputEventHandler {
    public final int kind;
    public final GestureTarget target;

    public GestureInputHandler(GestureTarget target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(PointerInputScope pointerInputScope, Continuation continuation) {
        int kind = this.kind;
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        GestureTarget target = this.target;
        switch (kind) {
            case 0: {
                EndCallback onEnd = new EndCallback(26, target);
                DragCallback onDrag = new DragCallback(6, target);
                Object result = DragGestures.detectDragGestures(pointerInputScope, new StartCallback(21), onEnd,
                        new CancelCallback(29), onDrag, continuation);
                // A detector that finishes without suspending yields Unit. The suspension marker
                // is passed up so the coroutine can resume later.
                return result != suspended ? Unit.INSTANCE : result;
            }
            default: {
                Object result = TapGestures.detectTaps(pointerInputScope, new PressHandler(target, null),
                        new TapCallback(22, target), continuation, 3);
                return result != suspended ? Unit.INSTANCE : result;
            }
        }
    }
}
