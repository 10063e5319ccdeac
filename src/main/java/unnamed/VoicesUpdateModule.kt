/*
 * Exposes to JavaScript a self-update module that reports the installed version, keeps an update
 * channel and a per-build list of rejected versions in the "voices" preferences, downloads an
 * update APK into cache/updates and hands it to NativeInstaller. A download goes through
 * downloadUpdate, which streams the file, emits onProgress percentages and accepts the file only
 * when its Base64 SHA-512 matches. downloadFromMap then fetches or removes the matching .dm. The
 * inProgress flag lets only one download run at a time, and discard deletes the apk/dm pair from
 * the same folder.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Base64
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.net.toUri
import com.facebook.react.bridge.ReactApplicationContext
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Нативный модуль самообновления: качает APK (и соседний .dm) в кэш с проверкой SHA-512,
 * помнит отклонённые версии и ставит обновление.
 */
class VoicesUpdateModule : ModuleBase() {
    /**
     * compareAndSet lets only one download call proceed, so two downloads never write the same
     * cache files at once.
     */
    private val inProgress = AtomicBoolean(false)

    /**
     * Resolved on every access and throws if no React context is available.
     */
    private val reactContext: ReactApplicationContext
        get() = appContext.b.f() ?: error("нет контекста")

    private val preferences: SharedPreferences
        get() = reactContext.getSharedPreferences("voices", Context.MODE_PRIVATE)

