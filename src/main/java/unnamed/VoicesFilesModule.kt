/*
 * Builds the Expo module definition named VoicesFiles with two async functions, copyRange (String,
 * Double, Int, String returning Int) and webmToOgg (two Strings returning Boolean). Each is backed
 * by a VoicesFilesLambda told apart by its index. The companion turns a string into an
 * InputStream: plain paths and file URIs are opened directly, and anything else goes through the
 * app context's content resolver.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.Trace
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class VoicesFilesModule : pu6() {

    override fun definition(): uu6 {
        v22.w(".ModuleDefinition", "[ExpoModulesCore] ", VoicesFilesModule::class.java)
        try {
            val builder = tu6(this, false)
            val functions = builder.f
            val converters = builder.a
            builder.l = "VoicesFiles"

            val copyRangeArgs = arrayOf(
                argumentType(String::class.java, String::class.java, converters) { wza(msd.b(ri7.i), web.x0) },
                argumentType(Double::class.javaObjectType, Double::class.java, converters) { wza(msd.b(ri7.g), web.y0) },
                argumentType(Int::class.javaObjectType, Int::class.java, converters) { wza(msd.b(ri7.a), web.z0) },
                argumentType(String::class.java, String::class.java, converters) { wza(msd.b(ri7.i), web.A0) },
            )
            val copyRangeBody = VoicesFilesLambda(this, 0)
            functions.put("copyRange", asyncFunction("copyRange", copyRangeArgs, copyRangeBody, Int::class.javaObjectType))

            val webmToOggArgs = arrayOf(
                argumentType(String::class.java, String::class.java, converters) { wza(msd.b(ri7.i), web.B0) },
                argumentType(String::class.java, String::class.java, converters) { wza(msd.b(ri7.i), web.C0) },
            )
            val webmToOggBody = VoicesFilesLambda(this, 1)
            functions.put("webmToOgg", asyncFunction("webmToOgg", webmToOggArgs, webmToOggBody, Boolean::class.javaObjectType))

            return builder.m()
        } finally {
            // This runs on every exit, including when building throws, so the trace section is
            // always ended.
            Trace.endSection()
        }
    }

    // Cached argument type for the class, or a new one built from the factory (falling back on failure).
    private fun argumentType(keyClass: Class<*>, typeClass: Class<*>, converters: tza, factory: () -> wza): uq {
        // The cache is keyed by the boxed class, so Double and Int look up java.lang.Double and
        // java.lang.Integer, while the fallback uses the primitive class.
        val cached = xq.a.get(Pair(zp8.a.b(keyClass), false)) as uq?
        if (cached != null) {
            return cached
        }
        val created = try {
            factory()
        } catch (e: Throwable) {
            // Any failure in the factory is swallowed and replaced by the jsd.b fallback built
            // from typeClass.
            null
        }
        return uq(created ?: jsd.b(zp8.e(typeClass)), converters)
    }

    // Picks the function definition variant matching the return class.
    private fun asyncFunction(name: String, args: Array<uq>, body: VoicesFilesLambda, returnClass: Class<*>): l20 =
        when (returnClass) {
            // Int maps to variant 3 and Boolean to 0, the two return classes passed in
            // definition(). Unlisted classes get an l20 instead.
            Int::class.javaObjectType -> yp0(name, args, body, false, 3)
            Boolean::class.javaObjectType -> yp0(name, args, body, false, 0)
            Double::class.javaObjectType -> yp0(name, args, body, false, 1)
            Float::class.javaObjectType -> yp0(name, args, body, false, 2)
            String::class.java -> yp0(name, args, body, false, 4)
            else -> l20(name, args, body, 1)
        }

    companion object {

        @JvmStatic
        fun openInputStream2(module: VoicesFilesModule, s: String): InputStream {
            val file = toFile(s)
            if (file != null) {
                return FileInputStream(file)
            }

            val context: Context? = module.appContext.b.f()
            if (context == null) {
                throw PdfException("Нет контекста приложения", null)
            }

            val uri: Uri = Uri.parse(s)
            // openInputStream can return null, which becomes a PdfException naming s. Errors
            // thrown by the resolver itself propagate unchanged. The caller owns the returned
            // stream and must close it.
            val stream = context.contentResolver.openInputStream(uri)
                ?: throw PdfException(StringUtils2.j("Не удалось открыть ", s), null)

            return stream
        }

        // Local file for a "file" URI or a plain path, null for other schemes.
        @JvmStatic
        fun toFile(s: String): File? {
            val uri: Uri = Uri.parse(s)
            val scheme = uri.scheme
            if (scheme != null && (scheme.hashCode() != 3143036 || scheme != "file")) {
                return null
            }
            val path = uri.path
            return File(path ?: s)
        }
    }
}
