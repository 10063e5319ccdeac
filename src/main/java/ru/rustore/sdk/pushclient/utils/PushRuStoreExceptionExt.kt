/*
 * Maps a RuStore exception to a push-specific state, shows a dialog for that state, and when the
 * dialog reports success, opens the RuStore screen that can resolve it.
 */
package ru.rustore.sdk.pushclient.utils

import android.content.Context
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreFeatureUnavailableException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.exception.RuStoreOutdatedException
import ru.rustore.sdk.core.exception.RuStoreUnknownFeatureException
import ru.rustore.sdk.core.exception.RuStoreUserUnauthorizedException
import ru.rustore.sdk.core.util.RuStoreUtils
import ru.rustore.sdk.coreui.showDialog
import ru.rustore.sdk.pushclient.state.PushExceptionState
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException

internal fun RuStoreException.resolveForPush(context: Context) {
    // Core and push-client exceptions collapse onto shared states: for example, both
    // RuStoreNotInstalledException and HostAppNotInstalledException give RU_STORE_NOT_INSTALLED.
    // Any unmatched exception, including a plain RuStoreException, gives ERROR, and the first
    // matching branch wins.
    val state = when (this) {
        is RuStoreFeatureUnavailableException -> PushExceptionState.BACKGROUND_WORK_UNAVAILABLE
        is RuStoreUnknownFeatureException -> PushExceptionState.UNKNOWN_FEATURE
        is RuStoreNotInstalledException -> PushExceptionState.RU_STORE_NOT_INSTALLED
        is RuStoreOutdatedException -> PushExceptionState.RU_STORE_OUTDATED
        is RuStoreUserUnauthorizedException -> PushExceptionState.USER_NOT_AUTHORIZED
        is RuStorePushClientException.HostAppNotInstalledException -> PushExceptionState.RU_STORE_NOT_INSTALLED
        is RuStorePushClientException.HostAppBackgroundWorkPermissionNotGranted -> PushExceptionState.BACKGROUND_WORK_UNAVAILABLE
        is RuStorePushClientException.UnauthorizedException -> PushExceptionState.USER_NOT_AUTHORIZED
        else -> PushExceptionState.ERROR
    }
    // The callback branches on the state it is handed rather than the captured one; ERROR and
    // UNKNOWN_FEATURE reach the else branch and open nothing.
    context.showDialog(
        exceptionState = state,
        onResolutionSuccess = { exceptionState ->
            when (exceptionState) {
                PushExceptionState.RU_STORE_NOT_INSTALLED -> {
                    RuStoreUtils.openRuStoreDownloadInstruction(context = context)
                }

                PushExceptionState.RU_STORE_OUTDATED -> {
                    RuStoreUtils.openRuStore(context = context)
                }

                PushExceptionState.USER_NOT_AUTHORIZED -> {
                    RuStoreUtils.openRuStoreAuthorization(context = context)
                }

                PushExceptionState.BACKGROUND_WORK_UNAVAILABLE -> {
                    // Background-work problems are resolved by asking to ignore battery
                    // optimizations.
                    RuStoreUtils.openRuStoreRequestIgnoreBatteryOptimizations(context = context)
                }

                else -> Unit
            }
        }
    )
}
