/*
 * Builds one JsonSerializableFileDataStoreImpl lazily on the first read of the delegated property,
 * passing the constructor settings and the caller's Context through; later reads return that same
 * store.
 */
package com.vk.push.core.filedatastore

import android.content.Context

import com.vk.push.core.data.repository.CrashReporterRepository
import com.vk.push.core.filedatastore.migration.Migration

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

import kotlinx.coroutines.CoroutineScope

internal class FileDataStoreDelegate(
    private val name: String?,
    private val deserializer: JsonDeserializer,
    private val migration: Migration?,
    private val crashReporterRepository: CrashReporterRepository?,
    private val cacheOnError: Boolean,
    private val clearOnCorruption: Boolean,
    private val scope: CoroutineScope?
) : ReadOnlyProperty<Context, JsonSerializableFileDataStoreImpl> {
    /**
     * Volatile so a store set under the lock is seen by the unlocked first check in other threads.
     */
    @Volatile
    private var store: JsonSerializableFileDataStoreImpl? = null

    override fun getValue(
        thisRef: Context,
        property: KProperty<*>
    ): JsonSerializableFileDataStoreImpl {
        if (store == null) {
            synchronized(this) {
                // Checked again inside the lock because another thread may have built the store
                // while this one waited.
                if (store == null) {
                    // The first reader's Context is kept, even when a later read comes from
                    // another Context.
                    store =  JsonSerializableFileDataStoreImpl(
                        context = thisRef,
                        name = name,
                        deserializer = deserializer,
                        migration = migration,
                        crashReporterRepository = crashReporterRepository,
                        cacheOnError = cacheOnError,
                        clearOnCorruption = clearOnCorruption,
                        scope = scope,
                    )
                }
            }
        }
        return checkNotNull(store)
    }
}
