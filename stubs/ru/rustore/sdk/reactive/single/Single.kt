// Stand-in for the RuStore reactive library's Single: one value or one error, delivered to a
// subscriber.
package ru.rustore.sdk.reactive.single

class Single<T>(private val source: ((Result<T>) -> Unit) -> Unit) {
    internal fun subscribeResult(callback: (Result<T>) -> Unit) = source(callback)

    companion object {
        fun <T> just(value: T): Single<T> = Single { it(Result.success(value)) }
    }
}

fun <T> Single<T>.onErrorReturn(fallback: (Throwable) -> T): Single<T> =
    Single { callback -> subscribeResult { callback(it.recoverCatching(fallback)) } }

fun <T> Single<T>.subscribe(onSuccess: (T) -> Unit) = subscribeResult { it.onSuccess(onSuccess) }
