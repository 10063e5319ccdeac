/*
 * Builds the Expo module definition named VoicesRuStore. It wires module create and destroy
 * listeners and two onMessage handlers to VoicesRuStoreLambda instances told apart by index, and
 * adds isEnabled and getToken, both taking no arguments. The volatile flag makes a write on one
 * thread visible to readers on others.
 */
package unnamed

import android.os.Trace

class VoicesRuStoreModule : pu6() {

    @Volatile
    var enabled: Boolean = false

    override fun definition(): uu6 {
        v22.w(".ModuleDefinition", "[ExpoModulesCore] ", VoicesRuStoreModule::class.java)
        try {
            val builder = tu6(this, false)
            val listeners = builder.n

            builder.l = "VoicesRuStore"

            builder.b("onToken", "onMessage")

            // Lifecycle listeners
            val onCreate = gf3.MODULE_CREATE
            listeners.put(onCreate, uj0(onCreate, VoicesRuStoreLambda(this, 2)))
            val onDestroy = gf3.MODULE_DESTROY
            listeners.put(onDestroy, uj0(onDestroy, VoicesRuStoreLambda(this, 3)))

            builder.c("onMessage", VoicesRuStoreLambda(this, 0))
            builder.e("onMessage", VoicesRuStoreLambda(this, 1))

            val argTypes = arrayOf<uq>()
            val cache = lw8.a
            // The return type for Any is cached in lw8.a. On a miss it is resolved through tdd.e,
            // falling back to tdd.f, and stored so later lookups reuse it.
            var returnType = cache.get(Any::class.java) as jw8?
            if (returnType == null) {
                val found = tdd.e(Any::class.java)
                val resolved = found ?: tdd.f(Any::class.java, null)
                returnType = jw8(resolved)
                cache.put(Any::class.java, returnType)
            }
            val isEnabledFn = z9a("isEnabled", argTypes, returnType, VoicesRuStoreStaticLambda(0))
            builder.d.put("isEnabled", isEnabledFn)

            val getTokenArgs = arrayOf<uq>()
            val getTokenFn = l20("getToken", getTokenArgs, xeb(29), 1)
            builder.f.put("getToken", getTokenFn)

            return builder.m()
        } finally {
            Trace.endSection()
        }
    }
}
