/*
 * Bridges Android sharing to JavaScript as the Expo module VoicesShare. Incoming ACTION_SEND
 * intents, from the launch activity or from OnNewIntent, are stripped from the activity and
 * deduplicated by a SHA-256 key kept in preferences. A background thread then turns them into a
 * JSON payload of cached file copies, text and an optional channel id, parks it in pendingShare
 * under lock, and fires onShare so JS calls takeShared to collect it once. In the other direction,
 * shareOut copies files and opens the system chooser, the save functions write base64 data through
 * MediaStore, and the shortcut functions maintain conversation shortcuts with generated letter
 * avatars.
 */
package unnamed

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import android.webkit.MimeTypeMap
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VoicesShareModule : Module() {
    /**
     * Guards pendingShare between the share thread that writes it and takeShared, which reads and
     * clears it.
     */
    private val lock = Any()
    private var shareThread: Thread? = null
    /**
     * Holds the JSON payload waiting for JS, or null. A newer share overwrites one that has not
     * been taken yet.
     */
    var pendingShare: String? = null

    /**
     * Resolved on every access, and error() throws an IllegalStateException when the lookup yields
     * null, so every caller fails instead of running without a context.
     */
    val reactContext: ReactApplicationContext
        get() = appContext.b.f() ?: error("\u043d\u0435\u0442 \u043a\u043e\u043d\u0442\u0435\u043a\u0441\u0442\u0430")

    override fun definition() = ModuleDefinition {
        Name("VoicesShare")

        Events("onShare")

        // Passes androidBugMark = true, so a launch intent whose key matches the stored lastShared
        // key is not processed a second time when the module is created again.
        OnCreate {
            reactContext.currentActivity?.intent
                ?.let { takeNewShareIntent(it, true) }
                ?.let { startShareThread(it) }
        }

        // Runtime intents skip the stored-key comparison, so sharing identical content again is
        // still delivered. Its key is recorded anyway.
        OnNewIntent { intent ->
            val newIntent = takeNewShareIntent(intent, false)
                ?: return@OnNewIntent

            startShareThread(
                intent = newIntent
            )
        }

        AsyncFunction("setConversationShortcuts") { json: String ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return@AsyncFunction false
            }

            val shortcutManager = reactContext.getSystemService(ShortcutManager::class.java) ?: return@AsyncFunction false

            // Removes only conv: shortcuts here. When items is non-empty, setDynamicShortcuts then
            // replaces the whole dynamic set.
            shortcutManager.dynamicShortcuts.forEach {
                if (it.id.startsWith("conv:")) {
                    shortcutManager.removeDynamicShortcuts(listOf(it.id))
                }
            }

            // Malformed json makes JSONArray throw, and nothing here catches it, so the exception
            // leaves the function.
            val channels = JSONArray(json)
            // Entries lacking a non-blank channelId or name are dropped before the cap. With 7
            // valid entries and a limit of 5, only the first 5 in array order become shortcuts.
            val items = (0 until channels.length()).map { channels.getJSONObject(it) }
                .filter { it.optString("channelId").isNotBlank() && it.optString("name").isNotBlank() }
                .take(shortcutManager.maxShortcutCountPerActivity)

            if (items.isNotEmpty()) {
                shortcutManager.setDynamicShortcuts(items.map { item ->
                    val channelId = item.getString("channelId")
                    val name = item.getString("name")
                    // The id is conv: plus channelId, and shareIntentToJson strips that prefix
                    // again when a share arrives through the shortcut.
                    ShortcutInfo.Builder(reactContext, "conv:$channelId")
                        .setShortLabel(name)
                        .setLongLabel(name)
                        .setIcon(Icon.createWithBitmap(createAvatarBitmap(name)))
                        .setIntent(Intent(Intent.ACTION_VIEW).apply {
                            putExtra("channelId", channelId)
                            // The target activity is addressed by class name built from the
                            // package name, with the channel passed as the channelId extra.
                            setClassName(reactContext, "${reactContext.packageName}.MainActivity")
                        })
                        .build()
                })
            }
            true
        }

        // Removes every dynamic shortcut, not only conv: ones. Below API 25, or without a
        // ShortcutManager, it does nothing.
        AsyncFunction("clearShortcuts") {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return@AsyncFunction
            reactContext.getSystemService(ShortcutManager::class.java)
                ?.removeAllDynamicShortcuts()
        }

        AsyncFunction("shareOut") { json: String ->
            try {
                // Copies go under cache/shared, which must be reachable through the
                // packageName.fileprovider authority. An existing file with the same sanitized
                // name is overwritten.
                val cacheOut = File(reactContext.cacheDir, "shared").apply { mkdirs() }
                val files = JSONArray(json)
                val uris = arrayListOf<Uri>()
                for (i in 0 until files.length()) {
                    val item = files.getJSONObject(i)
                    // Only the uri's path is read, so each item must point at a local file. Any
                    // failure, including a missing key or a failed copy, ends in the catch and
                    // yields false.
                    val src = File(Uri.parse(item.getString("uri")).path!!)
                    val name = sanitizeFileName(item.getString("name"))
                    val dst = File(cacheOut, name)
                    src.copyTo(dst, overwrite = true)
                    uris.add(reactContext.run {
                        androidx.core.content.FileProvider.getUriForFile(this, "$packageName.fileprovider", dst)
                    })
                }
                if (uris.isEmpty()) return@AsyncFunction false
                // Mime types are read in a separate pass, so every item needs a mime key.
                val mimes = List(files.length()) { files.getJSONObject(it).getString("mime") }
                val send = if (uris.size == 1) {
                    Intent(Intent.ACTION_SEND).apply {
                        type = mimes[0]
                        putExtra(Intent.EXTRA_STREAM, uris[0])
                    }
                } else {
                    Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                        type = commonMimeType(mimes)
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    }
                }
                // Putting every uri in ClipData lets FLAG_GRANT_READ_URI_PERMISSION cover all
                // streams, not just the first.
                send.clipData = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // Started from a non-activity context, hence FLAG_ACTIVITY_NEW_TASK on the
                // chooser.
                reactContext.startActivity(
                    Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                true
            } catch (_: Exception) {
                false
            }
        }

        // Writes to Download/voices. MediaStore.Downloads exists from API 29; below it the save
        // reports false.
        AsyncFunction("saveToDownloads") { name: String, type: String, base64: String ->
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return@AsyncFunction false
            reactContext.saveTo(name, type, base64, MediaStore.Downloads.EXTERNAL_CONTENT_URI, "${Environment.DIRECTORY_DOWNLOADS}/voices")
        }

        AsyncFunction("saveToGallery") { name: String, type: String, base64: String ->
            reactContext.saveTo(name, type, base64, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "${Environment.DIRECTORY_PICTURES}/voices")
        }

        // Read-and-clear under lock means each payload is returned at most once. A second call
        // returns null until the next share.
        AsyncFunction("takeShared") {
            synchronized(lock) {
                val payload = pendingShare
                pendingShare = null
                payload
            }
        }

    }

    // Builds a wildcard mime type from the shared types, e.g. "image/*" when all are images.
    private fun commonMimeType(mimes: List<String>): String {
        val types = mimes.map { it.substringBefore('/') }.toSet().toList()
        if (types.size == 1) {
            return types.first() + "/*"
        }
        return "*/*"
    }

    // Strips the share payload from the launch intent and returns a copy that still carries it.
    // Returns null for intents relaunched from history and, with androidBugMark, for shares
    // that were already handled.
    private fun takeNewShareIntent(intent: Intent, androidBugMark: Boolean): Intent? {
        // Non-share intents return null and are left unchanged.
        if (!(intent.action == Intent.ACTION_SEND || intent.action == Intent.ACTION_SEND_MULTIPLE)) return null
        // Copies the intent before it is altered, so the returned intent still holds the extras.
        val shareIntent = Intent(intent)
        // Rewrites the activity's own intent as a plain main launch, so a later read of
        // currentActivity.intent finds no share.
        intent.action = Intent.ACTION_MAIN
        intent.removeExtra(Intent.EXTRA_STREAM)
        intent.removeExtra(Intent.EXTRA_TEXT)
        // Checked after stripping, so a share relaunched from history is still removed from the
        // activity but not processed.
        if (shareIntent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) return null

        // Hashes action, type, subject, text, shortcut id and uris joined by newlines into 64
        // lowercase hex characters. If hashing fails, key is null, which disables both the
        // comparison and the stored key.
        val key = runCatching {
            MessageDigest.getInstance("SHA-256").digest(
                listOf(
                    shareIntent.action.orEmpty(),
                    shareIntent.type.orEmpty(),
                    shareIntent.getStringExtra(Intent.EXTRA_SUBJECT).orEmpty(),
                    shareIntent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString().orEmpty(),
                    shareIntent.getStringExtra(Intent.EXTRA_SHORTCUT_ID).orEmpty(),
                    shareIntent.getShareUris().joinToString("|") { it.toString() }
                ).joinToString("\n").toByteArray()
            ).joinToString("") { "%02x".format(it) }
        }.getOrNull()
        val prefs = reactContext.getSharedPreferences("voices_share", Context.MODE_PRIVATE)
        // Only the latest key is stored, so sharing A, then B, then A again does not count A as a
        // duplicate.
        if (androidBugMark && key != null && prefs.getString("lastShared", null) == key) return null
        if (key != null) prefs.edit().putString("lastShared", key).apply()
        return shareIntent
    }

    /**
     * Conversion copies files, so it runs on its own thread. A null result, or an exception, means
     * no payload and no event.
     */
    private fun startShareThread(intent: Intent) {
        shareThread = Thread {
            val payload = runCatching { shareIntentToJson(reactContext, intent) }.getOrNull()
                ?: return@Thread
            // The payload is stored before the event fires, so a takeShared call made in response
            // already finds it.
            synchronized(lock) { pendingShare = payload }
            sendEvent("onShare")
        }.also { it.start() }
    }

    companion object {

        /**
         * Indexed by the name's hash, so a given name always gets the same background.
         */
        private val AVATAR_COLORS = intArrayOf(
            0xFF5865F2.toInt(),
            0xFF3BA55D.toInt(),
            0xFFFAA61A.toInt(),
            0xFFED4245.toInt(),
            0xFFEB459E.toInt(),
            0xFF00A8FC.toInt(),
            0xFF9B59B6.toInt(),
            0xFF1ABC9C.toInt(),
        )

        private fun createAvatarBitmap(name: String): Bitmap {
            val size = 216
            val bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bm)

            // mod keeps the index non-negative. A hash of -3 with 8 colors gives 5, where % would
            // give -3.
            val colorIndex = name.hashCode().mod(AVATAR_COLORS.size)
            canvas.drawColor(AVATAR_COLORS[colorIndex])

            // codePointAt keeps a surrogate pair together, so an emoji is drawn whole. A blank
            // name draws ?.
            val letter = name.trim().let {
                if (it.isEmpty()) "?" else String(Character.toChars(it.codePointAt(0))).uppercase()
            }
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.WHITE
                // This text size is 0.3 of the 216-pixel side.
                this.textSize = 64.8f
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                textAlign = Paint.Align.CENTER
            }.let { paint ->
                val y = size / 2f - (paint.descent() + paint.ascent()) / 2f
                canvas.drawText(letter, size / 2f, y, paint)
            }

            return bm
        }

        @JvmStatic
        fun Intent.getShareUris(): List<Uri> =
            if (action == Intent.ACTION_SEND_MULTIPLE) {
                // Uses the typed overload on API 33+ and the deprecated one below it. A missing
                // extra gives an empty list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java) ?: emptyList()
                else @Suppress("DEPRECATION") getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: emptyList()
            } else {
                val single = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
                    else @Suppress("DEPRECATION") getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                // A single share without EXTRA_STREAM falls back to the first ClipData item's uri.
                if (single != null) listOf(single)
                else listOf(clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri).filterNotNull()
            }

        private const val MAX_SHARE_FILES = 10
        /**
         * 200 MiB, which is 209,715,200 bytes per file.
         */
        private const val MAX_SHARE_FILE_BYTES = 200L * 1024 * 1024

        // Copies the shared content into the cache and describes it as JSON for JS.
        @JvmStatic
        @Throws(JSONException::class)
        fun shareIntentToJson(context: ReactApplicationContext, intent: Intent): String? {
            val uris = intent.getShareUris()
            // The subject is kept only when it is non-blank and EXTRA_TEXT is missing or blank.
            val subject = intent.getStringExtra(Intent.EXTRA_SUBJECT).takeIf { (it?.isNotBlank() == true) && (intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.isBlank() != false) }
            val body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString().takeUnless { it.isNullOrBlank() }
            // Subject and body are joined by a newline, giving an empty string when both are
            // absent.
            val text = listOfNotNull(subject, body).joinToString("\n")

            // Drop leftovers from shares older than a day.
            val cacheIn = File(context.cacheDir, "share-in")
            // Runs on every incoming share and recursively deletes entries last modified over 24
            // hours ago.
            cacheIn.listFiles()
                ?.filter { System.currentTimeMillis() - it.lastModified() > 24L * 60 * 60 * 1000 }
                ?.forEach { it.deleteRecursively() }
            // Each share gets its own UUID directory, so concurrent shares never share files.
            val dir = File(cacheIn, UUID.randomUUID().toString()).apply { mkdirs() }

            val files = JSONArray()
            // Only the first 10 uris are tried. A uri that fails to copy is skipped without
            // affecting the others.
            uris.take(MAX_SHARE_FILES).forEach { uri ->
                runCatching { copyUriToShare(context, uri, dir) }.getOrNull()?.let { files.put(it) }
            }
            // Returns null when there is neither a copied file nor text, so no event is sent.
            if (files.length() == 0 && text.isBlank()) return null
            val channelId = intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID)?.let { scId ->
                // Only trust shortcut ids that still match an existing shortcut.
                val live = runCatching { ShortcutLoader.load(context).any { it.id == scId } }
                    .getOrDefault(false)
                if (live) scId else null
            }?.substringAfter("conv:")
            return JSONObject()
                .put("files", files)
                .put("text", text)
                .put("channelId", channelId)
                .toString()
        }

        // Skips non-content uris and uris served by this app's own providers.
        private fun copyUriToShare(context: Context, uri: Uri, dir: File): JSONObject? {
            // Only content uris are copied. file and other schemes give null.
            if (uri.scheme != "content") return null
            val provAuth = uri.authority
            // A missing authority counts as this app's own provider. If the lookup fails, the
            // result is null and the uri is treated as foreign.
            val ourProvider = if (provAuth == null) true else runCatching {
                context.packageManager.resolveContentProvider(provAuth, 0)?.packageName
            }.getOrNull() == context.packageName
            if (ourProvider) return null
            val resolver = context.contentResolver
            var name: String? = null
            var size = -1L
            resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                ?.use { c -> if (c.moveToFirst()) {
                    name = c.getString(0)
                    if (!c.isNull(1)) size = c.getLong(1)
                } }
            // The declared size is checked first. An unknown size, -1, passes, and the limit is
            // enforced again while copying.
            if (size > MAX_SHARE_FILE_BYTES) return null
            // Falls back from the resolver's type to the name's extension, then to
            // application/octet-stream.
            val mime = resolver.getType(uri) ?: MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(name?.substringAfterLast('.', "")?.lowercase()) ?: "application/octet-stream"
            // Without a display name, image/png yields file.png, and an unmapped type yields
            // file.bin.
            if (name == null) name = "file.${MimeTypeMap.getSingleton().getExtensionFromMimeType(mime) ?: "bin"}"
            val safeName = sanitizeFileName(name)
            // A random 8-character prefix keeps files with the same name apart within one share.
            val target = File(dir, "${UUID.randomUUID().toString().take(8)}-$safeName")
            // If the resolver returns no stream, the whole function returns null.
            return resolver.openInputStream(uri)?.use { input ->
                var total = 0L
                target.outputStream().use { out ->
                    val buf = ByteArray(64 * 1024); var read: Int
                    while (input.read(buf).also { read = it } >= 0) {
                        total += read
                        // Stops once more than the limit has been read, deleting the partial file
                        // so nothing oversized is left in the cache.
                        if (total > MAX_SHARE_FILE_BYTES) { out.close(); target.delete(); return null }
                        out.write(buf, 0, read)
                    }
                }
                // size reports the bytes actually copied, not the declared size.
                JSONObject().put("uri", Uri.fromFile(target).toString()).put("name", safeName).put("mime", mime).put("size", total)
            }
        }

        /**
         * Replaces backslash, slash, colon, *, ?, quote, <, >, | and control characters with _,
         * keeps 120 characters, and uses file when the result is blank. For example, a/b:c.txt
         * becomes a_b_c.txt.
         */
        @JvmStatic
        fun sanitizeFileName(name: String): String = name
            .replace(Regex("[\\\\/:*?\"<>|\\u0000-\\u001F]"), "_")
            .take(120)
            .ifBlank { "file" }

        /**
         * Inserts a MediaStore row, then writes the decoded bytes to it. Any exception, including
         * invalid base64, returns false.
         */
        private fun Context.saveTo(name: String, type: String, base64: String, collection: Uri, dir: String): Boolean {
            return try {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                    put(MediaStore.MediaColumns.MIME_TYPE, type)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.MediaColumns.RELATIVE_PATH, dir)
                    }
                }
                // A null insert result, or a null output stream, returns false.
                val uri = contentResolver.insert(collection, values) ?: return false
                contentResolver.openOutputStream(uri)?.use { out ->
                    out.write(Base64.decode(base64, Base64.DEFAULT))
                } ?: return false
                true
            } catch (_: Exception) {
                false
            }
        }
    }
}
