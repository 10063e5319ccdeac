/*
 * Converts the map of route indices to and from JSON shaped like
 * {"indices":{"route_index_PUSH_API":1}}.
 */
package com.vk.push.core.network.http.networkpolicy

import com.vk.push.core.filedatastore.JsonDeserializer
import com.vk.push.core.filedatastore.JsonSerializer

import org.json.JSONObject

internal data class NetworkPolicyRouteData(
    val indices: Map<String, Int>
) : JsonSerializer {

    override fun toJson(): JSONObject {
        return JSONObject().put("indices", JSONObject(indices))
    }

    companion object : JsonDeserializer<NetworkPolicyRouteData> {
        /**
         * Rebuilds the map from every key of the nested object. A missing indices object or a
         * non-numeric value makes getJSONObject or getInt throw JSONException.
         */
        override fun fromJson(json: JSONObject): NetworkPolicyRouteData {
            val indicesJson = json.getJSONObject("indices")
            val indices = indicesJson.keys().asSequence().associateWith { indicesJson.getInt(it) }
            return NetworkPolicyRouteData(indices)
        }
    }
}
