/*
 * When resumed, this continuation stores the result, sets the sign bit of label (the lower bits
 * are kept) and calls delegate.suspend again with itself, so the delegate can read both fields.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation {
    public final Suspension delegate;
    public int label;
    public Object result;

    public ContinuationWrapper(Suspension delegate, BaseContinuation completion) {
        super(completion);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object result) throws ContinuationException, ResumeException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return delegate.suspend(this);
    }
}
