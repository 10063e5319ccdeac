/*
 * An IOException for file data store failures whose message depends on kind: 1 gives "Write
 * failed", any other value gives "Read failed". The cause and message are also kept in public
 * fields, and the overridden getters return those fields.
 */
package com.vk.push.core.filedatastore;

import java.io.IOException;

public final class ReadException extends IOException {

    // 1 marks a failed write, any other value a failed read
    public final int kind;
    public final Throwable cause;
    public final String message;

    /**
     * Kind 0 and kind 2 both give "Read failed". The same choice is made twice, once for the
     * superclass and once for the field, so both must change together.
     */
    public ReadException(Throwable cause, int kind) {
        super(kind == 1 ? "Write failed" : "Read failed", cause);
        this.kind = kind;
        this.cause = cause;
        this.message = kind == 1 ? "Write failed" : "Read failed";
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
