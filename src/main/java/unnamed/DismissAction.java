/*
 * A no-argument action that resumes the continuation stored in field b of a ks9 holder. It resumes
 * with vs9.Dismissed for kinds 0 and 1, and with vs9.ActionPerformed for any other kind. Kind 0
 * returns Boolean.TRUE and the other kinds return Unit.
 */
package unnamed;

import kotlin.Unit;

public final class DismissAction implements qa4 {
    public final int kind;

    public final ks9 delegate;

    public DismissAction(ks9 snackbarHolder, int i) {
        kind = i;
        this.delegate = snackbarHolder;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Boolean bool = Boolean.TRUE;
                vs9 dismissResult = vs9.Dismissed;
                ks9 snackbarHolder = this.delegate;
                ya1 continuation = snackbarHolder.b;

                // The resume happens only while t() reports an f77 instance; otherwise nothing is
                // resumed, and the return value stays the same.
                if (continuation.t() instanceof f77) {
                    continuation.resumeWith(dismissResult);
                }

                return bool;
            }
            case 1: {
                vs9 dismissResult = vs9.Dismissed;
                ks9 snackbarHolder = this.delegate;
                ya1 continuation = snackbarHolder.b;

                if (continuation.t() instanceof f77) {
                    continuation.resumeWith(dismissResult);
                }

                return Unit.INSTANCE;
            }
            default: {
                vs9 dismissResult = vs9.ActionPerformed;
                ks9 snackbarHolder = this.delegate;
                ya1 continuation = snackbarHolder.b;

                if (continuation.t() instanceof f77) {
                    continuation.resumeWith(dismissResult);
                }

                return Unit.INSTANCE;
            }
        }
    }
}
