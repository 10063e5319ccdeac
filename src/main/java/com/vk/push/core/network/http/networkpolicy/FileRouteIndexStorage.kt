/*
 * Persists string-keyed route indices in one JSON file store, which is created lazily on first
 * read or write.
 */
package com.vk.push.core.network.http.networkpolicy

import android.content.Context

import com.vk.push.core.filedatastore.FileDataStore
import com.vk.push.core.filedatastore.JsonSerializableFileDataStoreImpl

internal class FileRouteIndexStorage(context: Context) {

    private val dataStore: FileDataStore<NetworkPolicyRouteData> by lazy {
        JsonSerializableFileDataStoreImpl(context, "vk_push_network_policy_route_index", NetworkPolicyRouteData)
    }

    suspend fun read(key: String): Int? {
        return dataStore.read()?.indices?.get(key)
    }

    /**
     * Copies the stored map, or an empty one, adds or replaces the key, and returns whatever edit
     * reports as the write result.
     */
    suspend fun write(key: String, index: Int): Boolean {
        return dataStore.edit { data ->
            NetworkPolicyRouteData((data?.indices ?: emptyMap()) + (key to index))
        }
    }
}
