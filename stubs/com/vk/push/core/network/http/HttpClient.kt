// Plain stand-ins for the VK push core SDK's HTTP client and its headers; nothing here sends.
package com.vk.push.core.network.http

import android.content.Context
import com.vk.push.common.Logger

class BaseHttpHeadersHolder(val userAgent: String, val applicationId: String, val contentType: String)

@Suppress("unused")
class HttpClient(val httpHeaders: BaseHttpHeadersHolder, private val context: Context, private val logger: Logger)
