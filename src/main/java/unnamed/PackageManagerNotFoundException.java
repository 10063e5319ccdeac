/*
 * Signals that no package manager was available, with a fixed message and no cause.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

public final class PackageManagerNotFoundException extends CodedException {
    public PackageManagerNotFoundException() {
        super("Package Manager not found", null);
    }
}
