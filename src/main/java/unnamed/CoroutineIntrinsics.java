/*
 * Creates and starts continuations for a two-argument block (a receiver plus a continuation). A
 * restricted wrapper is used when the completion's context is EmptyCoroutineContext.INSTANCE, and
 * a context-carrying one otherwise. intercepted asks a ContinuationImpl for its intercepted form
 * and otherwise returns its argument unchanged.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics {

    public static final Continuation[] EMPTY_ARRAY = new Continuation[0];

    public static Continuation createCoroutineUnintercepted(Continuation receiver, Continuation completion, Function2 block) {
        // A block that is itself a BaseContinuationImpl builds its own continuation, so no wrapper
        // is made.
        if (block instanceof BaseContinuationImpl) {
            return ((BaseContinuationImpl) block).create(receiver, completion);
        }
        CoroutineContext context = completion.getContext();
        // The context is compared by identity with the empty-context singleton.
        if (context == EmptyCoroutineContext.INSTANCE) {
            return new RestrictedFunctionContinuation(completion, receiver, block);
        }
        return new FunctionContinuation(completion, context, block, receiver);
    }

    public static Continuation intercepted(Continuation continuation) {
        ContinuationImpl impl;
        if (continuation instanceof ContinuationImpl) {
            impl = (ContinuationImpl) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            Continuation interceptedContinuation = impl.intercepted();
            if (interceptedContinuation != null) {
                return interceptedContinuation;
            }
        }
        return continuation;
    }

    public static Object startCoroutineUninterceptedOrReturn(Function2 block, Object receiver, Continuation completion) {
        CoroutineContext context = completion.getContext();
        // The block is invoked directly with a wrapper around the completion
        BaseContinuationImpl wrapper = context == EmptyCoroutineContext.INSTANCE
                ? new RestrictedCompletionWrapper(completion)
                : new CompletionWrapper(completion, context);
        // Checks that the block takes exactly two arguments, then invokes it and returns its
        // result as-is.
        TypeChecks.ensureFunctionArity(2, block);
        return block.invoke(receiver, wrapper);
    }
}
