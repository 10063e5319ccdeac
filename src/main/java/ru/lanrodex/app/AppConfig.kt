package ru.lanrodex.app

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

/**
 * Настройки клиента в prefs: адрес сервера, id установки, канал и адрес обновлений.
 */
object AppConfig {
    private const val PREFS = "voices"
    private const val KEY_APP_URL = "appUrl"
    private const val KEY_INSTALL_ID = "installId"
    private const val KEY_UPDATE_CHANNEL = "updateChannel"
    private const val KEY_UPDATE_URL = "updateUrl"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Plain HTTP is accepted only for local development hosts. */
    private val allowInsecureServers get() = false

    /** Origin сервера, куда ходит клиент. Если в prefs нет — берётся [defaultAppUrl]. */
    fun appUrl(context: Context): String =
        normalizeUrl(prefs(context).getString(KEY_APP_URL, null))
            ?: normalizeUrl(defaultAppUrl)
            ?: "https://messenger.example"

    /**
     * The first call creates and stores a random UUID; later calls return that stored value.
     */
    fun installId(context: Context): String = prefs(context).getString(KEY_INSTALL_ID, null) ?: run {
        val id = java.util.UUID.randomUUID().toString()
        prefs(context).edit().putString(KEY_INSTALL_ID, id).apply()
        id
    }

    fun normalizeUrl(raw: String?): String? {
        val value = raw?.trim().orEmpty()
        if (value.isEmpty()) return null
        val withScheme = if (Regex("^[a-zA-Z][a-zA-Z0-9+.-]*://").containsMatchIn(value)) value else "https://$value"
        val uri = runCatching { Uri.parse(withScheme) }.getOrNull() ?: return null
        val host = uri.host?.lowercase(java.util.Locale.ROOT) ?: return null
        val scheme = uri.scheme?.lowercase(java.util.Locale.ROOT) ?: return null
        val localDev = host == "localhost" || host == "127.0.0.1" || host == "::1" || host == "10.0.2.2"
        // Only https passes. allowInsecureServers is always false, so http is accepted only for
        // localhost, loopback addresses and the emulator host 10.0.2.2.
        if (scheme != "https" && !(scheme == "http" && (allowInsecureServers || localDev))) return null
        val port = if (uri.port > 0) ":${uri.port}" else ""
        // Path, query and trailing slash are dropped, leaving only the scheme, the lowercased host
        // and an explicit port.
        return "$scheme://$host$port"
    }

    fun setAppUrl(context: Context, raw: String?) {
        prefs(context).edit().apply {
            // The raw text is stored as given and normalized when read. Null removes the key, so
            // appUrl() falls back to the default.
            if (raw == null) remove(KEY_APP_URL) else putString(KEY_APP_URL, raw)
        }.apply()
    }

    /** Канал обновлений: "latest" (по умолчанию) или "beta". */
    fun setUpdateChannel(context: Context, channel: String) =
        prefs(context).edit().putString(KEY_UPDATE_CHANNEL, if (channel == "beta") "beta" else "latest").apply()

    fun updateChannel(context: Context): String =
        if (prefs(context).getString(KEY_UPDATE_CHANNEL, "latest") == "beta") "beta" else "latest"

    /** Адрес сервера обновлений из prefs либо по умолчанию; null, если он не HTTPS. */
    fun updateUrl(context: Context): String? {
        // A blank stored value counts as unset and falls back to the default.
        val raw = prefs(context).getString(KEY_UPDATE_URL, null)?.takeIf { it.isNotBlank() } ?: DEFAULT_UPDATE_URL
        val clean = raw.trimEnd('/')
        // Only an HTTPS update source is accepted.
        return clean.takeIf { it.isNotBlank() && Uri.parse(it).scheme == "https" }
    }

    private const val DEFAULT_UPDATE_URL = "https://app.messenger.example"

    val defaultAppUrl: String get() = "https://messenger.example"
}
