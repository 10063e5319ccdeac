/*
 * Abstract nt3 subclass whose constructor only hands its File to nt3.
 */
package unnamed;

import java.io.File;

abstract public class FileBackedStore extends nt3 {

    public FileBackedStore(File file) {
        super(file);
    }
}
