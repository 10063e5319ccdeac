/*
 * Holds two unrelated static helpers. drawPointerTarget is a composable function: it tracks
 * changes to its three arguments in a dirty mask and keeps three remembered objects in a fixed
 * slot order. It computes a text offset from the target's packed range and hands everything to
 * TargetRenderer.draw, registering a restart action. handleUncaughtCoroutineException passes a
 * coroutine failure to every registered ExceptionHandler and then to the current thread's
 * uncaught-exception handler.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import java.util.Collection;

public abstract class ComposeCoroutineHelpers {
    public static final void drawPointerTarget(boolean vertical, Direction dir, PointerTarget target, ComposerScope modifier, int i) {
        ComposerCore composer = (ComposerCore) modifier;
        composer.startRestartGroup(-1344558920);

        // bits recording which arguments changed since the last composition
        int dirty;
        // Bits 0x0006, 0x0030 and 0x0180 hold the states of vertical, dir and target. 4, 32 and
        // 256 mean changed, and 2, 16 and 128 mean unchanged. When the caller already set a group,
        // it is kept as given.
        if ((i & 0x0006) == 0) {
            dirty = (composer.changed(vertical) ? 4 : 2) | i;
        } else {
            dirty = i;
        }
        if ((i & 0x0030) == 0) {
            dirty |= composer.changed(dir.ordinal()) ? 32 : 16;
        }
        if ((i & 0x0180) == 0) {
            dirty |= composer.changedInstance(target) ? 256 : 128;
        }

        // The body is skipped only when all three groups report unchanged. For example, dirty
        // 0x0092 gives false and leads to skipToGroupEnd.
        if (composer.shouldExecute(dirty & 1, (dirty & 0x0093) != 0x0092)) {
            int mask = dirty & 0x000E;

            // The non-short-circuit | makes composer.changed(target) run on every pass, so the
            // slot sequence read by rememberedValue stays the same.
            boolean changed = mask == 4 | composer.changed(target);
            // The three rememberedValue reads consume slots in order, so reordering or removing
            // one would hand the wrong object to the later casts.
            Object local = composer.rememberedValue();
            EmptyMarker empty = ComposerConstants.empty;
            if (changed || local == empty) {
                local = new PointerStateA(target, vertical);
                composer.updateRememberedValue(local);
            }
            PointerState pointerState = (PointerState) local;

            boolean inputChanged = composer.changedInstance(target) | mask == 4;
            Object inputLocal = composer.rememberedValue();
            if (inputChanged || inputLocal == empty) {
                inputLocal = new PointerStateB(target, vertical);
                composer.updateRememberedValue(inputLocal);
            }
            PointerPosition pointerInput = (PointerPosition) inputLocal;

            boolean rtl = CursorUtils.isRtl(target.getBounds().range);
            Bounds bounds = target.getBounds();

            // range packs two 32-bit values: vertical takes the high half and otherwise the low
            // half. For example, 0x0000000500000009 gives 5 when vertical and 9 when not.
            int value = (int) (vertical ? bounds.range >> 32 : bounds.range & 0xffffffffL);
            LayoutInfo layoutInfo = target.layoutInfo;
            LayoutResult result;
            float offset;
            // Without a layout result, the offset falls back to 0.
            if (layoutInfo != null && (result = layoutInfo.getResult()) != null) {
                offset = LayoutMath.offsetAt(result.textLayout, value);
            } else {
                offset = 0.0F;
            }

            boolean stateChanged = composer.changedInstance(pointerState);
            Object handlerLocal = composer.rememberedValue();
            if (stateChanged || handlerLocal == empty) {
                handlerLocal = new PointerHandler(10, pointerState);
                composer.updateRememberedValue(handlerLocal);
            }
            PointerInputEventHandler handler = (PointerInputEventHandler) handlerLocal;

            // dirty << 3 & 0x03F0 moves the change bits of vertical and dir up three places,
            // keeping bits 0x0070 and 0x0380 for the callee.
            TargetRenderer.draw(
                pointerInput,
                vertical,
                dir,
                rtl,
                0L,
                offset,
                PointerModifiers.pointerInput(PointerDefaults.DEFAULT, pointerState, handler),
                composer,
                dirty << 3 & 0x03F0,
                16
            );
        } else {
            composer.skipToGroupEnd();
        }

        // A non-null scope reruns this function with the same arguments and the original i.
        ScopeUpdate restart = composer.endRestartGroup();
        if (restart != null) {
            restart.block = new RestartAction(vertical, dir, target, i);
        }
    }

    /**
     * A handler that throws does not stop the loop. Its own throwable is reported as is when it is
     * the original one; otherwise it is wrapped, with the original attached as suppressed, and
     * sent to the thread's handler.
     */
    public static final void handleUncaughtCoroutineException(CoroutineContext context, Throwable throwable) {
        for (ExceptionHandler handler : (Collection<ExceptionHandler>) ExceptionHandlers.handlers) {
            try {
                handler.handleException(context, throwable);
            } catch (Throwable t) {
                Throwable result;
                if (throwable == t) {
                    result = throwable;
                } else {
                    result = new RuntimeException("Exception while trying to handle coroutine exception", t);
                    Throwables.addSuppressed(result, throwable);
                }

                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), result);
            }
        }

        try {
            // Attaching coroutine context details may fail; that failure is ignored so the final
            // report still happens.
            Throwables.addSuppressed(throwable, new CoroutineInfo(context));
        } catch (Throwable ignored) {
        }

        // Runs after every handler, whether or not any succeeded, so the thread's handler always
        // sees the original throwable.
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
    }
}
