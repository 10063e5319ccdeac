/*
 * Continuation that, on resume, stores the result, sets the sign bit of label and re-enters
 * suspension.execute with itself so the suspended call can carry on.
 */
package unnamed;

public final class ContinuationStateMachine extends m02 {
    public SuspendedCall coroutine;
    public Object result;
    public int label;
    public final Suspension suspension;

    public ContinuationStateMachine(Suspension suspension, m02 completion) {
        super(completion);
        this.suspension = suspension;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label = this.label | Integer.MIN_VALUE;
        return suspension.execute(this);
    }
}
