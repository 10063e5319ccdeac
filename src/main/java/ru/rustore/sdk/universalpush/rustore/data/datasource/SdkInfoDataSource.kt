package ru.rustore.sdk.universalpush.rustore.data.datasource

/** Имя и версия SDK для аналитики; версия та же, что в User-Agent провайдера. */
internal class SdkInfoDataSource {
    val sdkName: String = "universal_sdk"
    val sdkVersion: String = "7.4.1"
}
