package ru.rustore.sdk.universalpush.domain.usecase

import ru.rustore.sdk.universalpush.data.repository.UniversalPushRepository

class CheckIsPushReceivedFirstlyUseCase(
    private val universalPushRepository: UniversalPushRepository,
) {
    suspend operator fun invoke(messageId: String?): Boolean {
        // Without an id, duplicates cannot be detected, so the message is reported as not first.
        if (messageId == null) return false

        // Если notificationId не содержится в таблице, то мы добавляем его туда и останавливаемся
        // иначе -- выходим из метода, чтобы в дальнейшем не показывать push
        val isPushReceivedFirstly = universalPushRepository.insertIfNotContains(messageId)

        // Pruning runs only after a new id was stored, never on a duplicate.
        if (isPushReceivedFirstly) universalPushRepository.removeOldNotificationIds()

        return isPushReceivedFirstly
    }
}
