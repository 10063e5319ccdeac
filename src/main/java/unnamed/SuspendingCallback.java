/*
 * Continuation step that passes its result through ExceptionWrapper.throwOnFailure and then
 * returns it unchanged.
 */
package unnamed;

public final class SuspendingCallback extends ContinuationImpl {
    public SuspendingCallback(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation, coroutineContext);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ExceptionWrapper.throwOnFailure(result);
        return result;
    }
}
