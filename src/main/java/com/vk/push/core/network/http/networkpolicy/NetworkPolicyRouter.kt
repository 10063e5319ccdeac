/*
 * Sends HTTPS requests for known services to one host from an ordered per-service list, and moves
 * to the next host after a retryable failure. getFirstRequestAttempt matches the URL to a route,
 * reads the persisted host index and rewrites the URL. Each failed RequestAttempt goes to
 * onRetryableFailure, which stores the new index and returns the next attempt or null, so later
 * requests start from the host that was switched to.
 */
package com.vk.push.core.network.http.networkpolicy

import android.content.Context

import com.vk.push.common.Logger
import com.vk.push.core.network.http.HttpRequest

import java.net.URL
import java.net.UnknownHostException

import javax.net.ssl.SSLException

internal class NetworkPolicyRouter(
    context: Context,
    logger: Logger
) {
    private val routeIndexStorage = FileRouteIndexStorage(context)

    private val logger = logger.createLogger("NetworkPolicyRouter")

    /**
     * Returns null when the URL matches no route; otherwise the first attempt uses the stored
     * index and counts as attempt 1.
     */
    internal suspend fun getFirstRequestAttempt(request: HttpRequest.Post): RequestAttempt? {
        val route = routeFor(request.url) ?: return null
        val index = currentIndex(route)
        return RequestAttempt(
            sourceRequest = request,
            request = transform(request, route, index),
            route = route,
            index = index,
            attempts = 1
        )
    }

    /**
     * Each host is tried at most once per request. In a two-host route, attempt 1 on index 0 fails
     * and gives attempt 2 on index 1; a second failure returns null without saving. A one-host
     * route returns null on its first failure.
     */
    internal suspend fun onRetryableFailure(attempt: RequestAttempt, error: Throwable): RequestAttempt? {
        if (attempt.attempts == attempt.route.hosts.size) {
            return null
        }

        val previousIndex = attempt.index
        // Wraps to 0 past the last host, so a request that started on index 1 of two falls over to
        // index 0.
        val nextIndex = (previousIndex + 1)
            .let { if (it == attempt.route.hosts.size) 0 else it }

        logger.warn(
            "service=${attempt.route.serviceId}, " +
                "level=${if (previousIndex == 0) "BASE" else "FALLBACK"}, " +
                "host=${attempt.route.hosts[previousIndex]}, " +
                "routeIndex=$previousIndex, " +
                "error=${error::class.java.simpleName}, " +
                "switchingTo=$nextIndex",
            null
        )
        // Storage problems are only logged, so the returned attempt does not depend on the write
        // succeeding.
        saveIndex(
            route = attempt.route,
            index = nextIndex,
            reason = "failure"
        )

        // Rewrites from sourceRequest, so the original path and query carry over to every retry.
        return RequestAttempt(
            sourceRequest = attempt.sourceRequest,
            request = transform(attempt.sourceRequest, attempt.route, nextIndex),
            route = attempt.route,
            index = nextIndex,
            attempts = attempt.attempts + 1
        )
    }

    /**
     * Reads key route_index_<serviceId>. A missing value, an index outside the hosts list or a
     * read exception all give base index 0.
     */
    private suspend fun currentIndex(route: Route): Int {
        return try {
            routeIndexStorage.read("route_index_${route.serviceId}")
                ?.takeIf { it in route.hosts.indices }
                ?: 0
        } catch (error: Exception) {
            logger.warn(
                "service=${route.serviceId}, routeIndex=0, persistence=readFailed",
                error
            )
            0
        }
    }

    private suspend fun saveIndex(route: Route, index: Int, reason: String) {
        // Out-of-range indices are stored as 0, which also keeps the hosts lookup in the log line
        // in range.
        val validIndex = index.takeIf { it in route.hosts.indices } ?: 0
        try {
            val stored = routeIndexStorage.write("route_index_${route.serviceId}", validIndex)
            if (stored) {
                logger.info(
                    "service=${route.serviceId}, " +
                        "level=${if (validIndex == 0) "BASE" else "FALLBACK"}, " +
                        "host=${route.hosts[validIndex]}, routeIndex=$validIndex, " +
                        "saved=$reason",
                    null
                )
            } else {
                logger.warn(
                    "service=${route.serviceId}, routeIndex=$validIndex, persistence=writeFailed",
                    null
                )
            }
        } catch (error: Exception) {
            logger.warn(
                "service=${route.serviceId}, routeIndex=$validIndex, persistence=writeFailed",
                error
            )
        }
    }

    companion object {
        // The first host of each route is the base one, the rest are fallbacks.
        private val routes = listOf(
            Route(
                serviceId = ServiceId.PUSH_API,
                hosts = listOf(
                    "vkpns.rustore.ru",
                    "vkpns-dg.rustore.ru"
                )
            ),
            Route(
                serviceId = ServiceId.TOPICS_API,
                hosts = listOf(
                    "vkpns-topics.rustore.ru",
                    "vkpns-topics-dg.rustore.ru"
                )
            ),
            Route(
                serviceId = ServiceId.AUTH_API,
                hosts = listOf(
                    "auth.vkpns.rustore.ru",
                    "auth-dg.vkpns.rustore.ru"
                )
            ),
            Route(
                serviceId = ServiceId.UNIVERSAL_API,
                hosts = listOf(
                    "vkpns-universal.rustore.ru",
                    "vkpns-universal-dg.rustore.ru"
                )
            ),
            Route(
                serviceId = ServiceId.OMICRON_CONFIG,
                hosts = listOf(
                    "e.mail.ru"
                )
            )
        )

        // Checks the whole cause chain of the error.
        internal fun isImmediateFallbackError(error: Throwable): Boolean {
            // Walks the error and its causes until a null cause, so a wrapped SSL or unknown-host
            // error still matches.
            return generateSequence(error) { it.cause }.any {
                it is SSLException || it is UnknownHostException
            }
        }

        internal fun routeFor(urlString: String): Route? {
            // Only https URLs with port 443 or no explicit port qualify, and a malformed URL gives
            // null instead of throwing. The lowercased host is matched against every host of every
            // route, fallbacks included.
            val url = runCatching { URL(urlString) }
                .getOrNull()
                ?.takeIf { it.protocol.equals("https", ignoreCase = true) && (it.port == 443 || it.port == -1) }
                ?: return null

            val host = url.host?.lowercase() ?: return null
            return routes.firstOrNull { it.hosts.contains(host) }
        }

        private fun transform(request: HttpRequest, route: Route, index: Int): HttpRequest {
            val host = route.hosts[index]
            val url = URL(request.url)
            val result = StringBuilder()
            result.append(url.protocol).append("://").append(host).append(url.file)
            url.ref?.let { ref ->
                result.append('#').append(ref)
            }
            val routedUrl = result.toString()
            return when (request) {
                is HttpRequest.Get -> HttpRequest.Get(
                    url = routedUrl
                )

                is HttpRequest.Post -> HttpRequest.Post(
                    url = routedUrl,
                    body = request.body
                )
            }
        }
    }

    internal data class Route(
        val serviceId: ServiceId,
        val hosts: List<String>
    )

    internal enum class ServiceId {
        PUSH_API,
        TOPICS_API,
        AUTH_API,
        UNIVERSAL_API,
        OMICRON_CONFIG
    }

    /**
     * The index field is the host in use, and attempts counts the hosts tried so far, starting at
     * 1.
     */
    internal data class RequestAttempt(
        val sourceRequest: HttpRequest,
        val request: HttpRequest,
        val route: Route,
        val index: Int,
        val attempts: Int
    )
}
