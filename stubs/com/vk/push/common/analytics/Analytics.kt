// Stand-ins for the VK push common SDK's analytics types.
package com.vk.push.common.analytics

/** Where the SDK keeps timings of analytics events; nothing here reads them. */
interface AnalyticsTimingsStore

abstract class BaseAnalyticsEvent(val eventName: String) {
    abstract suspend fun getParams(): Map<String, String>
}
