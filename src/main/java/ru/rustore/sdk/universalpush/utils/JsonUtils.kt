package ru.rustore.sdk.universalpush.utils

import org.json.JSONObject

/** Like optString() but null for missing/JSON-null entries. */
fun JSONObject.getStringOrNull(name: String): String? =
    if (has(name) && !isNull(name)) optString(name) else null
