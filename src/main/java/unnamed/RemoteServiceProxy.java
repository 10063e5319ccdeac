/*
 * Proxy over an IBinder; all its behavior comes from o4c, given the descriptor and code.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends o4c implements rs4 {
    public RemoteServiceProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }
}
