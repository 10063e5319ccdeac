// Stand-in for the RuStore core SDK's feature availability answer.
package ru.rustore.sdk.core.feature.model

sealed class FeatureAvailabilityResult {
    object Available : FeatureAvailabilityResult()

    class Unavailable(val cause: Throwable) : FeatureAvailabilityResult()
}