    override fun definition() = ModuleDefinition {
        Name("VoicesUpdate")
        Events("onProgress", "onInstallStatus")

        OnCreate { inProgress.set(false) }
        OnDestroy { }

        Function("canSelfUpdate") {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        Function("info") {
            val context = reactContext
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // PackageInfoCompat returns the long version code, which also covers versionCodeMajor
            // on newer platforms.
            val versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
            mapOf(
                "versionName" to packageInfo.versionName,
                "versionCode" to versionCode,
                "channel" to preferences.getString("updateChannel", null),
                "rejected" to getRejectedUpdates(versionCode).toList(),
            )
        }

        // Adding the same version twice leaves a single entry, because the stored value is a set.
        Function("addRejected") { version: String ->
            val context = reactContext
            val versionCode = PackageInfoCompat.getLongVersionCode(
                context.packageManager.getPackageInfo(context.packageName, 0)
            )
            // Отклонённые версии привязаны к текущей сборке: после обновления список сбрасывается.
            preferences.edit()
                .putLong("updateRejectedFor", versionCode)
                .putStringSet("updateRejected", getRejectedUpdates(versionCode) + version)
                .apply()
        }

        Function("setChannel") { channelName: String ->
            preferences.edit().putString("updateChannel", channelName).apply()
        }

        Function("installAllowed") {
            mapOf(
                "ok" to reactContext.packageManager.canRequestPackageInstalls()
            )
        }

        Function("openInstallSettings") {
            val context = reactContext
            val packageUri = "package:${context.packageName}".toUri()
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the per-app unknown-sources screen cannot be started, the general security
            // settings open instead.
            try {
                context.startActivity(intent)
            } catch (error: Throwable) {
                context.startActivity(
                    Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }

        AsyncFunction("download") { url: String, assetName: String, size: Double, sha512: String, meta: Map<String, Any?>? ->
            if (!inProgress.compareAndSet(false, true)) return@AsyncFunction null
            try {
                // size arrives from JavaScript as a Double and is truncated; 0 or less makes
                // downloadUpdate fall back to Content-Length.
                val file = downloadUpdate(url, assetName, size.toLong(), sha512, true)
                    ?: return@AsyncFunction null
                // Problems with the .dm never fail the APK download; the path is returned either
                // way.
                downloadFromMap(file, meta ?: emptyMap())
                file.absolutePath
            } finally {
                // Runs even when the download throws, so the flag is never left set.
                inProgress.set(false)
            }
        }

        // The Double version code from JavaScript is truncated to Long before the installer gets
        // it.
        AsyncFunction("install") { path: String, versionCode: Double ->
            NativeInstaller.install(
                appContext,
                this@VoicesUpdateModule,
                File(path),
                versionCode.toLong(),
            )
        }

        Function("discard") { path: String ->
            val target = File(path).canonicalFile
            val cacheRoot = File(reactContext.cacheDir, "updates").canonicalFile
            if (target.parentFile != cacheRoot) return@Function
            target.delete()
            // For example, "voices-2.apk" gives the prefix "voices-2.", so "voices-2.dm" is
            // removed too; a name without a dot uses the whole name plus ".".
            val prefix = target.name.substringBeforeLast('.', target.name) + "."
            cacheRoot.listFiles()?.forEach { if (it.name.startsWith(prefix)) it.delete() }
        }
    }

    // Соседний .dm к скачанному apk: качается только по https и с SHA-512,
    // иначе (или при сбое) прежний .dm удаляется.
    private fun downloadFromMap(file: File, assets: Map<String, Any?>) {
        // For example, "voices-2.apk" pairs with "voices-2.dm" in the same folder.
        val dmFile = File(file.parentFile, file.nameWithoutExtension + ".dm")
        val url = assets["url"] as? String
        val sha512 = assets["sha512"] as? String
        // A missing or non-numeric size becomes 0, which makes downloadUpdate use Content-Length.
        val size = (assets["size"] as? Number)?.toLong() ?: 0L
        if (url != null && url.startsWith("https://") && sha512 != null) {
            // Network or I/O exceptions become null here, so the stale .dm is deleted below.
            val downloaded = runCatching { downloadUpdate(url, dmFile.name, size, sha512, false) }.getOrNull()
            if (downloaded != null) return
        }
        dmFile.delete()
    }

    private fun getRejectedUpdates(versionCode: Long): Set<String> {
        // A stored build code that differs from the current one (or is -1 if never written) yields
        // an empty set, which resets the list after an update.
        if (preferences.getLong("updateRejectedFor", -1L) == versionCode) {
            val rejected = preferences.getStringSet("updateRejected", emptySet())
            // The result is copied because the set returned by SharedPreferences must not be
            // modified.
            if (rejected != null) return rejected.toSet()
        }
        return emptySet()
    }

    // Качает в cache/updates, убирая там всё, кроме пары .apk/.dm этого имени.
    // null — если ответ не 2xx или SHA-512 не сошёлся.
    private fun downloadUpdate(
        url: String,
        assetName: String,
        size: Long,
        sha512: String,
        reportProgress: Boolean,
    ): File? {
        val cacheDir = File(reactContext.cacheDir, "updates").apply { mkdirs() }
        // Only the last path segment is used, and only if it matches the pattern:
        // "releases/voices-2.apk" becomes "voices-2.apk", and "a b.apk" becomes "voices.apk".
        val safe = assetName.substringAfterLast('/', assetName).takeIf { FILE_NAME_PATTERN.matches(it) } ?: "voices.apk"
        val keep = setOf(
            safe.substringBeforeLast('.', safe) + ".apk",
            safe.substringBeforeLast('.', safe) + ".dm",
        )
        // Deletes downloads of other versions but keeps this name's .apk/.dm pair, so a later .dm
        // download does not wipe its APK.
        cacheDir.listFiles()?.forEach { if (it.name !in keep) it.delete() }

        val file = File(cacheDir, safe)

        // A cached file with a matching hash is reused without a network request.
        if (file.exists() && computeSha512(file) == sha512) {
            if (reportProgress) {
                sendProgress(100)
                return file
            }
        } else {
            file.delete()
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 60_000
            }

            var ok = false
            try {
                val code = connection.responseCode
                if (code in 200..299) {
                    // Content-Length is -1 when the server omits it, and then no intermediate
                    // progress is sent.
                    val total = if (size <= 0L) connection.contentLengthLong else size
                    connection.inputStream.use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(1024 * 128)
                            var written = 0L
                            var lastPercent = -1

                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break

                                output.write(buffer, 0, read)
                                written += read

                                if (total > 0) {
                                    // For example, 50 of 200 bytes gives 25, while 200 of 200
                                    // gives 100, which is capped at 99, so 100 is only sent after
                                    // the hash check.
                                    val percent = ((100L * written) / total).toInt().coerceIn(0, 99)
                                    // Events are sent only when the whole-percent value changes,
                                    // not for every buffer.
                                    if (reportProgress && percent != lastPercent) {
                                        sendProgress(percent)
                                        lastPercent = percent
                                    }
                                }
                            }
                        }
                    }
                    ok = true
                }
            } finally {
                connection.disconnect()
            }

            // computeSha512 returns null on a read error, which never equals the expected hash, so
            // the file is removed.
            if (!ok || computeSha512(file) != sha512) {
                file.delete()
                return null
            }
            if (reportProgress) sendProgress(100)
        }

        return file
    }

    private fun sendProgress(percent: Int) {
        sendEvent("onProgress", mapOf("percent" to percent))
    }

    /**
     * The Base64 (NO_WRAP) form of the digest is returned, so expected hashes must be passed in
     * that same form; any exception gives null.
     */
    private fun computeSha512(file: File): String? = runCatching {
        val digest = MessageDigest.getInstance("SHA-512")
        file.inputStream().use { stream ->
            val buffer = ByteArray(1024 * 128)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break

                digest.update(buffer, 0, read)
            }
        }
        Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
    }.getOrNull()

    /**
     * matches() requires the whole name to fit: 1 to 120 letters, digits, dots, underscores or
     * hyphens, then an .apk or .dm extension.
     */
    companion object {
        // Строго, потому что это становится именем файла в кэше: без запрета на ../
        // можно было бы писать за пределы папки updates.
        private val FILE_NAME_PATTERN = "[A-Za-z0-9._-]{1,120}\\.(apk|dm)"
            .toRegex()
    }
}
