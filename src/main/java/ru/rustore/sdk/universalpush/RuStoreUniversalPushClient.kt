/*
 * Wraps up to three optional push providers, keyed "rustore", "firebase" and "hms", behind one
 * entry point. init must run once before anything else: it stores each provider and calls its
 * init. checkAvailability, getTokens and deleteTokens query every present provider in parallel on
 * the Default dispatcher, log each failure and leave it out of the result. Internal event methods
 * read listener fields under the object's lock and call the chosen listener on Main through the
 * shared scope. Topic calls are forwarded to each provider in turn.
 */
package ru.rustore.sdk.universalpush

import android.content.Context
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskHelper
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage
import ru.rustore.sdk.universalpush.listener.OnDeletedMessagesListener
import ru.rustore.sdk.universalpush.listener.OnMessageReceivedListener
import ru.rustore.sdk.universalpush.listener.OnNewTokenListener
import ru.rustore.sdk.universalpush.listener.OnPushClientErrorListener
import ru.rustore.sdk.universalpush.providers.PushServiceProvider

object RuStoreUniversalPushClient {
    private var rustoreProvider: PushServiceProvider? = null
    private var firebaseProvider: PushServiceProvider? = null
    private var hmsProvider: PushServiceProvider? = null

    private var messageReceiveListener: OnMessageReceivedListener? = null

    private var deletedMessagesListener: OnDeletedMessagesListener? = null

    private var pushClientErrorListener: OnPushClientErrorListener? = null

    private var newTokenListener: OnNewTokenListener? = null

    /**
     * Set only after every provider's init has returned, so if one throws, a later init call is
     * allowed and reassigns all three fields.
     */
    private var initialized = false

    /**
     * The SupervisorJob keeps one failed child from cancelling the others. Dispatchers.Main makes
     * listener callbacks launched here run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun init(
        context: Context,
        rustoreProvider: PushServiceProvider? = null,
        firebaseProvider: PushServiceProvider? = null,
        hmsProvider: PushServiceProvider? = null
    ) {
        // A second call throws whatever arguments it gets, so providers cannot be swapped after
        // setup.
        if (initialized) throw IllegalStateException("RuStoreUniversalPushClient already initialized")

        // The manager is set up before any provider's init runs.
        RuStoreUniversalPushManager.init(context)

        this.rustoreProvider = rustoreProvider
        this.rustoreProvider?.init()

        this.firebaseProvider = firebaseProvider
        this.firebaseProvider?.init()

        this.hmsProvider = hmsProvider
        this.hmsProvider?.init()

        initialized = true
    }

    fun checkAvailability(context: Context): Task<Map<String, Boolean>> {
        // The checks below write from several Default threads at once.
        val rawTasks = ConcurrentHashMap<String, Boolean>()
        // The task is returned at once and stays pending until the completer is called after every
        // check ends.
        val (wrapped, completer) = Task.create<Map<String, Boolean>>()

        scope.launch(Dispatchers.Default) {
            // All three async blocks start before awaitAll, so the checks overlap instead of
            // running one after another.
            listOf(
                async {
                    // Each field is a var, so it is re-read with ?. after the null check. A
                    // provider whose task or result is null is stored as false.
                    if (rustoreProvider != null) {
                        try {
                            // For example, rustore answers true, firebase throws and hms is null:
                            // the result is {"rustore": true}, and firebase is only logged.
                            rawTasks["rustore"] = rustoreProvider?.checkAvailability(context)?.await() ?: false
                        } catch (e: Throwable) {
                            Log.w("RuStoreUniversalPushClient", "error on getting rustore availability: ${e.message}")
                        }
                    }
                },
                async {
                    if (firebaseProvider != null) {
                        try {
                            rawTasks["firebase"] = firebaseProvider?.checkAvailability(context)?.await() ?: false
                        } catch (e: Throwable) {
                            Log.w("RuStoreUniversalPushClient", "error on getting firebase availability: ${e.message}")
                        }
                    }
                },
                async {
                    if (hmsProvider != null) {
                        try {
                            rawTasks["hms"] = hmsProvider?.checkAvailability(context)?.await() ?: false
                        } catch (e: Throwable) {
                            Log.w("RuStoreUniversalPushClient", "error on getting hms availability: ${e.message}")
                        }
                    }
                }
            ).awaitAll()

            // Completes with success even when every check failed or no provider is set, giving an
            // empty map. The map handed over is the same concurrent map the checks wrote to.
            completer.setTaskSuccessResult(rawTasks)
        }

        return wrapped
    }

    /**
     * A provider with no entry in tokens gets "" as its token. The task completes once every
     * deletion has finished; failures are only logged and never reach it.
     */
    fun deleteTokens(tokens: Map<String, String>): Task<Unit> {
        // A fresh scope on Default, separate from the shared Main scope, is made for each call.
        val scope = CoroutineScope(Dispatchers.Default)

        // join keeps the wrapped block from returning until the launched coroutine and all three
        // deletions inside it have ended.
        return TaskHelper.wrap {
            scope.launch { // Запускаем асинхронные операции
                listOf(
                    async {
                        if (rustoreProvider != null) {
                            try {
                                rustoreProvider?.deleteToken(tokens["rustore"] ?: "")?.await()
                            } catch (e: Throwable) {
                                Log.w(
                                    "RuStoreUniversalPushClient",
                                    "error on delete rustore token: ${e.message}"
                                )
                            }
                        }
                    },
                    async {
                        if (firebaseProvider != null) {
                            try {
                                firebaseProvider?.deleteToken(tokens["firebase"] ?: "")?.await()
                            } catch (e: Throwable) {
                                Log.w(
                                    "RuStoreUniversalPushClient",
                                    "error on delete firebase token: ${e.message}"
                                )
                            }
                        }
                    },
                    async {
                        if (hmsProvider != null) {
                            try {
                                hmsProvider?.deleteToken(tokens["hms"] ?: "")?.await()
                            } catch (e: Throwable) {
                                Log.w("RuStoreUniversalPushClient", "error on delete hms token: ${e.message}")
                            }
                        }
                    }
                ).awaitAll() // Ожидаем завершения всех Deferred
            }.join()
        }
    }

