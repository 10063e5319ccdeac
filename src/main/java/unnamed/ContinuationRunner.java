/*
 * A resumption object that stores the resumed value, then re-enters Suspensions.run with itself.
 */
package unnamed;

public final class ContinuationRunner extends ContinuationImpl {
    public int label;
    public Object savedState;
    public Object result;

    public ContinuationRunner(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is set. COROUTINE_SUSPENDED is returned whatever run returns.
        this.label |= Integer.MIN_VALUE;
        Suspensions.run(null, null, null, this);
        return CoroutineState.COROUTINE_SUSPENDED;
    }
}
