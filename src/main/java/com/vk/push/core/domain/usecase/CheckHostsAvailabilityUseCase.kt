package com.vk.push.core.domain.usecase

import com.vk.push.core.domain.repository.PackagesRepository

/** Проверка push сервисов на доступность */
class CheckHostsAvailabilityUseCase(
    private val packagesRepository: PackagesRepository
) {

}
