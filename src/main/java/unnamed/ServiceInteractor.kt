/*
 * Holds the stores, mappers and connector for client service calls, and its suspend deleteMessages
 * reports OnDeleteMessagesResult.OK.
 */
package unnamed

import com.vk.push.core.push.OnDeleteMessagesResult

class ServiceInteractor(
    val connectionStore: rm8,
    val serviceConnector: azb,
    val messageStore: bzb,
    val requestMapper: v0c,
    val responseCodec: x32,
    val clientBinder: bd,
    loggerFactory: a76,
) {
    val logger = loggerFactory.d("ClientServiceInteractor")
    val dispatcher = ind.a(xx2.a)

    suspend fun deleteMessages(): OnDeleteMessagesResult {
        serviceConnector.e()

        // OK comes back whenever the connector call returns; any exception it throws reaches the
        // caller instead.
        return OnDeleteMessagesResult.OK
    }
}
