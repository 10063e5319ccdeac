/*
 * Pairs a byte array with its content type as a request body. close does nothing because the body
 * holds no open resource.
 */
package ru.ok.tracer.base.http;

import java.io.Closeable;

public final class HttpByteArrayBody implements Closeable {
    public final byte[] bytes;
    public final String contentType;

    public HttpByteArrayBody(String contentType, byte[] bytes) {
        this.contentType = contentType;
        this.bytes = bytes;
    }

    @Override // java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }
}
