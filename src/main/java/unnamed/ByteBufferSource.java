/*
 * Exposes a ByteBuffer together with a position and a limit given as plain ints.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteBufferSource {
    ByteBuffer getBuffer();

    int getPosition();

    int getLimit();
}
