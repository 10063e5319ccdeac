/*
 * Helpers for writing multipart form data. One routine wraps header values in double quotes with
 * backslash escapes. Two others count and write UTF-8 bytes char by char, with no charset encoder.
 * Two byte constants hold the line ending and the dash prefix.
 */
package ru.ok.tracer.base.http

import java.io.OutputStream
import kotlin.text.Charsets

/**
 * Appends s wrapped in double quotes and puts a backslash before each double quote, backslash or
 * carriage return, so a"b becomes "a\"b".
 */
internal fun StringBuilder.appendQuoted(s: String) {
    this.append('"')
    var start = 0

    var i = 0
    val last = s.length
    // Scans up to the first character that needs escaping, then copies the rest of the string with
    // escapes and moves start to the end, so the closing bulk append adds nothing; without such a
    // character the whole string goes out in one append.
    loop@ while (i < last) {
        when (s[i]) {
            '"', '\\', '\r' -> {
                while (start < i) {
                    val char = s[start++]
                    when (char) {
                        '"', '\\', '\r' -> this.append('\\')
                    }
                    this.append(char)
                }

                do {
                    val char = s[i++]
                    when (char) {
                        '"', '\\', '\r' -> this.append('\\')
                    }
                    this.append(char)
                } while (i < last)

                start = last
                break@loop
            }
            else -> {
                i++
            }
        }
    }

    this.append(s, start, last)
    this.append('"')
}

/**
 * Counts one byte for codes up to 127, two up to 2047 and three otherwise, so "aé€" gives 1 + 2 +
 * 3 = 6.
 */
private fun String.utf8Length(): Int {
    var i: Int = 0
    val end = length

    for (j in 0 until end) {
        val char = this[j]
        i += when {
            char.code <= 127 -> 1
            char.code <= 2047 -> 2
            else -> 3
        }
    }

    return i
}

private fun OutputStream.writeUtf8(s: String) {
    val end = s.length

    for (i in 0 until end) {
        val char = s[i]
        when {
            char.code <= 127 -> this.write(char.code)
            char.code <= 2047 -> {
                // In the two-byte form the high bits get the 110 prefix and the low six bits get
                // the 10 prefix, so é (233) is written as 195 then 169.
                this.write(char.code shr 6 or 192)
                this.write(char.code and 63 or 128)
            }
            else -> {
                this.write(char.code shr 12 or 224)
                this.write(char.code shr 6 and 63 or 128)
                this.write(char.code and 63 or 128)
            }
        }
    }
}

/**
 * Line ending and the two-dash prefix used around multipart boundaries.
 */
private val CRLF: ByteArray = "\r\n".toByteArray(Charsets.UTF_8)
private val DASHDASH: ByteArray = "--".toByteArray(Charsets.UTF_8)
