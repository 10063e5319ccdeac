/*
 * Builds a part's header block once, at construction: a Content-Disposition line with the quoted
 * name and optional quoted filename, then an optional Content-Type line, each ending in CRLF.
 */
package ru.ok.tracer.base.http

class HttpPart(
    name: String,
    fileName: String?,
    contentType: String?,
    val body: HttpByteArrayBody,
) {
    val headers: String = StringBuilder()
        .append("Content-Disposition: form-data; name=")
        .apply {
            appendQuoted(name)

            if (fileName != null) {
                append("; filename=")
                appendQuoted(fileName)
            }

            append("\r\n")
            if (contentType != null) {
                append("Content-Type: ").append(contentType).append("\r\n")
            }
        }.toString()
}
