/*
 * Supplies default settings for a push client: a subclass passes a Context and overrides only the
 * getters it needs, while the rest return null, false or a default logger.
 */
package ru.rustore.sdk.pushclient.provider

import android.content.Context
import com.vk.push.common.AppInfo
import com.vk.push.common.clientid.ClientIdCallback
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger
import ru.rustore.sdk.pushclient.common.logger.Logger

public abstract class AbstractRuStorePushClientParams(public val context: Context) {
    public open val providers: List<AppInfo>? get() = null
    public open val clientIdCallback: ClientIdCallback? get() = null
    /**
     * A fresh DefaultLogger is built on each read unless a subclass overrides it.
     */
    public open val logger: Logger get() = DefaultLogger("RuStorePushClient")
    public open val testModeEnabled: Boolean get() = false
    public open val internalConfig: Map<String, Any>? get() = null
}
