/*
 * Supplies a fixed, possibly null string through the javax.inject Provider interface.
 */
package ru.ok.tracer.base.inject

import javax.inject.Provider

data class SimpleProvider(val value: String?) : Provider<String?> {
    override fun get(): String? {
        return value
    }
}
