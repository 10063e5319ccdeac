/*
 * Appends parts of a multipart body to the parts list. The caller must assign that list before add
 * or addString, or the lateinit access throws.
 */
package ru.ok.tracer.base.http

import java.util.ArrayList

class HttpMultipartBodyBuilder {
    lateinit var parts: ArrayList<HttpPart>

    fun add(name: String, fileName: String?, body: HttpByteArrayBody) {
        parts.add(
            HttpPart(
                name = name,
                fileName = fileName,
                contentType = body.contentType,
                body = body
            )
        )
    }

    /**
     * The part writes no Content-Type header line because contentType is null, even though its
     * body is text/plain.
     */
    fun addString(name: String, content: String) {
        parts.add(
            HttpPart(
                name = name,
                fileName = null,
                contentType = null,
                body = HttpRequestBody.fromString("text/plain", content)
            )
        )
    }
}
