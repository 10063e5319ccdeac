/*
 * Applies optional internal parameters to a PushClientConfig through two chained steps that each
 * return a copy: first a default provider override, then a backend stand override. A step returns
 * the receiver unchanged when its key is absent or holds a value of another type, because the safe
 * cast yields null. A null map therefore leaves the config as it was.
 */
package ru.rustore.sdk.pushclient.common

import com.vk.push.common.AppInfo
import com.vk.push.common.HostInfoProvider
import ru.rustore.sdk.pushclient.config.PushClientConfig

internal fun PushClientConfig.addQaInfo(internalParams: Map<String, Any?>?) = this
    .setDefaultProvider(internalParams?.get(INTERNAL_CONFIG_PARAM_DEFAULT_PROVIDER) as? AppInfo)
    .setStand(internalParams?.get(INTERNAL_CONFIG_PARAM_STAND) as? String)

private fun PushClientConfig.setDefaultProvider(defaultProvider: AppInfo?): PushClientConfig {
    if (defaultProvider == null) {
        return this
    }
    logger.info("Init RuStorePushClient with defaultProvider = $defaultProvider", null)
    // Both fields get the same provider, and appProviders becomes a one-element list that replaces
    // whatever list was configured.
    return this
        .copy(defaultProvider = defaultProvider)
        .copy(appProviders = listOf(defaultProvider))
}

private fun PushClientConfig.setStand(stand: String?): PushClientConfig {
    // Only a non-null name other than "prod" replaces the backends. For stand "dev", the main host
    // becomes "backend.dev.test.example" and the topic host becomes
    // "topic-backend.dev.test.example", both with the https scheme and a null port.
    if (stand == null || stand == STAND_PROD) {
        return this
    }
    logger.info("Init RuStorePushClient with stand = $stand", null)
    return this.copy(
        defaultBackend = object : HostInfoProvider {
            override val host = VKPNS_BACKEND_URL_TEST.format(stand)
            override val scheme = VKPNS_BACKEND_SCHEME_TEST
            override val port = null
        }
    ).copy(
        topicBackend = object : HostInfoProvider {
            override val host = VKPNS_BACKEND_TOPIC_URL_TEST.format(stand)
            override val scheme = VKPNS_BACKEND_SCHEME_TEST
            override val port = null
        }
    )
}

private const val INTERNAL_CONFIG_PARAM_DEFAULT_PROVIDER = "defaultProvider"
private const val INTERNAL_CONFIG_PARAM_STAND = "stand"
private const val VKPNS_BACKEND_URL_TEST = "backend.%s.test.example"
private const val VKPNS_BACKEND_TOPIC_URL_TEST = "topic-backend.%s.test.example"
private const val VKPNS_BACKEND_SCHEME_TEST = "https"
private const val STAND_PROD = "prod"
