/*
 * Pairs a MessageDigest with a DigestState created at construction, and getOutput always returns
 * that same state instance.
 */
package unnamed;

import java.security.MessageDigest;

public final class DigestHolder implements DigestProvider {
    public final DigestState output = new DigestState();
    public final MessageDigest digest;

    public DigestHolder(MessageDigest messageDigest) {
        this.digest = messageDigest;
    }

    @Override
    public final DigestState getOutput() {
        return this.output;
    }
}
