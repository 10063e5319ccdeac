/*
 * Dialog button listener that dismisses through one of two targets, chosen by the constructor
 * used. Kind 0 holds a DialogHost weakly and does nothing once that host is collected. Kind 1
 * holds a DialogOwner strongly and dismisses through its controller.
 */
package unnamed;

import android.content.DialogInterface;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * The weak reference lets the host be collected while the dialog still holds this listener.
     */
    public DialogDismissListener(DialogHost dialogHost) {
        kind = 0;
        target = new WeakReference<>(dialogHost);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                Reference reference = (WeakReference) target;
                if (reference.get() != null) {
                    ((DialogHost) reference.get()).dismiss(true);
                }
                return;
            }
            default:
                ((DialogOwner) target).controller.dismiss(true);
                return;
        }
    }

    public DialogDismissListener(DialogOwner owner) {
        kind = 1;
        this.target = owner;
    }
}
