/*
 * Turns a string into a byte-array request body by encoding it with the given charset, UTF-8 by
 * default.
 */
package ru.ok.tracer.base.http

import java.nio.charset.Charset

class HttpRequestBody {
    companion object {
        fun fromString(contentType: String?, content: String, charset: Charset = Charsets.UTF_8): HttpByteArrayBody {
            return HttpByteArrayBody(contentType, content.toByteArray(charset))
        }
    }
}