    /**
     * Works like checkAvailability: one key per provider that answered, with no key for absent or
     * failing providers.
     */
    fun getTokens(): Task<Map<String, String>> {
        // The requests below write from several Default threads at once.
        val rawTasks = ConcurrentHashMap<String, String>()
        val (wrapped, completer) = Task.create<Map<String, String>>()

        scope.launch(Dispatchers.Default) {
            listOf(
                async {
                    if (rustoreProvider != null) {
                        try {
                            // A null token from a provider is stored as "", so an entry with an
                            // empty value means the provider answered without a token.
                            rawTasks["rustore"] = rustoreProvider?.getToken()?.await() ?: ""
                        } catch (e: Throwable) {
                            Log.w("RuStoreUniversalPushClient", "error on getting rustore token: ${e.message}")
                        }
                    }
                },
                async {
                    if (firebaseProvider != null) {
                        try {
                            rawTasks["firebase"] = firebaseProvider?.getToken()?.await() ?: ""
                        } catch (e: Throwable) {
                            Log.w(
                                "RuStoreUniversalPushClient",
                                "error on getting firebase token: ${e.message}"
                            )
                        }
                    }
                },
                async {
                    if (hmsProvider != null) {
                        try {
                            rawTasks["hms"] = hmsProvider?.getToken()?.await() ?: ""
                        } catch (e: Throwable) {
                            Log.w("RuStoreUniversalPushClient", "error on getting hms token: ${e.message}")
                        }
                    }
                }
            ).awaitAll()

            completer.setTaskSuccessResult(rawTasks)
        }

        return wrapped
    }

    /**
     * The listener is read under the lock and captured before launch. If it is replaced
     * afterwards, the event already dispatched still goes to the old one. With no listener set,
     * the message is dropped.
     */
    internal fun messageReceived(universalRemoteMessage: UniversalRemoteMessage) {
        synchronized(this) {
            messageReceiveListener?.let {
                // Runs the callback later on the main thread, so the caller's thread is not
                // blocked by listener code.
                scope.launch { it.onMessageReceived(universalRemoteMessage) }
            }
        }
    }

    /**
     * Same pattern as messageReceived: the provider type string goes to the listener unchanged.
     */
    internal fun deletedMessages(providerType: String) {
        synchronized(this) {
            deletedMessagesListener?.let {
                scope.launch { it.onDeletedMessages(providerType) }
            }
        }
    }

    /**
     * The error list is passed through as is. Nothing is sent when no error listener is set.
     */
    internal fun pushClientError(providerType: String, errors: List<Throwable>) {
        synchronized(this) {
            pushClientErrorListener?.let {
                scope.launch { it.onPushClientError(providerType, errors) }
            }
        }
    }

    /**
     * Only the listener is told. The token is not stored anywhere in this object.
     */
    internal fun newToken(providerType: String, token: String) {
        synchronized(this) {
            newTokenListener?.let {
                scope.launch { it.onNewToken(providerType, token) }
            }
        }
    }

    /**
     * Uses the same lock as the event methods, so an event sees either the old listener or the new
     * one. Passing null stops delivery of later events.
     */
    fun setOnMessageReceiveListener(listener: OnMessageReceivedListener?) {
        synchronized(this) {
            messageReceiveListener = listener
        }
    }

    fun setOnDeletedMessagesListener(listener: OnDeletedMessagesListener?) {
        synchronized(this) {
            deletedMessagesListener = listener
        }
    }

    fun setOnPushClientErrorListener(listener: OnPushClientErrorListener?) {
        synchronized(this) {
            pushClientErrorListener = listener
        }
    }

    fun setOnNewTokenListener(listener: OnNewTokenListener?) {
        synchronized(this) {
            newTokenListener = listener
        }
    }

    /**
     * Runs synchronously in the order firebase, hms, rustore. If one call throws, the providers
     * after it are not called and the exception reaches the caller.
     */
    fun subscribeToTopic(topic: String) {
        firebaseProvider?.subscribeToTopic(topic)
        hmsProvider?.subscribeToTopic(topic)
        rustoreProvider?.subscribeToTopic(topic)
    }

    /**
     * Same order and exception behaviour as subscribeToTopic.
     */
    fun unsubscribeFromTopic(topic: String) {
        firebaseProvider?.unsubscribeFromTopic(topic)
        hmsProvider?.unsubscribeFromTopic(topic)
        rustoreProvider?.unsubscribeFromTopic(topic)
    }
}
