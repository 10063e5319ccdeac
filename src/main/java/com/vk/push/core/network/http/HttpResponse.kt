/*
 * Holds the status code, the body and an optional status message of a finished HTTP call, compared
 * field by field.
 */
package com.vk.push.core.network.http

class HttpResponse(
    val body: String,
    val code: Int,
    val message: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpResponse) return false

        if (body != other.body) return false
        if (code != other.code) return false
        if (message != other.message) return false

        return true
    }

    override fun hashCode(): Int {
        var result = body.hashCode()
        result = 31 * result + code.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }

    /**
     * Any 2xx code counts as success: 204 gives true, while 199 and 304 give false.
     */
    fun isSuccessful(): Boolean {
        return code in 200..299
    }

    override fun toString(): String {
        return "HttpResponse(body=$body, code=$code, message=$message)"
    }
}
