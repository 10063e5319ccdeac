/*
 * Decides which failed network requests the inherited retry logic tries again, using the default
 * back-off from RequestRetryComponent$Companion. An IOException is always retried. Request
 * exceptions are retried only for HTTP 429 or a 5xx status. Anything else is not retried, and
 * neither is null, because instanceof is false for null.
 */
package com.vk.push.core.network.http;

import com.vk.push.common.Logger;
import com.vk.push.core.network.exception.VkpnsRequestException;
import com.vk.push.core.network.exception.VkpnsRequestWithErrorBodyException;
import com.vk.push.core.retry.RequestRetryComponent;
import com.vk.push.core.retry.RequestRetryComponent$Companion;

import java.io.IOException;

/**
 * Component for retrying requests that failed with an {@link IOException}, or with a
 * {@link VkpnsRequestException} whose HTTP status is 429 or a server error (5xx).
 */
public final class NetworkRequestRetryComponent extends RequestRetryComponent {

    public final Logger logger;

    public NetworkRequestRetryComponent(Logger logger) {
        super(RequestRetryComponent$Companion.createDefaultBackOffForRequest());

        // The logger is derived once from the given one under this class's tag, and getLogger
        // returns that derived instance.
        this.logger = logger.createLogger("NetworkRequestRetryComponent");
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isRetryableError(Throwable throwable) {
        if (throwable instanceof IOException) {
            return true;
        }

        // Checked before the general VkpnsRequestException branch and read from its own code
        // field. For example, 503 and 429 are retried, while 404 and 600 are not.
        if (throwable instanceof VkpnsRequestWithErrorBodyException) {
            int code = ((VkpnsRequestWithErrorBodyException) throwable).code;
            return code == 429 || (code >= 500 && code < 600);
        }

        if (throwable instanceof VkpnsRequestException) {
            // Same rule as above, applied to httpStatusCode; 500 and 599 are the inclusive and
            // last retryable server codes.
            int code = ((VkpnsRequestException) throwable).httpStatusCode;
            return code == 429 || (code >= 500 && code < 600);
        }

        return false;
    }
}
