/*
 * Builds a multipart/form-data body from a boundary and a list of parts, working out the total
 * byte count up front and streaming the same layout in writeTo. Each part is a delimiter line of
 * DASHDASH, boundary and CRLF, then its headers, CRLF, body bytes and CRLF. A closing delimiter of
 * DASHDASH, boundary and DASHDASH ends the body.
 */
package ru.ok.tracer.base.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

public final class HttpMultipartBody {
    public final String boundary;
    public final long contentLength;
    public final String contentType;
    public final List<HttpPart> parts;

    public HttpMultipartBody(String boundary, List<HttpPart> list) {
        this.boundary = boundary;
        this.parts = list;
        this.contentType = "multipart/form-data; boundary=".concat(boundary);
        boolean lengthKnown = true;
        long contentLength = -1;
        // The length is known only if every part has a non-negative body length
        for (HttpPart httpPart : list) {
            if (httpPart.body.bytes.length < 0) {
                lengthKnown = false;
                break;
            }
        }
        if (lengthKnown) {
            // The starting value covers the closing delimiter, and each pass adds one part's
            // delimiter line plus headers, body and two CRLFs. Take boundary length L, one part
            // with H header bytes and B body bytes, and D and C for the lengths of DASHDASH and
            // CRLF: the total is (D+L+C) + (D+L+C) + H + B + 2C.
            long length = HttpMultipartBodyKt.DASHDASH.length + HttpMultipartBodyKt._access$getUtf8Length(this.boundary) + HttpMultipartBodyKt.CRLF.length;
            for (HttpPart httpPart : this.parts) {
                long partStart = length + HttpMultipartBodyKt.DASHDASH.length + HttpMultipartBodyKt._access$getUtf8Length(this.boundary) + HttpMultipartBodyKt.CRLF.length;
                byte[] bytes = httpPart.body.bytes;
                long partLength = bytes.length < 0 ? -1L : bytes.length + HttpMultipartBodyKt._access$getUtf8Length(httpPart.headers) + HttpMultipartBodyKt.CRLF.length + HttpMultipartBodyKt.CRLF.length;
                length = partStart + partLength;
            }
            contentLength = length;
        }
        // Stays -1 when the length was not computed.
        this.contentLength = contentLength;
    }

    public final void writeTo(OutputStream out) throws IOException {
        Iterator<HttpPart> it = this.parts.iterator();
        while (it.hasNext()) {
            HttpPart httpPart = it.next();
            out.write(HttpMultipartBodyKt.DASHDASH);
            HttpMultipartBodyKt._access$writeUtf8(out, this.boundary);
            out.write(HttpMultipartBodyKt.CRLF);
            HttpMultipartBodyKt._access$writeUtf8(out, httpPart.headers);
            out.write(HttpMultipartBodyKt.CRLF);
            out.write(httpPart.body.bytes);
            out.write(HttpMultipartBodyKt.CRLF);
        }
        out.write(HttpMultipartBodyKt.DASHDASH);
        HttpMultipartBodyKt._access$writeUtf8(out, this.boundary);
        out.write(HttpMultipartBodyKt.DASHDASH);
    }
}
