/*
 * Models an outgoing HTTP call as one of two closed variants, so a `when` over a request must
 * handle exactly Get and Post. Each variant fixes its verb and body in the base constructor, while
 * the variant itself supplies the url.
 */
package com.vk.push.core.network.http

sealed class HttpRequest(
    val method: String,
    open val body: String?
) {
    abstract val url: String

    class Get(
        override val url: String
    ) : HttpRequest("GET", null) {

        /**
         * Equality and hashing use only the url, and a Get never equals a Post because of the type
         * check.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Get) return false

            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            return url.hashCode()
        }

        override fun toString(): String {
            return "Get(url=$url)"
        }
    }

    class Post(
        override val url: String,
        override val body: String
    ) : HttpRequest("POST", body) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Post) return false

            if (url != other.url) return false
            if (body != other.body) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url.hashCode()
            result = 31 * result + body.hashCode()
            return result
        }

        override fun toString(): String {
            return "Post(url=$url, body=$body)"
        }
    }
}
