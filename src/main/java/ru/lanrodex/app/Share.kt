/*
 * Moves files between this app's web page and other apps through Android share intents. Incoming
 * sends are copied into cache/share-in, indexed in the incoming map, described to the page as JSON
 * and later streamed back to the WebView by serve under PATH plus the entry id. Outgoing shares
 * download each https URL into cache/share-out, expose the files through the app's FileProvider
 * and start a system chooser. Each receive and each shareOut call wipes its own cache folder
 * first, so only the latest batch stays on disk.
 */
package ru.lanrodex.app

import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Share {
    /**
     * URL path prefix that serve answers and that receive puts in each file's url; an entry's
     * address is PATH followed by its id.
     */
    const val PATH = "/api/app-share/"

    /**
     * One received file: id is a random UUID that is also the file name on disk, name is the
     * sanitised display name and mime comes from the provider or the name.
     */
    class Incoming(
        val id: String,
        val file: File,
        val name: String,
        val mime: String,
    )

    /**
     * Concurrent map because receive fills it on an IO thread while serve reads it; receive clears
     * it before each new batch.
     */
    @JvmField
    internal val incoming = ConcurrentHashMap<String, Incoming>()

    /**
     * 200 shl 20 is 200 × 1,048,576 = 209,715,200 bytes, the cap on each incoming copy.
     */
    private const val MAX_IN_BYTES = 200L shl 20
    private const val MAX_OUT_BYTES = 200L shl 20
    /**
     * Used for both connect and read timeouts of each download connection.
     */
    private const val TIMEOUT_MS = 30_000

    fun isIncoming(intent: Intent?): Boolean =
        intent?.action == Intent.ACTION_SEND || intent?.action == Intent.ACTION_SEND_MULTIPLE

    // Копирует чужой content:// в кэш; URI нашего же провайдера files/ пропускаем.
    internal fun copyIn(context: Context, uri: Uri, dir: File): Incoming? {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        if (uri.authority == "${context.packageName}.files") return null
        val resolver = context.contentResolver
        var name: String? = null
        // Stays -1 when the provider reports no size, so the early check passes and only
        // copyAtMost enforces the cap.
        var size = -1L
        runCatching {
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    name = it.getString(0)
                    if (!it.isNull(1)) size = it.getLong(1)
                }
            }
        }
        if (size > MAX_IN_BYTES) return null
        // With neither a provider type nor a name, mimeOf gets an empty name and falls back to its
        // default.
        val mime = resolver.getType(uri) ?: mimeOf(name ?: "")
        val id = UUID.randomUUID().toString()
        val file = File(dir, id)
        // Yields null if openInputStream returns null, if the stream is over the cap or on any
        // exception; each case drops the partial file below.
        val written = runCatching {
            resolver.openInputStream(uri)?.use { input ->
                FileOutputStream(file).use { copyAtMost(input, it, MAX_IN_BYTES) }
            }
        }.getOrNull()
        if (written == null) {
            file.delete()
            return null
        }
        return Incoming(id, file, safeName(name ?: fallbackName(mime)), mime)
    }

    // Копирует не больше limit байт; null, если поток оказался длиннее.
    private fun copyAtMost(input: InputStream, out: OutputStream, limit: Long): Long? {
        val buffer = ByteArray(64 * 1024)
        var total = 0L
        while (true) {
            val n = input.read(buffer)
            // End of stream: a length exactly equal to limit is still accepted.
            if (n < 0) return total
            total += n
            // Checked before writing, so at most limit bytes reach out; with limit 100 and 64-byte
            // reads, the second read gives 128 and returns null after only 64 bytes were written.
            if (total > limit) return null
            out.write(buffer, 0, n)
        }
    }

    // Оставляет только имя файла: без пути, управляющих и запрещённых символов и ведущих точек.
    private fun safeName(raw: String): String {
        // "../x/.b:c" becomes ".b:c" here, ".b_c" after the pattern, then "b_c" once leading dots
        // are trimmed.
        val base = raw.substringAfterLast('/').substringAfterLast('\\')
        val clean = Pattern.compile("[\\u0000-\\u001f:*?\"<>|]").matcher(base).replaceAll("_").trim()
        // A name that is empty after cleaning, such as "..", becomes "file".
        return clean.trimStart('.').take(120).ifBlank { "file" }
    }

    suspend fun receive(context: Context, intent: Intent): JSONObject? {
        return withContext(Dispatchers.IO) {
            val uris = buildList {
                if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                    streamList(intent)?.let { addAll(it) }
                } else {
                    stream(intent)?.let { add(it) }
                }
            }
            val dir = File(context.cacheDir, "share-in")
            // The old batch's files and ids are dropped before copying, so URLs from an earlier
            // share no longer resolve in serve.
            dir.deleteRecursively()
            incoming.clear()
            dir.mkdirs()
            val files = JSONArray()
            uris.forEach { uri ->
                val entry = copyIn(context, uri, dir) ?: return@forEach
                incoming[entry.id] = entry
                files.put(
                    JSONObject().put("id", entry.id).put("name", entry.name)
                        .put("mime", entry.mime).put("size", entry.file.length())
                        .put("url", PATH + entry.id),
                )
            }
            // Тема и текст без повторов, по строке на каждый.
            val text = listOfNotNull(
                intent.getStringExtra(Intent.EXTRA_SUBJECT)?.takeIf { it.isNotBlank() },
                intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()?.takeIf { it.isNotBlank() },
            ).distinct().joinToString("\n").takeIf { it.isNotBlank() }
            // A share with no usable file and no text gives null instead of an empty object.
            if (files.length() == 0 && text == null) return@withContext null
            JSONObject().put("files", files).put("text", text ?: JSONObject.NULL)
        }
    }

    // Отдаёт WebView принятый файл по адресу PATH + id.
    fun serve(origin: String, url: String, method: String): WebResourceResponse? {
        // Returns null for anything it does not answer: other methods, other origins or other
        // paths.
        if (method != "GET" || !url.startsWith(origin + PATH)) return null
        // A query string after the id is ignored, so PATH + id + "?t=1" finds the same entry.
        val id = url.removePrefix(origin + PATH).substringBefore('?')
        val entry = incoming[id] ?: return null
        if (!entry.file.exists()) return null
        // The opened stream is handed to the response, which is responsible for closing it.
        return WebResourceResponse(entry.mime, null, FileInputStream(entry.file)).apply {
            responseHeaders = mapOf("Cache-Control" to "no-store", "Content-Length" to entry.file.length().toString())
        }
    }

    // Скачивает файлы в кэш share-out/ и открывает системный выбор получателя.
    suspend fun shareOut(context: Context, array: JSONArray?, text: String?): Boolean {
        val authority = "${context.packageName}.files"
        val entries = withContext(Dispatchers.IO) {
            val dir = File(context.cacheDir, "share-out")
            dir.deleteRecursively()
            dir.mkdirs()
            val downloaded = mutableListOf<Pair<File, String>>()
            // Elements that are not JSON objects are skipped, but one failed download ends the
            // whole share with false.
            for (index in 0 until (array?.length() ?: 0)) {
                val item = array?.optJSONObject(index) ?: continue
                val mime = item.optString("mime")
                val file = download(item.optString("url"), item.optString("name"), mime, dir) ?: return@withContext null
                downloaded += file to mime.ifBlank { mimeOf(file.name) }
            }
            downloaded
        } ?: return false
        val body = text?.takeIf { it.isNotBlank() }
        // Nothing to send: no files and blank or missing text.
        if (entries.isEmpty() && body == null) return false

        // Files live under cacheDir/share-out and the authority matches the one copyIn refuses, so
        // this app's own shares are not copied back in.
        val uris = entries.map { (file, _) -> FileProvider.getUriForFile(context, authority, file) }
        val mimes = entries.map { it.second }.distinct()
        // Один тип отдаём как есть, смесь — общим префиксом.
        val intent = when (uris.size) {
            0 -> Intent(Intent.ACTION_SEND).setType("text/plain")
            1 -> Intent(Intent.ACTION_SEND).setType(mimes.first()).putExtra(Intent.EXTRA_STREAM, uris.first())
            else -> Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType(if (mimes.size == 1) mimes.first() else commonMime(mimes))
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        }
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body)
        if (uris.isNotEmpty()) {
            // Право на чтение URI получатель получает через ClipData.
            val clip = ClipData.newUri(context.contentResolver, "voices", uris.first())
            uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            intent.clipData = clip
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Any failure to start the chooser is caught and reported as false.
        val opened = runCatching { context.startActivity(Intent.createChooser(intent, null)) }
        return opened.isSuccess
    }

    // `application/zip` + `image/jpeg` → `*/*`; `image/jpeg` + `image/png` → `image/*`.
    private fun commonMime(mimes: List<String>): String {
        val tops = mimes.map { it.substringBefore('/') }.distinct()
        return if (tops.size == 1) "${tops.first()}/*" else "*/*"
    }

    internal fun download(raw: String, name: String, mime: String, dir: File, redirects: Int = 0): File? {
        // Only https URLs with a host that Notifications.isInternal does not flag get a
        // connection; every redirect hop rechecks this.
        val uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null
        if (uri.scheme != "https") return null
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        if (Notifications.isInternal(host)) return null
        return runCatching {
            val connection = (URL(raw).openConnection() as HttpURLConnection).apply {
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                instanceFollowRedirects = false
                useCaches = false
            }
            try {
                val code = connection.responseCode
                // A redirect is followed by a new call, so its address passes the checks above too.
                if (code in 300..399 && redirects < Notifications.MAX_REDIRECTS) {
                    // A 3xx without Location gives null; a 3xx after MAX_REDIRECTS hops falls
                    // through to the status check and is rejected.
                    val location = connection.getHeaderField("Location") ?: return@runCatching null
                    return@runCatching download(URL(connection.url, location).toString(), name, mime, dir, redirects + 1)
                }
                if (code !in 200..299) return@runCatching null
                // An unknown length is -1 and passes here; copyAtMost still stops the body at
                // MAX_OUT_BYTES.
                if (connection.contentLengthLong > MAX_OUT_BYTES) return@runCatching null
                val fileName = safeName(name.ifBlank { fallbackName(mime) })
                // A later file of the same name goes to a folder of its own (".1", ".2"; safeName
                // never starts a name with a dot), so it keeps its name and the earlier file stays.
                var file = File(dir, fileName)
                var copy = 1
                // "a.pdf" taken gives ".1/a.pdf", and if that is taken too, ".2/a.pdf".
                while (file.exists()) file = File(dir, ".${copy++}/$fileName")
                file.parentFile?.mkdirs()
                val written = connection.inputStream.use { input ->
                    file.outputStream().use { copyAtMost(input, it, MAX_OUT_BYTES) }
                }
                if (written == null) {
                    file.delete()
                    return@runCatching null
                }
                file
            } finally {
                // Runs on every exit path, including redirects, rejects and exceptions, which
                // runCatching then turns into null.
                connection.disconnect()
            }
        }.getOrNull()
    }

    private fun fallbackName(mime: String): String {
        // For example image/png becomes "image.png" when the map knows the type; without an
        // extension the name is just "image", "video" or "file".
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime)
        val base = when {
            mime.startsWith("image/") -> "image"
            mime.startsWith("video/") -> "video"
            else -> "file"
        }
        return if (ext != null) "$base.$ext" else base
    }

    internal fun mimeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "")
            .lowercase(Locale.ROOT)) ?: "application/octet-stream"

    @Suppress("DEPRECATION")
    internal fun stream(intent: Intent): Uri? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        else intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri

    @Suppress("DEPRECATION")
    internal fun streamList(intent: Intent): List<Uri>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
        else intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
}
