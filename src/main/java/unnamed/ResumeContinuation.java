/*
 * A resumption object tied to a Suspension: it stores the resumed value, sets the sign bit of
 * label, and returns whatever owner.execute returns for it.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final Suspension owner;

    public ResumeContinuation(Suspension suspension, ContinuationImpl continuation) {
        super(continuation);
        this.owner = suspension;
    }

    @Override
    public final Object invokeSuspend(Object result) throws SuspendException {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
